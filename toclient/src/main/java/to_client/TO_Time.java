package to_client;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

/**
 * The time lines of a chart. Line 0 ends at the main time; line i >= 1 ends its offset before it,
 * an offset of 0 meaning the line is not in use. Every line spans the same time.
 */
public class TO_Time
{
    private Date mainTime;
    private boolean live;
    private long timeSpanMillis = 0;
    /** Offset per line; line 0 keeps 0. */
    private Vector<Long> timeOffsetMillis = new Vector<Long>();

    public TO_Time(Date _mainTime, boolean _live)
    {
        mainTime = new Date(_mainTime.getTime());
        live = _live;
        timeOffsetMillis.add(0L);
    }

    public void setOrAppendTimeOffsetMillis(int _timeIndex, long _millis)
    {
        while (timeOffsetMillis.size() <= _timeIndex)
            timeOffsetMillis.add(0L);
        timeOffsetMillis.set(_timeIndex, _millis);
    }

    public long getTimeOffsetMillis(int _timeIndex)
    {
        return _timeIndex < timeOffsetMillis.size() ? timeOffsetMillis.get(_timeIndex) : 0;
    }

    public void setTimeSpanMillis(long _millis)
    {
        timeSpanMillis = _millis;
    }

    public long getTimeSpanMillis()
    {
        return timeSpanMillis;
    }

    public Date getEndTime(int _timeIndex)
    {
        return new Date(mainTime.getTime() - getTimeOffsetMillis(_timeIndex));
    }

    public Date getStartTime(int _timeIndex)
    {
        return new Date(getEndTime(_timeIndex).getTime() - timeSpanMillis);
    }

    public Date getEndTime()
    {
        return getEndTime(0);
    }

    public Date getStartTime()
    {
        return getStartTime(0);
    }

    public TO_TimeRange getTimeRange(int _timeIndex)
    {
        return new TO_TimeRange(getStartTime(_timeIndex), getEndTime(_timeIndex));
    }

    /**
     * The main line plus the overlay lines in use.
     */
    public int getTimeLineCount()
    {
        int count = 1;
        for (int timeIndex = 1; timeIndex < timeOffsetMillis.size(); timeIndex++)
            if (timeOffsetMillis.get(timeIndex) != 0)
                count++;
        return count;
    }

    public void setMainTime(Date _mainTime)
    {
        mainTime = new Date(_mainTime.getTime());
    }

    /**
     * Moving line 0 moves the main time and ends live mode; moving an overlay line shrinks its
     * offset by the amount.
     */
    public void incrementTime(int _timeIndex, long _millis)
    {
        if (_timeIndex == 0) {
            mainTime = new Date(mainTime.getTime() + _millis);
            live = false;
        }
        else
            setOrAppendTimeOffsetMillis(_timeIndex, getTimeOffsetMillis(_timeIndex) - _millis);
    }

    public boolean isLive()
    {
        return live;
    }

    public void setLive(boolean _live)
    {
        live = _live;
    }

    /**
     * The boundary of the granularity at or before the time; boundaries count from local midnight.
     */
    public static Date getFloorTime(Date _time, TO_TimeGranularity _timeGranularity)
    {
        Calendar midnight = Calendar.getInstance();
        midnight.setTime(_time);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long granularityMillis = _timeGranularity.getSeconds() * 1000L;
        long sinceMidnight = _time.getTime() - midnight.getTimeInMillis();
        return new Date(midnight.getTimeInMillis() + sinceMidnight / granularityMillis * granularityMillis);
    }

    /**
     * The boundary of the granularity at or after the time.
     */
    public static Date getCeilTime(Date _time, TO_TimeGranularity _timeGranularity)
    {
        Date floor = getFloorTime(_time, _timeGranularity);
        if (floor.before(_time))
            return new Date(floor.getTime() + _timeGranularity.getSeconds() * 1000L);
        return floor;
    }

    /**
     * The parts of _range that lie outside _excluded.
     */
    public static List<TO_TimeRange> getTimeRangeDifference(TO_TimeRange _range, TO_TimeRange _excluded)
    {
        List<TO_TimeRange> difference = new Vector<TO_TimeRange>();
        if (!_excluded.startTime.before(_range.endTime) || !_excluded.endTime.after(_range.startTime)) {
            difference.add(new TO_TimeRange(_range.startTime, _range.endTime));
            return difference;
        }
        if (_range.startTime.before(_excluded.startTime))
            difference.add(new TO_TimeRange(_range.startTime, _excluded.startTime));
        if (_excluded.endTime.before(_range.endTime))
            difference.add(new TO_TimeRange(_excluded.endTime, _range.endTime));
        return difference;
    }

    /**
     * Both lists' ranges in time order, overlapping or touching ones merged.
     */
    public static List<TO_TimeRange> getTimeRangeUnion(List<TO_TimeRange> _ranges, List<TO_TimeRange> _moreRanges)
    {
        List<TO_TimeRange> sorted = new Vector<TO_TimeRange>(_ranges);
        sorted.addAll(_moreRanges);
        Collections.sort(sorted, new Comparator<TO_TimeRange>() {
            public int compare(TO_TimeRange _a, TO_TimeRange _b) {
                return _a.startTime.compareTo(_b.startTime);
            }
        });

        List<TO_TimeRange> union = new Vector<TO_TimeRange>();
        for (TO_TimeRange range : sorted) {
            TO_TimeRange last = union.isEmpty() ? null : union.get(union.size() - 1);
            if (last != null && !range.startTime.after(last.endTime)) {
                if (range.endTime.after(last.endTime))
                    last.endTime = range.endTime;
            }
            else
                union.add(new TO_TimeRange(range.startTime, range.endTime));
        }
        return union;
    }

    /**
     * Each range cut to _limit; ranges wholly outside it are dropped.
     */
    public static List<TO_TimeRange> trimTimeRangeList(List<TO_TimeRange> _ranges, TO_TimeRange _limit)
    {
        List<TO_TimeRange> trimmed = new Vector<TO_TimeRange>();
        for (TO_TimeRange range : _ranges) {
            Date start = range.startTime.before(_limit.startTime) ? _limit.startTime : range.startTime;
            Date end = range.endTime.after(_limit.endTime) ? _limit.endTime : range.endTime;
            if (!start.after(end))
                trimmed.add(new TO_TimeRange(start, end));
        }
        return trimmed;
    }
}
