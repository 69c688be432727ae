/*
 * Holds pending changes for one chart, where a null field means "leave unchanged", and merges
 * newer commands into itself. Settings are replaced by the newer value, while the two increments
 * add up, so several commands queued before a reload act as one.
 */
package to_client;

import java.util.Date;

/**
 * Changes to apply to one chart before its data is loaded again. A null field changes nothing.
 */
public class TO_ChartCommand
{
    private TO_Chart chart;

    /**
     * Every field is a boxed type so that null can stand for "not set".
     */
    public Boolean live = null;
    public Boolean revertOverlayTime = null;
    public Boolean revertTimespan = null;
    public Date activeMainTime = null;
    public Date activeOverlayTime = null;
    public Long overlayOffsetMillis = null;
    public Long timespanMillis = null;
    public Long incrementMainTimeMillis = null;
    public Long incrementOverlayTimeMillis = null;

    public TO_ChartCommand(TO_Chart _chart)
    {
        chart = _chart;
    }

    public TO_Chart getChart()
    {
        return chart;
    }

    /**
     * Merges a newer command for the same chart: its settings replace these, its increments add
     * to these.
     */
    public void update(TO_ChartCommand _newer)
    {
        if (_newer.live != null)
            live = _newer.live;
        if (_newer.revertOverlayTime != null)
            revertOverlayTime = _newer.revertOverlayTime;
        if (_newer.revertTimespan != null)
            revertTimespan = _newer.revertTimespan;
        if (_newer.activeMainTime != null)
            activeMainTime = _newer.activeMainTime;
        if (_newer.activeOverlayTime != null)
            activeOverlayTime = _newer.activeOverlayTime;
        if (_newer.overlayOffsetMillis != null)
            overlayOffsetMillis = _newer.overlayOffsetMillis;
        if (_newer.timespanMillis != null)
            timespanMillis = _newer.timespanMillis;
        // Increments add up: an earlier 1000 ms and a newer 500 ms give 1500 ms; a newer null
        // keeps 1000.
        incrementMainTimeMillis = add(incrementMainTimeMillis, _newer.incrementMainTimeMillis);
        incrementOverlayTimeMillis = add(incrementOverlayTimeMillis, _newer.incrementOverlayTimeMillis);
    }

    /**
     * Both null gives null, so the "no increment" case survives a merge instead of becoming zero.
     */
    private static Long add(Long _millis, Long _moreMillis)
    {
        if (_millis == null)
            return _moreMillis;
        if (_moreMillis == null)
            return _millis;
        return _millis + _moreMillis;
    }
}
