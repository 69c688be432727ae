/*
 * Unit tests of TO_Time that need no database. One covers the main time line and its overlay lines
 * with offsets. The other covers flooring and ceiling to a granularity, and the difference, union
 * and trimming of time ranges.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

public class TO_TimeTest
{
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;

    private static TO_TimeRange range(long _start, long _end)
    {
        return new TO_TimeRange(new Date(_start), new Date(_end));
    }

    /**
     * Writes each range as [start,end] in milliseconds, back to back, giving "" for an empty list.
     */
    private static String text(List<TO_TimeRange> _ranges)
    {
        StringBuffer text = new StringBuffer();
        for (TO_TimeRange range : _ranges)
            text.append("[" + range.startTime.getTime() + "," + range.endTime.getTime() + "]");
        return text.toString();
    }

    @Test
    public void overlayLinesEndTheirOffsetBeforeTheMainTimeAndMoveOnTheirOwn()
    {
        long main = 100 * HOUR;
        TO_Time time = new TO_Time(new Date(main), true);
        time.setTimeSpanMillis(4 * HOUR);
        assertEquals(1, time.getTimeLineCount());
        // A line beyond the count reports an offset of 0.
        assertEquals(0, time.getTimeOffsetMillis(3));

        time.setOrAppendTimeOffsetMillis(1, 24 * HOUR);
        assertEquals(2, time.getTimeLineCount());
        assertEquals(main - 24 * HOUR, time.getEndTime(1).getTime());
        assertEquals(main - 28 * HOUR, time.getStartTime(1).getTime());
        assertEquals(main - 4 * HOUR, time.getTimeRange(0).startTime.getTime());

        time.incrementTime(1, HOUR);
        assertEquals(23 * HOUR, time.getTimeOffsetMillis(1));
        assertEquals(main, time.getEndTime().getTime());
        assertTrue(time.isLive());

        time.incrementTime(0, -HOUR);
        assertEquals(main - HOUR, time.getEndTime().getTime());
        assertEquals(main - 24 * HOUR, time.getEndTime(1).getTime());
        assertFalse(time.isLive());

        // An offset of 0 drops the line again.
        time.setOrAppendTimeOffsetMillis(1, 0);
        assertEquals(1, time.getTimeLineCount());
    }

    @Test
    public void timesRoundToTheGranularityAndRangesCombine()
    {
        TO_TimeGranularity fiveMinutes = new TO_TimeGranularity(300);
        Date midnight = TO_Time.getFloorTime(new Date(), new TO_TimeGranularity(86400));
        long base = midnight.getTime() + 10 * HOUR;
        assertEquals(base, TO_Time.getFloorTime(new Date(base + 4 * MINUTE), fiveMinutes).getTime());
        assertEquals(base + 5 * MINUTE, TO_Time.getCeilTime(new Date(base + 4 * MINUTE), fiveMinutes).getTime());
        assertEquals(base, TO_Time.getCeilTime(new Date(base), fiveMinutes).getTime());

        // The second range is cut out: a hole in the middle splits, a disjoint range changes
        // nothing, a covering one leaves nothing, and a left overlap keeps [20,30].
        assertEquals("[0,10][20,30]", text(TO_Time.getTimeRangeDifference(range(0, 30), range(10, 20))));
        assertEquals("[0,30]", text(TO_Time.getTimeRangeDifference(range(0, 30), range(40, 50))));
        assertEquals("", text(TO_Time.getTimeRangeDifference(range(10, 20), range(0, 30))));
        assertEquals("[20,30]", text(TO_Time.getTimeRangeDifference(range(0, 30), range(-5, 20))));

        List<TO_TimeRange> more = new Vector<TO_TimeRange>(List.of(range(5, 12), range(40, 40)));
        // Union sorts the ranges and merges overlapping or touching ones, so [0,10] and [5,12]
        // become [0,12]; a zero-length range is kept.
        assertEquals("[0,12][20,30][40,40]", text(TO_Time.getTimeRangeUnion(List.of(range(20, 30), range(0, 10)), more)));
        assertEquals("[0,30]", text(TO_Time.getTimeRangeUnion(List.of(range(0, 10), range(10, 30)), new Vector<TO_TimeRange>())));

        // Trimming to [5,20] cuts [0,10] to [5,10] and [20,25] to the point [20,20], and drops
        // [30,40].
        assertEquals("[5,10][20,20]", text(TO_Time.trimTimeRangeList(List.of(range(0, 10), range(20, 25), range(30, 40)), range(5, 20))));
    }
}
