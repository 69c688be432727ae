package fenrora;

import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TM_TaskManager is the manager of execution of jobs {@link TM_Job} and of consistency of the objects associated to them.
 * It stores the objects mapped to the jobId executing them.
 * It manages the creation of jobs and update of job parameters.
 */
public class TM_TaskManager extends Observable implements Observer
{

	//THIS IS A SINGLETON DESIGN PATTERN CLASS
	static TM_TaskManager manager = null;
	private static long lastKey = 0;
	
	/**
	 * Static, shared across the process; each active job holds one pool thread for as long as its
	 * session loop runs, and after shutdown no job can be activated again.
	 */
	private static final ExecutorService 					jobsExecutorService = Executors.newCachedThreadPool();
	/**
	 * Jobs are found by scanning this list for their id.
	 */
	private CopyOnWriteArrayList<TM_Job> 					jobs = new CopyOnWriteArrayList<TM_Job>();
	/**
	 * A map containing as key objects managed with this task manager and their jobId as value to execute for them
	 */
	private ConcurrentHashMap<Object, Long> objectJobMap = new ConcurrentHashMap<Object, Long>(); 
	/**
	 * Set to true once it is shutting down
	 */
	private boolean shutdown = false;
	
	/**
	 * Singleton private constructor
	 */
	private TM_TaskManager()
	{
	}

	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static synchronized TM_TaskManager create()
	{
		if (manager == null)
			manager = new TM_TaskManager(); 
		return manager;
	}
	
	protected static synchronized long  createKey() 
	{    
		//forcing guaranties the generated  number will not match previous generated one
		try
		{
			// The method is synchronized and sleeps 100 ms, so consecutive keys are spaced about
			// 100 ms apart. Every job and every session takes a key, so each costs at least this
			// delay. An interrupt cuts the sleep short and is kept for the caller; the key still
			// follows the previous one.
			Thread.sleep(100);	
		}
		catch (InterruptedException ex) {ex.printStackTrace(); Thread.currentThread().interrupt();}
		long newKey = Math.max(System.currentTimeMillis(), lastKey + 1);
		lastKey = newKey;
		return newKey;
	}
	
	/**
	 * Deactivates all existing jobs and shutdowns
	 * @throws Exception
	 */
	public void shutdown() throws Exception
	{
		// The executor is shut down first so no further jobs are accepted; the first exception
		// from a deactivate propagates and later jobs are not visited.
		shutdown = true;
		jobsExecutorService.shutdown();
		for (TM_Job job: jobs)
		{
			job.deactivate();
		}
	}
	
	/**
	 * Create a job.
	 * @param _jobNameId name of the job.
	 * @param _thread thread of actions to be executed
	 * @param periodicitySecs periodicity to run this task
	 * @return JobId of the job created
	 */
	public long createJob(String _jobNameId, TM_OpThread _thread, long periodicitySecs)
	{
		// The job is only registered here; it does not run until activateJob.
		TM_Job job = new TM_Job(this, _jobNameId, _thread, periodicitySecs);
		jobs.add(job);
		return job.getJobId();
	}

	/**
	 * Create a job associated to a key object reference that is the representation of the object itself. 
	 * Use this method if the job is associated to an object previously created. Warning! there should be only one job per object.
	 * @param _jobNameId name of the job.
	 * @param _thread thread of actions to be executed
	 * @param _periodicitySecs periodicity to run this task
	 * @param _objectAssociatedToJob instance of the object the job is associated to. 
	 * @return JobId of the job created
	 * @throws Exception
	 */
	public long createJob(String _jobNameId, TM_OpThread _thread, long _periodicitySecs, Object _objectAssociatedToJob) throws Exception
	{
		long jobId;
		jobId = createJob(_jobNameId, _thread, _periodicitySecs);
		// Lookup uses the object's equals and hashCode; a second job for an equal object replaces
		// the mapping, and the earlier job stays reachable only by id. A null object makes put
		// throw after the job is already registered.
		objectJobMap.put(_objectAssociatedToJob, jobId);
		return jobId;
	}
	
	/**
	 * Update job scheduling parameters.
	 * @param _jobId jobId of the job to update.
	 * @param _periodicitySecs periodicity in seconds to run job updated.
	 * @throws Exception thrown on case jobId does not exist.
	 */
	public void updateJobScheduling(long _jobId, long _periodicitySecs) throws Exception
	{
		// Throws NoSuchElementException for an unknown id.
		TM_Job job = getJob(_jobId);
		job.updatePeriodicity(_periodicitySecs);
	}
	
	/**
	 * Update the job's scheduling parameters associated to an object.
	 * @param _objectAssociatedToJob object associated to the job to update.
	 * @param _periodicitySecs periodicity in seconds to run job updated. 
	 * @throws Exception thrown if job associated to an object does not exist.
	 */
	public void updateJobScheduling(Object _objectAssociatedToJob, long _periodicitySecs) throws Exception
	{
		long jobId = getJobIdByObjectReference(_objectAssociatedToJob);
		updateJobScheduling(jobId, _periodicitySecs);
	}
	
	/**
	 * Activate the execution of a job.
	 * @param _jobId jobId of the job to activate execution. 
	 * @throws Exception thrown on case jobId does not exist.
	 */
	public void activateJob(long _jobId) throws Exception
	{
		TM_Job job = getJob(_jobId);
		// Jobs already running or scheduled are left alone, so a repeated call does not start a
		// second session loop.
		if (!job.isActive())
		{
			// After shutdown, submit throws RejectedExecutionException.
			jobsExecutorService.submit(job);
		}
	}
	
	/**
	 * Activate the execution of a job associated to an object.
	 * @param _objectAssociatedToJob object reference associated to the job to run activate.
	 * @throws Exception thrown if job associated to an object does not exist
	 */
	public void activateJob(Object _objectAssociatedToJob) throws Exception
	{
		long jobId = getJobIdByObjectReference(_objectAssociatedToJob);
		activateJob(jobId);
	}

	/**
	 * Deactivate the execution of a job.
	 * @param _jobId job to deactivate.
	 * @throws Exception thrown on case jobId does not exist.
	 */
	public void deactivateJob(long _jobId) throws Exception
	{
		TM_Job job = getJob(_jobId);
		job.deactivate();
	}

	/**
	 * Deactivate the execution of a job associated to an object.
	 * @param _objectAssociatedToJob object reference associated to the job to run deactivate.
	 * @throws Exception thrown if job associated to an object does not exist
	 */
	public void deactivateJob(Object _objectAssociatedToJob) throws Exception
	{
		long jobId = getJobIdByObjectReference(_objectAssociatedToJob);
		deactivateJob(jobId);
	}
	
	/**
	 * Delete a job
	 * @param _jobId of job to delete
	 * @throws Exception thrown on case jobId does not exist
	 */
	public void deleteJob(long _jobId) throws Exception
	{
		TM_Job job = getJob(_jobId);
		// Deactivated before removal; if deactivate throws, the job stays in the list.
		job.deactivate();
		jobs.remove(job);
		objectJobMap.values().remove(_jobId);
	}

	/**
	 * Delete a job
	 * @param _objectAssociatedToJob object reference associated to the job to run delete
	 * @throws Exception thrown if job associated to an object does not exist
	 */
	public void deleteJob(Object _objectAssociatedToJob) throws Exception
	{
		long jobId = getJobIdByObjectReference(_objectAssociatedToJob);
		deleteJob(jobId);
		// Removed only after deleteJob succeeds, so a failed delete keeps the object lookup
		// working.
		objectJobMap.remove(_objectAssociatedToJob);
	}
	
	/**
	* Get the job with that jobId
	* @param _jobId id of job to get
	* @return TM_Job instance of job
	* @throws NoSuchElementException if job does not exists
	**/	
	private TM_Job getJob(long _jobId) throws NoSuchElementException
	{
		// Linear scan; the first job with the id is returned.
		for (TM_Job job: jobs)
		{
			if (job.getJobId()==_jobId)
			{
				return job;
			}
		}
		throw new NoSuchElementException();
	}

	/**
	 * Get the jobId associated to an object instance.
	 * @param _objectAssociatedToJob object associated to job
	 * @return jobId of the job associated to that object
	 * @throws NullPointerException
	 * @throws NoSuchElementException thrown if there is no job associated to the object
	 */
	private long getJobIdByObjectReference(Object _objectAssociatedToJob) throws NullPointerException, NoSuchElementException
	{
		// ConcurrentHashMap rejects a null key with NullPointerException.
		Long jobId = objectJobMap.get(_objectAssociatedToJob);
		if (jobId == null)
		{
			throw (new NoSuchElementException());
		}
		else
		{
			return jobId;
		}
	}

	
	/**
	 * Returns true if the job is active.
	 * @param _jobId job to check activity
	 * @return true if job is active
	 * @throws NoSuchElementException if job does not exist
	 **/	
	public boolean isActive(long _jobId) throws NoSuchElementException
	{
		TM_Job job = getJob(_jobId);
		return job.isActive();
	}
		
	@Override
	public void update(Observable o, Object arg)
	{
		// setChanged is needed, otherwise notifyObservers does nothing; every TM_TaskLog from
		// executors is relayed unchanged to this manager's observers.
		setChanged();
		notifyObservers(arg);
	}
	
}
