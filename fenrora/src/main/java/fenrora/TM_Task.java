package fenrora;

/**
 * An abstract TaskManagerServer task
 */
public abstract class TM_Task 
{
	/**
	 * Copied into the taskName field of each TM_TaskLog before callMethod runs, so observers can
	 * identify the task.
	 */
	private String			taskName;
	
	/**
	 * Task used to provide input data to this task, null if not defined
	 */
	private TM_Task 		dataProviderTask = null; 
	
	/**
	 * Constructor
	 * @param _taskName the name of this task to identify
	 */
	public TM_Task(String _taskName)
	{
		taskName = _taskName;
	}

	/**
	 * Method called when executing the task.
	 * @param _taskLog The log information for the task to update to report status and progress
	 * @throws Exception
	 */
	public abstract void callMethod(TM_TaskLog _taskLog) throws Exception;
	
	/**
	 * Method invoked when cancelling the task. This should forcefully stop/interrupt the processing.
	 * 
	 * @throws Exception
	 */
	public abstract void cancelMethod() throws Exception;
	
	/**
	 * Define a task to be used to get data to use as input to the current task.  
	 * @param _dataProviderTask data provide task to obtain data from
	 */
	public void setDataProviderTask(TM_Task _dataProviderTask)
	{
		dataProviderTask = _dataProviderTask;
	}
	
	/**
	 * Read by TM_OpTask to fill the log before execution.
	 */
	protected String getTaskName()
	{
		return taskName;
	}

	protected TM_Task getDataProviderTask()
	{
		return dataProviderTask;
	}
	
}
