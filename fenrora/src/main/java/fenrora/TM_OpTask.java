/*
 * Wraps a task as an operation; execute names the log and runs the task, cancel forwards.
 */
package fenrora;

public class TM_OpTask extends TM_Op
{
	TM_Task task = null;
	
	public TM_OpTask(TM_Task _task)
	{
		task = _task;
	}
	
	protected void execute(TM_TaskLog _taskLog) throws Exception
	{
		//update log info
		_taskLog.taskName = task.getTaskName();
		//execute
		task.callMethod(_taskLog);
	}
	
	protected void cancel() throws Exception
	{
		task.cancelMethod();
	}
}
