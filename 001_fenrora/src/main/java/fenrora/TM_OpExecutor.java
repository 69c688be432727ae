package fenrora;

import java.util.Date;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import fenrora.TM_Job.Status;

/**
 * Runs the operations of one TM_OpThread in order and notifies observers with a TM_TaskLog at each
 * status change.
 */
public class TM_OpExecutor extends Observable implements Callable<TM_OpExecutor>
{
	/**
	 * Holds this executor and the ones it starts for split threads, so cancelAll reaches all of
	 * them.
	 */
	private CopyOnWriteArrayList<TM_OpExecutor> opThreadList = new CopyOnWriteArrayList<TM_OpExecutor>();
	private ExecutorService opThreadExecutorService = Executors.newSingleThreadExecutor();
	private TM_TaskLog jobTaskLog;
	private TM_OpThread opThread;
	private TM_OpTask runningOpTask = null;
	
	/**
	 * Session executor: registers the task manager as observer and publishes the SCHEDULED log
	 * immediately.
	 */
	protected TM_OpExecutor(TM_TaskManager _taskManager,
			  	 			TM_TaskLog _jobTaskLog,
			  	 			TM_OpThread 	_opThread)
	{
		jobTaskLog = _jobTaskLog;
		opThreadList.add(this);
		
		addObserver(_taskManager);
		setChanged();
		notifyObservers(jobTaskLog);
		
		opThread = _opThread;
	}
	/**
	 * Used for split threads; it registers no observer and shares the parent's session log.
	 */
	protected TM_OpExecutor(CopyOnWriteArrayList<TM_OpExecutor> _opThreadList,
			  	 			TM_TaskLog _jobTaskLog,
			  	 			TM_OpThread _opThread)
	{
		jobTaskLog = _jobTaskLog;
		opThreadList.add(this);
		
		opThread = _opThread;
	}
	
	public TM_OpExecutor call() throws Exception
	{
		jobTaskLog.startTime = new Date();
		jobTaskLog.status = TM_Job.Status.RUNNING;
		setChanged();
		notifyObservers(jobTaskLog);
		
		//run its tasks
		for (TM_Op op: opThread.getOperations())
		{
			// Exact class comparison, so subclasses of TM_OpTask or TM_OpThreadSplitter are passed
			// over.
			if (op.getClass()==TM_OpTask.class)
			{
				runningOpTask = (TM_OpTask) op;
				TM_TaskLog taskLog = null;
				try
				{
					taskLog = new TM_TaskLog(TM_TaskManager.createKey(), "Job", jobTaskLog.jobId, jobTaskLog.jobName, jobTaskLog.sessionId, null, null, 0, TM_Job.Status.SCHEDULED, null);
					runningOpTask.execute(taskLog);
				}
				catch (Exception ex)
				{
					// Both the task log and the session log become FAILED before rethrowing, which
					// skips the remaining operations.
					taskLog.setStop(Status.FAILED, ex.getMessage());
					setChanged();
					notifyObservers(taskLog);
					jobTaskLog.setStop(Status.FAILED, null);
					setChanged();
					notifyObservers(jobTaskLog);
					if (ex!=null)
						throw new Exception(ex);
					else
						throw new Exception("Task failed. Exception null");
				}
			}

			if (op.getClass()==TM_OpThreadSplitter.class)
			{
				TM_OpThreadSplitter splitter = (TM_OpThreadSplitter) op;

				for (TM_OpThread newThread: splitter.getThreads())
				{
					TM_OpExecutor newOpExecutor = new TM_OpExecutor(opThreadList, jobTaskLog, newThread);
					try
					{
						// The single-thread service runs split threads one after another, and this
						// loop does not wait for them.
						opThreadExecutorService.submit(newOpExecutor);
						opThreadList.add(newOpExecutor);
					}
					catch (RejectedExecutionException ex)
					{
						throw new Exception ("Cannot submit new operations thread due to service shuting down", ex.getCause());
					}
				}
			}
		}
		
		// COMPLETED is published without waiting for split threads submitted above.
		jobTaskLog.setStop(Status.COMPLETED, null);
		setChanged();
		notifyObservers(jobTaskLog);
		
		return this;
	}

	private void cancel() throws Exception
	{
		// Refuses further split threads; ones already submitted still run.
		opThreadExecutorService.shutdown();
		if (runningOpTask!=null)
		{
			runningOpTask.cancel();
		}
	}
	
	protected String cancelAll()
	{
		StringBuffer exceptionMessages = new StringBuffer();

		for (TM_OpExecutor opThreadToCancel: opThreadList)
		{
			try
			{
				// A failing cancel is recorded and the loop continues, so one failure does not
				// stop the others being cancelled.
				opThreadToCancel.cancel();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				exceptionMessages.append(ex.getMessage()+".");
			}
		}
		opThreadList.clear();
		jobTaskLog.setStop(Status.CANCELLED, null);
		setChanged();
		notifyObservers(jobTaskLog);
		return exceptionMessages.toString();
	}
	
}
