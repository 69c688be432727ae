package to_common;

import java.util.Date;
import java.util.List;

import fenrora.TM_Job;

public
interface TO_TableUpdateLogDAO
{
	//
	// Returns the task log entries of the latest jobs
	//
	public List<TO_TableUpdateLog> getTasksOrderByTime(TM_Job.Status _status, TO_TableUpdateLog.Order _order) throws Exception;
	
	/**
	 * Removes the table update row of the task's session and then the task log row for this task
	 * id.
	 */
	public void deleteTask(long _taskId) throws Exception;

	//
	// Set RUNNING and SCHEDULED tasks to CANCELLED
	//
	public void setPastTasksToCancel() throws Exception;
	
	/**
	 * Writes or overwrites the task log row, then the table update row when details are present.
	 */
	public void insertUpdateTask(TO_TableUpdateLog  _table)    throws Exception;
    
    // 
    // Return the latest completed table update entry having "not in the future" sequence and timestamp values
    // Should be used to determine from where to restart the Updating Data
    
    public TO_TableUpdateLog getHighestRetrievedSequence(String _tableName) throws Exception;

	/**
	 * Ranges that touch or overlap are merged, and all share one update time.
	 */
	public List<TO_TableUpdateInfo>   getUpdateRangeList(String _tableName, Date _newerThan) throws Exception;
    
	/**
	 * Implementations run with auto-commit off, so writes persist only after commit().
	 */
	public void close();
	public boolean isClosed();
	public void commit() throws Exception;
	public void rollback();
}
