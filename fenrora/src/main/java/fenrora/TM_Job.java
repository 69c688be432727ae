package fenrora;

import java.util.GregorianCalendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * {@link TM_Job} instances are the top container of a TaskManager process.
 * The process is implemented as Java {@link Callable} so each job can be executed and managed independently
 *
 */
public class TM_Job implements Callable<TM_Job>
{

	/**
	 * Contains all statuses of TM_Job
	 *
	 */
	public enum Status
	{
		/**
		 * No initialized
		 */
		NOT_INITLAIZED 	,
		
		/**
		 * Scheduled to be executed in the future
		 */
		SCHEDULED 		,
		
		/**
		 * In execution
		 */
		RUNNING 		,
		
		/**
		 * Finished successfully
		 */
		COMPLETED 		,
		
		/**
		 * Cancelled
		 */
		CANCELLED 		,
		
		/**
		 * Not finished successfully
		 */
		FAILED; 
	}
	
	/**
	 * Starts as NOT_INITLAIZED; activate sets RUNNING, a failed session FAILED and deactivate
	 * CANCELLED, and isActive reads it from other threads.
	 */
	protected Status	status = Status.NOT_INITLAIZED;
	
	private long			jobId;
	private String			jobName;

	/**
	 * Operation representing the Trigger Operation Thread
	 */
	private TM_OpThread						topThread;
	/**
	 * Starts at -1 because activate increments before use, so the first session is numbered 0.
	 */
	private int 							currentSessionId = -1;
	/**
	 * Holds the session that is currently waiting or running so deactivate can cancel it; the
	 * entry is removed once its future returns.
	 */
	private ConcurrentHashMap<TM_OpExecutor, Future> jobSessions = new ConcurrentHashMap<TM_OpExecutor, Future>();
	private static final int 				NTHREADS = 100;
	private ScheduledExecutorService 		sessionExecutorService;
	private long 							periodicityMillis;
	private TM_TaskManager					taskManager;
	
	/**
	 * Contains the date and time of last schedule session. Used to ensure schedule the next session respecting the periodicity
	 */
	private GregorianCalendar lastSessionStartTime = null;
	
	protected TM_Job(TM_TaskManager _taskManager,
			  	 	 String 		_jobName,
			  	 	 TM_OpThread 	_topThread,
			  	 	 long 			_periodicitySecs) 
	{
		taskManager = _taskManager;
		jobId = TM_TaskManager.createKey();
		jobName = _jobName;
		// Stored in milliseconds, e.g. 60 seconds becomes 60000.
		periodicityMillis = _periodicitySecs*1000;
		topThread = _topThread;
	}
	
	protected void updatePeriodicity(long _periodicitySecs)
	{
		// Applies from the next wait calculation; a session already scheduled keeps its delay.
		periodicityMillis = _periodicitySecs*1000;
	}
	
	private void activate() throws Exception
	{
		setStatus(Status.RUNNING);
		sessionExecutorService = Executors.newScheduledThreadPool(NTHREADS);
		// Each pass schedules one session and blocks until it ends, so the sessions of one job
		// never overlap.
		while (status == Status.RUNNING)
		{
			currentSessionId++;
			GregorianCalendar nowTime = new GregorianCalendar();
			GregorianCalendar scheduledTime = (GregorianCalendar) nowTime.clone();
			
			String statusMessage = null;

			//if I need to wait for remanent time of scheduler session
			if (lastSessionStartTime != null)
			{
				// Wait is the rest of the period counted from the previous scheduled start, e.g.
				// period 60000 with 45000 elapsed gives 15000.
				long lapsedMillis = nowTime.getTimeInMillis() - lastSessionStartTime.getTimeInMillis(); 
				if (lapsedMillis < periodicityMillis)
				{
					scheduledTime.setTimeInMillis(scheduledTime.getTimeInMillis() + periodicityMillis - lapsedMillis);
				}
				else
				{
					// Period already used up, so the session starts at once and the log carries
					// this note.
					statusMessage = new String("Starting late due to previous session ending late.");
				}
			}
			
			// The scheduled time, not the actual end of the session, is the base for the next
			// period.
			lastSessionStartTime = scheduledTime;
			
			long waitMillis = scheduledTime.getTimeInMillis() - nowTime.getTimeInMillis();
			TM_TaskLog jobTaskLog = new TM_TaskLog(TM_TaskManager.createKey(), "Job", jobId, jobName, currentSessionId, scheduledTime.getTime(), null, 0, Status.SCHEDULED, statusMessage);
			
			TM_OpExecutor opExecutor = new TM_OpExecutor(taskManager, jobTaskLog, topThread);
			
			ScheduledFuture<TM_OpExecutor> future = sessionExecutorService.schedule(opExecutor, waitMillis, TimeUnit.MILLISECONDS);
			
			//register & wait for completion
			jobSessions.put(opExecutor, future);
			// Blocks the job thread; a session failure or a cancel from deactivate makes get
			// throw, which leaves the loop and call. A failed session ends the job as FAILED and
			// shuts its pool down, so activateJob can start it again.
			try
			{
				future.get();
			}
			catch (Exception ex)
			{
				if (status == Status.RUNNING)
					setStatus(Status.FAILED);
				sessionExecutorService.shutdown();
				jobSessions.remove(opExecutor);
				throw ex;
			}
			jobSessions.remove(opExecutor);
		}
	}
	
	
	
	/**
	 * Deactivate this job
	 * @throws Exception
	 */
	protected void deactivate() throws Exception
	{
		StringBuffer exceptionMessages = new StringBuffer();
		if (isActive())
		{
			// Stops further scheduling, then cancels every registered session; cancel messages are
			// gathered and thrown together after the status becomes CANCELLED.
			sessionExecutorService.shutdown();
			for (TM_OpExecutor jobSession : jobSessions.keySet())
			{
				String jobMessages = jobSession.cancelAll();
				Future future = jobSessions.get(jobSession);
				// Null when the session ended, and left the map, while it was being cancelled.
				if (future != null)
					future.cancel(true);
				exceptionMessages.append(jobMessages);
			}
			jobSessions.clear();
			
			setStatus(Status.CANCELLED);
		}
		
		if (exceptionMessages.length() > 0) {throw new Exception(exceptionMessages.toString());}
	}
	
	public long getJobId()
	{
		return jobId;
	}
	
	public String getJobName()
	{
		return jobName;
	}	
	
	private void setStatus(Status _status) {
		status = _status;
	}
	
	/**
	 * Get whether the job is running or scheduled
	 * @return
	 */
	protected boolean isActive()
	{
		// Only RUNNING and SCHEDULED count; activateJob uses this to skip jobs already started.
		switch (status)
		{
			case RUNNING:
				return true;
			case SCHEDULED:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Run the job
	 */
	public TM_Job call() throws Exception 
	{
		activate();
		return this;
	}
}
