/*
 * Runs one job session: it walks an operation thread in order, running each task and handing each
 * thread splitter's threads to child executors on its own single-thread service. Task and session
 * logs are published to observers when they start and stop; the top executor registers the task
 * manager as its observer. Executors of one session share one log and one list, which cancelAll
 * walks to stop services and cancel running tasks before marking the session CANCELLED.
 */
package fenrora;

import java.util.Date;
import java.util.Observable;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import fenrora.TM_Job.Status;

public class TM_OpExecutor extends Observable implements Callable<TM_OpExecutor>
{
	/**
	 * Holds this executor and its split executors; children receive the same list, so cancelAll
	 * reaches all of them.
	 */
	private CopyOnWriteArrayList<TM_OpExecutor> opThreadList = new CopyOnWriteArrayList<TM_OpExecutor>();
	private ExecutorService opThreadExecutorService = Executors.newSingleThreadExecutor();
	private TM_TaskLog jobTaskLog;
	private TM_OpThread opThread;
	/**
	 * Last task this executor started, read by cancel; it stays set after the task ends.
	 */
	private TM_OpTask runningOpTask = null;
	
	protected TM_OpExecutor(TM_TaskManager _taskManager,
			  	 			TM_TaskLog _jobTaskLog,
			  	 			TM_OpThread 	_opThread)
	{
		jobTaskLog = _jobTaskLog;
		// Self-registration lets cancelAll cancel this executor's own running task.
		opThreadList.add(this);
		
		addObserver(_taskManager);
		setChanged();
		// Publishes the SCHEDULED session log as soon as the session is built.
		notifyObservers(jobTaskLog);
		
		opThread = _opThread;
	}
	/**
	 * Used for split threads; it registers no observer and shares the parent's session log and
	 * list, to which the parent adds it once submitted.
	 */
	protected TM_OpExecutor(CopyOnWriteArrayList<TM_OpExecutor> _opThreadList,
			  	 			TM_TaskLog _jobTaskLog,
			  	 			TM_OpThread _opThread)
	{
		jobTaskLog = _jobTaskLog;
		opThreadList = _opThreadList;
		
		opThread = _opThread;
	}
	
	public TM_OpExecutor call() throws Exception
	{
		// Only the session executor starts the session log; split threads find it started.
		if (jobTaskLog.status == Status.SCHEDULED)
		{
			jobTaskLog.startTime = new Date();
			jobTaskLog.status = TM_Job.Status.RUNNING;
			setChanged();
			notifyObservers(jobTaskLog);
		}
		Vector<Future<TM_OpExecutor>> splitFutures = new Vector<Future<TM_OpExecutor>>();
		
		//run its tasks
		for (TM_Op op: opThread.getOperations())
		{
			// Matched by exact class, so other operation types, including subclasses, are passed
			// over.
			if (op.getClass()==TM_OpTask.class)
			{
				runningOpTask = (TM_OpTask) op;
				TM_TaskLog taskLog = null;
				try
				{
					// Each task gets its own log with a fresh key, taking job id, job name and
					// session id from the session log.
					taskLog = new TM_TaskLog(TM_TaskManager.createKey(), runningOpTask.task.getTaskName(), jobTaskLog.jobId, jobTaskLog.jobName, jobTaskLog.sessionId, null, null, 0, TM_Job.Status.SCHEDULED, null);
					taskLog.setStart();
					setChanged();
					notifyObservers(taskLog);
					runningOpTask.execute(taskLog);
					taskLog.setStop(Status.COMPLETED, null);
					setChanged();
					notifyObservers(taskLog);
				}
				catch (Exception ex)
				{
					// A failing task fails its own log and the session log, and the rethrow stops
					// the loop, so later operations never run.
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
						// The single-thread service runs split threads one after another; the
						// session waits for them before it ends.
						splitFutures.add(opThreadExecutorService.submit(newOpExecutor));
						// Added only after the submit succeeds, so a rejected child never joins
						// the list.
						opThreadList.add(newOpExecutor);
					}
					catch (RejectedExecutionException ex)
					{
						// Rejection happens once the service is shut down, as cancel does.
						throw new Exception ("Cannot submit new operations thread due to service shuting down", ex);
					}
				}
			}
		}
		
		// Submitted split threads still run; the service's thread ends after them.
		opThreadExecutorService.shutdown();
		// COMPLETED is published once the split threads submitted above have ended; a failed one
		// fails the session.
		for (Future<TM_OpExecutor> splitFuture : splitFutures)
		{
			try
			{
				// get wraps a child's failure in ExecutionException; its cause is rethrown so the
				// session fails with it.
				splitFuture.get();
			}
			catch (ExecutionException ex)
			{
				jobTaskLog.setStop(Status.FAILED, null);
				setChanged();
				notifyObservers(jobTaskLog);
				throw new Exception(ex.getCause());
			}
		}
		jobTaskLog.setStop(Status.COMPLETED, null);
		setChanged();
		notifyObservers(jobTaskLog);
		
		return this;
	}

	private void cancel() throws Exception
	{
		// Shutdown blocks new split submissions, which then hit the rejection path; split threads
		// already queued still run.
		opThreadExecutorService.shutdown();
		if (runningOpTask!=null)
		{
			runningOpTask.cancel();
		}
	}
	
	protected String cancelAll()
	{
		StringBuffer exceptionMessages = new StringBuffer();

		// A failure is recorded and the loop continues, so every executor still gets a cancel
		// attempt.
		for (TM_OpExecutor opThreadToCancel: opThreadList)
		{
			try
			{
				opThreadToCancel.cancel();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				exceptionMessages.append(ex.getMessage()+".");
			}
		}
		opThreadList.clear();
		// setStop also fills in the duration from the session's start time.
		jobTaskLog.setStop(Status.CANCELLED, null);
		setChanged();
		notifyObservers(jobTaskLog);
		return exceptionMessages.toString();
	}
	
}
