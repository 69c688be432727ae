/*
 * Two tests of TO_ChartWorker that queue TO_ChartCommands for one chart and apply them on an
 * executor thread. Before asserting, each test polls the chart's active main time up to 50 times,
 * 100 ms apart, so for about 5 seconds. Each then cancels its workers and stops the executor.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

public class TO_ChartWorkerTest
{
    private static final long HOUR = 3600000L;

    @Test
    public void commandsForOneChartQueuedBeforeTheWorkerRunsAreMergedIntoOne() throws Exception
    {
        TO_Chart chart = new TO_Chart("merge", new TO_User("user"), new Vector<TO_SeriesDesc>(), new Vector<TO_SeriesMeasure>());
        // A moment 24 hours before the chart's current main time, which puts the time commands
        // below in the past.
        long dayBefore = chart.getActiveMainTime().getTime() - 24 * HOUR;
        TO_ChartWorker worker = new TO_ChartWorker();

        TO_ChartCommand increment = new TO_ChartCommand(chart);
        increment.incrementMainTimeMillis = HOUR;
        worker.put(List.of(increment));
        TO_ChartCommand setTime = new TO_ChartCommand(chart);
        setTime.activeMainTime = new Date(dayBefore);
        worker.put(List.of(setTime));
        TO_ChartCommand moreIncrement = new TO_ChartCommand(chart);
        moreIncrement.incrementMainTimeMillis = HOUR / 2;
        // Three commands are queued before the worker runs: increment by one hour, set the time to
        // dayBefore, then increment by half an hour.
        worker.put(List.of(moreIncrement));

        // Applied one by one the commands would end at dayBefore + HOUR / 2.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(worker);
        worker.run();
        for (int i = 0; i < 50 && chart.getActiveMainTime().getTime() != dayBefore + HOUR * 3 / 2; i++)
            Thread.sleep(100);
        // Taken together, the set time and both increments give dayBefore + 3600000 + 1800000 =
        // dayBefore + 5400000 ms.
        assertEquals(dayBefore + HOUR * 3 / 2, chart.getActiveMainTime().getTime());
        // A main time moved into the past leaves the chart not live.
        assertFalse(chart.isLive());
        worker.cancel();
        executorService.shutdownNow();
    }

    @Test
    public void aStartingWorkerRunsCommandsPutBeforeAndKeepsAnEarlierCancel() throws Exception
    {
        TO_Chart chart = new TO_Chart("start", new TO_User("user"), new Vector<TO_SeriesDesc>(), new Vector<TO_SeriesMeasure>());
        long dayBefore = chart.getActiveMainTime().getTime() - 24 * HOUR;
        TO_ChartWorker worker = new TO_ChartWorker();
        TO_ChartCommand setTime = new TO_ChartCommand(chart);
        setTime.activeMainTime = new Date(dayBefore);
        worker.put(List.of(setTime));
        TO_ChartWorker cancelled = new TO_ChartWorker();
        // Cancelled before it is ever submitted.
        cancelled.cancel();

        ExecutorService executorService = Executors.newFixedThreadPool(2);
        executorService.submit(worker);
        executorService.submit(cancelled);
        for (int i = 0; i < 50 && chart.getActiveMainTime().getTime() != dayBefore; i++)
            Thread.sleep(100);
        assertEquals(dayBefore, chart.getActiveMainTime().getTime());
        // Gives the cancelled worker time to start; the command put into it afterwards must not
        // move the chart.
        Thread.sleep(500);
        TO_ChartCommand ignored = new TO_ChartCommand(chart);
        ignored.activeMainTime = new Date(dayBefore - HOUR);
        cancelled.put(List.of(ignored));
        Thread.sleep(500);
        // Still dayBefore, so the cancel made before that worker started held.
        assertEquals(dayBefore, chart.getActiveMainTime().getTime());
        worker.cancel();
        executorService.shutdownNow();
    }
}
