package to_client;

import java.awt.EventQueue;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Worker in charge of servicing chart commands related to one UI view. It continuously loops,
 * waits for commands, updates, creates, or removes charts based on incoming commands, decides
 * whether charts need to read new data, and triggers chart re-paint. 
 */
public class TO_ChartWorker implements Callable<TO_ChartWorker>
{
    /**
     * State of the chart command worker - at start, after cancellation, paused, or running.
     */
    enum State
    {
        INIT,
        RUN,
        PAUSE,
        CANCEL
    };
    /**
     * Incoming commands for charts. They are processed in the RUNNING state. Up to
     * a thousand charts is permitted in this queue at one time.
     */
    private ArrayBlockingQueue<TO_ChartCommand> chartCommandsRunning = new ArrayBlockingQueue<TO_ChartCommand>(1000);

    /**
     * Chart commands kept in memory for later processing because the command worker was not in the RUNNING
     * state when the commands were received. Up to a thousand charts is permitted in this queue at one time.
     */
    private ArrayBlockingQueue<TO_ChartCommand> chartCommandsParked = new ArrayBlockingQueue<TO_ChartCommand>(1000);

    /**
     * Internal chart command worker state.
     */
    private State state = State.INIT;
    
    /**
     * Lock for command worker state.
     */
    private final Lock lock = new ReentrantLock();
    
    public TO_ChartWorker()
    {
    }

    /**
     * Loads incoming chart commands into the running or parked queue based on the internal
     * command worker state. If there are multiple commands directed towards one chart,
     * they are merged into one command for later processing.
     * @param _newChartCommands new chart commands to be processed later.
     */
    public void put(List<TO_ChartCommand> _newChartCommands)
    {
        // An empty list returns before the lock is taken, so the queued commands are neither
        // drained nor reordered.
        if (_newChartCommands.size() == 0)
            return;
        
        // The lock is held from choosing the queue to drain until the refill, so pause, run or
        // cancel cannot switch queues in between.
        lock.lock();
        
        List<TO_ChartCommand> oldChartCommands = new Vector<TO_ChartCommand>();
        List<TO_ChartCommand> finalChartCommands = new Vector<TO_ChartCommand>();
        switch (state)
        {
            case RUN:
                chartCommandsRunning.drainTo(oldChartCommands);
                break;
            case PAUSE:
            case INIT:
                chartCommandsParked.drainTo(oldChartCommands);
                break;
            // A cancelled worker drops incoming commands; this path releases the lock itself
            // before returning.
            case CANCEL:
                lock.unlock();
                return;                
        }
        
        for (TO_ChartCommand newChartCommand : _newChartCommands)
        {
            boolean found = false;
            // The final order puts new or merged commands first and untouched old ones last: old
            // [A, B] and new [B'] give [B merged with B', A].
            for (ListIterator<TO_ChartCommand> iter = oldChartCommands.listIterator(); iter.hasNext();)
            {
                TO_ChartCommand oldChartCommand = iter.next();
                if (oldChartCommand.getChart().getChartId() == newChartCommand.getChart().getChartId())
                {
                    oldChartCommand.update(newChartCommand);
                    finalChartCommands.add(oldChartCommand);
                    // The matched old command is removed so it is not appended again below, and a
                    // later new command for the same chart then finds no match and is queued on
                    // its own.
                    iter.remove();
                    found = true;
                }
            }
            
            if (!found)
                finalChartCommands.add(newChartCommand);
        }
            
        for (TO_ChartCommand oldChartCommand : oldChartCommands)
            finalChartCommands.add(oldChartCommand);
        
        for (TO_ChartCommand chartCommand : finalChartCommands)
        {
            switch (state)
            {
                case RUN:
                    // offer never blocks; if the queue already holds 1000 commands it returns
                    // false and the command is dropped.
                    chartCommandsRunning.offer(chartCommand);
                    break;
                case PAUSE:
                case INIT:
                default:
                    chartCommandsParked.offer(chartCommand);
            }            
        }

        lock.unlock();
    }
    
    /**
     * Cancels this command worker. Commands that have been received but not processed yet
     * are discarded.
     */
    public void cancel()
    {
        lock.lock();
        chartCommandsRunning.clear();
        chartCommandsParked.clear();
        state = State.CANCEL;
        lock.unlock();
    }
    
    /**
     * Puts this command worker in a paused state. Incoming chart commands are saved until
     * this worker is put back in the RUNNING state.
     */
    public void pause()
    {
        lock.lock();
        // Running commands are moved into the parked queue, and put() targets that queue while the
        // state is PAUSE.
        chartCommandsRunning.drainTo(chartCommandsParked);
        state = State.PAUSE;
        lock.unlock();
    }
    
    /**
     * Puts this command worker in a running state. Parked chart commands are moved to the
     * running queue so that they get processed.
     */
    public void run()
    {
        lock.lock();
        // Parked commands are moved before the state becomes RUN, under the lock, so they stay
        // ahead of anything put() adds afterwards.
        chartCommandsParked.drainTo(chartCommandsRunning);
        state = State.RUN;
        lock.unlock();
    }    

    /**
     * Runs until something throws; an interrupt while waiting in take() ends it with
     * InterruptedException.
     */
    private void loop() throws Exception
    {
        TO_ChartCommand chartCommand = null;
        // Starts running unless paused or cancelled before; commands put before the start are
        // moved to the running queue.
        lock.lock();
        if (state == TO_ChartWorker.State.INIT)
            run();
        lock.unlock();
        
        while (true)
        {
            // Blocks until a command is available in the running queue.
            chartCommand = chartCommandsRunning.take();
            TO_Chart chart = chartCommand.getChart();
            
            // A null field leaves that setting unchanged. Reverts run before the new timespan is
            // set, and increments run after the active times are set. Index 0 is the main time, 1
            // the overlay.
            if (chartCommand.live != null)
                chart.setLive(chartCommand.live);
            if (chartCommand.activeMainTime != null)
                chart.setActiveMainTime(chartCommand.activeMainTime);
            if (chartCommand.activeOverlayTime != null)
                chart.setActiveOverlayTime(chartCommand.activeOverlayTime);
            if (chartCommand.overlayOffsetMillis != null)
                chart.setActiveOverlayOffsetMillis(chartCommand.overlayOffsetMillis);
            if (chartCommand.revertOverlayTime != null && chartCommand.revertOverlayTime)
                chart.revertOverlayTime();
            if (chartCommand.revertTimespan != null && chartCommand.revertTimespan)
                chart.revertTimespan();
            if (chartCommand.timespanMillis != null)
                chart.setActiveTimespan(chartCommand.timespanMillis);
            if (chartCommand.incrementMainTimeMillis != null)
                chart.incrementTime(0, chartCommand.incrementMainTimeMillis);
            if (chartCommand.incrementOverlayTimeMillis != null)
                chart.incrementTime(1, chartCommand.incrementOverlayTimeMillis);

            // PREPARE and DONE run on the event dispatch thread in posting order, while loading
            // runs here, off that thread.
            EventQueue.invokeLater(new TO_ChartPainter(chart, TO_ChartPainter.ChartAction.PREPARE));
            try
            {
                chart.loadChartData();
            }
            catch (Exception ex)
            {
                // A failed load is only printed; DONE is still posted, so the painter always gets
                // it.
                ex.printStackTrace();
            }

            // This chart has completed loading its data and the DONE action instructs
            // its chart painter to paint the chart.
            EventQueue.invokeLater(new TO_ChartPainter(chart, TO_ChartPainter.ChartAction.DONE));
        }        
    }

    /**
     * loop() has no normal exit, so this completes only by throwing.
     */
    public TO_ChartWorker call() throws Exception
    {
        loop();
        return this;
    }
}
