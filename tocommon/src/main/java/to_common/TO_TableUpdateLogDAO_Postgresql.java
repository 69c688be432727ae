/*
 * Stores and reads task log rows and their per-job-session table update rows in PostgreSQL through
 * one JDBC connection with auto-commit off, so writes stay pending until the connection is
 * committed. Reads join task_log to table_update_log on job_id and session_id and all go through
 * makeTaskFromResultSet, which expects the task_log columns first and the table_update_log columns
 * after them. insertUpdateTask upserts the task row and then the table update row, each by reading
 * it through an updatable result set and then inserting or updating. getHighestRetrievedSequence
 * and getUpdateRangeList look only at completed update-table tasks, giving a restart point and the
 * merged time spans already loaded.
 */
package to_common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import fenrora.TM_Job;
import fenrora.TM_TaskLog;

public class TO_TableUpdateLogDAO_Postgresql extends TO_Conn implements TO_TableUpdateLogDAO
{
    public TO_TableUpdateLogDAO_Postgresql(String  _serverName,
                                             int    _databasePort,
                                             String  _databaseName,
                                             String  _user,
                                             String  _password) throws Exception
    {
        conn = TO_Conn_Factory_Postgresql.createConnection(_serverName, 
        		_databasePort, 
                _databaseName,  
                _user,
                _password);
        // With auto-commit off, the two deletes in deleteTask and the two upserts in
        // insertUpdateTask can be committed or rolled back together; nothing persists until
        // commit.
        conn.setAutoCommit(false);  	
    }
    
	/**
	 * Builds one TO_TableUpdateLog per row of a task.*, ul.* query. The positions assume ten
	 * task_log columns first, the same positions insertUpdateTaskLog writes, then the
	 * table_update_log columns, whose first two are its job_id and session_id and are not read
	 * again, so reading resumes at 13.
	 */
	private List<TO_TableUpdateLog> makeTaskFromResultSet(ResultSet rs) throws SQLException
	{
        List<TO_TableUpdateLog> result = new ArrayList<>();

        while (rs.next())
        {
            TO_TableUpdateDetails taskTableUpdateDetails = null;

            long   taskId           = rs.getLong(1);
            String taskName         = rs.getString(2);
            long   jobId            = rs.getLong(3);
            String jobName          = rs.getString(4);
            long   sessionId        = rs.getLong(5);
            Timestamp scheduledTime = rs.getTimestamp(6);
            Timestamp startTime     = rs.getTimestamp(7);
            long    durationSecs    = rs.getLong(8);
            String status           = rs.getString(9);
            String statusMessage    = rs.getString(10);
            
            // task_table_update_log fields (if not null the outer join has found info)
            String  tableName                       = rs.getString(13);
            // getLong gives 0 for SQL NULL, so wasNull must follow each nullable read to tell a
            // stored 0 from no value; it always refers to the last column read, so no other read
            // may come in between.
            Long    startSequence                   = rs.getLong(14);
            if (rs.wasNull()) { startSequence = null; }
            Long    endSequence                     = rs.getLong(15);	
            
            if (rs.wasNull()) { endSequence = null; }
            // getTimestamp already returns null for SQL NULL, so timestamps need no wasNull check.
            Timestamp startTimestamp                = rs.getTimestamp(16);
            Long    highestRetrievedSequence        = rs.getLong(17);
            if (rs.wasNull()) { highestRetrievedSequence = null; }
            Timestamp lowestRetrievedTimestamp      = rs.getTimestamp(18);
            Timestamp highestRetrievedTimestamp     = rs.getTimestamp(19);
            // A NULL record count reads as 0.
            int     retrievedRecordsCount           = rs.getInt(20);
            
            Long    highestSequenceNotInFuture      = rs.getLong(21);
            if (rs.wasNull()) { highestSequenceNotInFuture = null; }
            Timestamp highestTimestampNotInFuture   = rs.getTimestamp(22);
            
            // valueOf throws IllegalArgumentException for a status text that matches no
            // TM_Job.Status constant, which aborts the whole read.
            TM_TaskLog taskLog = new TM_TaskLog(taskId,
            							taskName,
                                        jobId,
                                        jobName,
                                        sessionId,
                                        scheduledTime,
                                        startTime, 
                                        durationSecs, 
                                        TM_Job.Status.valueOf(status),
                                        statusMessage
                                        );
            
            // A null table name is taken as no table update row, as when the outer join finds
            // none; a stored row whose table name is NULL is dropped the same way and the entry
            // gets null details.
            if (tableName != null)
            {
            	taskTableUpdateDetails = new TO_TableUpdateDetails(tableName, 
            														startSequence, 
            														endSequence, 
            														startTimestamp,
            														highestRetrievedSequence,
            														lowestRetrievedTimestamp,
						            								highestRetrievedTimestamp,
            														retrievedRecordsCount,
            														highestSequenceNotInFuture,
            														highestTimestampNotInFuture
            														);
            }
            
            TO_TableUpdateLog task = new TO_TableUpdateLog(taskLog, taskTableUpdateDetails);
            
            result.add(task);
        }
        return result;
	}

	//
	// Set RUNNING and SCHEDULED tasks to CANCELLED
	//
	@Override
	public void setPastTasksToCancel() throws Exception
	{
	    PreparedStatement st = null;

	    // Every RUNNING or SCHEDULED task_log row becomes CANCELLED, whatever its job; the change
	    // needs a commit.
	    String sql = new String("UPDATE trafficobjects_core.task_log set status = ? where status in (?,?)");    
	    st = conn.prepareStatement(sql);    
	    st.setString(1, TM_Job.Status.CANCELLED.name());
	    st.setString(2, TM_Job.Status.RUNNING.name());
	    st.setString(3, TM_Job.Status.SCHEDULED.name());
	    st.executeUpdate();
	    st.close();

	}

	
	@Override
	public List<TO_TableUpdateLog> getTasksOrderByTime(TM_Job.Status _status, TO_TableUpdateLog.Order _order) throws Exception 
	{
	    PreparedStatement st = null;
	    ResultSet rs         = null;
	
	    // The subquery picks the 50 most recently scheduled job rows (task_name 'Job'), optionally
	    // only those with the given status; the outer query then returns every task of those job
	    // sessions, not just the job rows.
	    String selectJobSQL = null;
	    if (_status != null)
	    	selectJobSQL = "select scheduled_time, job_id, session_id from trafficobjects_core.task_log where task_name = 'Job' and status = ? order by scheduled_time desc limit 50";
	    else
	    	selectJobSQL = "select scheduled_time, job_id, session_id from trafficobjects_core.task_log where task_name = 'Job' order by scheduled_time desc limit 50";

	    String orderSQL;  
	    // JOB sorts by job name first so each job's tasks group together; TIME sorts by the job's
	    // scheduled time. Both end on job_id, session_id and task_id, so tasks of one session come
	    // out in task id order.
	    switch (_order)
	    {
	    case JOB : orderSQL = "order by task.job_name, job.scheduled_time, task.job_id, task.session_id, task.task_id";break;
	    case TIME: orderSQL = "order by job.scheduled_time, task.job_id, task.session_id, task.task_id";break;
	    default  : orderSQL = new String(); break;
	    }
	    
	    // The outer join keeps tasks with no table update row, whose ul columns come back NULL;
	    // since table_update_log is keyed by job and session, every task of a session gets that
	    // session's single row attached.
	    String selectSQL = 
	    					  "select task.*, ul.* " 
	    					+ "from (trafficobjects_core.task_log task "
	    					+ "LEFT OUTER JOIN trafficobjects_core.table_update_log ul ON (ul.job_id = task.job_id and ul.session_id = task.session_id)) "
	    					+ "JOIN ("+selectJobSQL+") job " 
                            + "ON (task.job_id = job.job_id and task.session_id = job.session_id) "
                            + orderSQL;    		
	     
	    st =  conn.prepareStatement(selectSQL);
	
	    // The only placeholder is the status in the subquery, present only when a status is given.
	    if (_status != null)
	        st.setString(1, _status.name());
	    rs = st.executeQuery();
	    
	    // The result set is read fully before the statement is closed, since closing the statement
	    // also closes its result set.
	    List<TO_TableUpdateLog> tasks = makeTaskFromResultSet(rs);
	
	    st.close();

	    return tasks;
	}
	
	
    public void deleteTask(long _taskId) throws Exception
    {
        PreparedStatement st = null;
        
        // The table_update_log delete finds its job session through this task_log row, so it must
        // run while that row still exists; the table update row is per session, so it is gone for
        // every other task of that session too.
        try
        {
            // The table update row, kept per job session, is removed before the task row. Both
            // deletes take effect only on commit.
            String deleteSQL="DELETE FROM trafficobjects_core.table_update_log WHERE (job_id, session_id) IN (SELECT job_id, session_id FROM trafficobjects_core.task_log WHERE task_id = ?)";
            st = conn.prepareStatement(deleteSQL);
            st.setLong(1, _taskId);
            st.executeUpdate();
            st.close();
            
            deleteSQL="DELETE FROM trafficobjects_core.task_log WHERE task_id = ?";
            
            st = conn.prepareStatement(deleteSQL);
            st.setLong(1, _taskId);
            st.executeUpdate();
        }
        catch (SQLException ex)
        {
            // SQL errors are wrapped in a plain Exception, with the SQLException as its cause.
            throw new Exception(ex);
        }
        finally
        {
            // st holds the statement prepared last; if the second prepare fails it is the first
            // one, already closed, and closing a closed JDBC statement has no effect.
            if (st != null)
                st.close();
        }
    }

	@Override
	public void insertUpdateTask(TO_TableUpdateLog _tableUpdateLog) throws Exception 
	{
		// The task row goes first; the table update row, keyed by the task's job and session, is
		// skipped when there are no details.
		insertUpdateTaskLog(_tableUpdateLog.taskLog);
		insertUpdateTableUpdateLog(_tableUpdateLog);
	}

    private void insertUpdateTaskLog(TM_TaskLog _taskLog) throws Exception
    {
        boolean isNewRecord = false;
        
        PreparedStatement st = null;
        ResultSet rs         = null;
        try 
        {
            // Upsert: the row for this task id is read through a scrollable, updatable result set.
            // An empty result leaves last() false, so a new row is built in the insert buffer;
            // otherwise the existing row is changed in place. Column positions follow task_log's
            // column order.
            st = conn.prepareStatement("SELECT * from trafficobjects_core.task_log where task_id = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        	st.setLong(1, _taskLog.taskId);
            rs = st.executeQuery(); 
            if (! rs.last() )
            {
                isNewRecord = true;
                rs.moveToInsertRow();
                // Only a new row gets its task id; an existing row keeps its key.
                rs.updateLong(1, _taskLog.taskId);
            }
            
            rs.updateString   (2, _taskLog.taskName);
            rs.updateLong     (3, _taskLog.jobId);
            rs.updateString   (4, _taskLog.jobName);
            rs.updateLong     (5, _taskLog.sessionId);
            // Dates are copied into SQL Timestamps; a null date writes SQL NULL.
            if (_taskLog.scheduledTime != null)
                rs.updateTimestamp(6, new Timestamp(_taskLog.scheduledTime.getTime()));
            else
                rs.updateNull(6);
            if (_taskLog.startTime != null)
                rs.updateTimestamp(7, new Timestamp(_taskLog.startTime.getTime()));
            else
                rs.updateNull(7);
            rs.updateLong(8, _taskLog.durationSecs);
            // status must not be null; its name is what makeTaskFromResultSet turns back into the
            // enum with valueOf.
            rs.updateString(9, _taskLog.status.name());
            
            if (_taskLog.getStatusMessage() != null)
            	rs.updateString(10, _taskLog.getStatusMessage());
            else
            	rs.updateNull(10);
            	
            // insertRow sends the insert buffer and updateRow the changed current row; either
            // still needs a commit.
            if (isNewRecord)
                rs.insertRow();
            else
                rs.updateRow();
        }

        finally
        {
           // Closing the statement also closes its result set.
           st.close();
        }        	
    }

	private void insertUpdateTableUpdateLog(TO_TableUpdateLog _tableUpdateLog) throws Exception
	{
		TO_TableUpdateDetails tableUpdateDetails = _tableUpdateLog.tableUpdateDetails;
		if (tableUpdateDetails == null)
			return;

	    PreparedStatement st = null;
	    ResultSet rs         = null;
	    try
	    {
	        // One table_update_log row per job_id and session_id, so a later call for another task
	        // of the same job session overwrites what the earlier one wrote.
	        st = conn.prepareStatement("SELECT * from trafficobjects_core.table_update_log where job_id = ? and session_id = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
	        st.setLong(1, _tableUpdateLog.taskLog.jobId);
	        st.setLong(2, _tableUpdateLog.taskLog.sessionId);
	        rs = st.executeQuery();
	        
	        // Same upsert pattern as for task_log; only a new row gets its job_id and session_id
	        // key.
	        boolean isNewRecord = ! rs.last();
	        if (isNewRecord )
	        {
	        	rs.moveToInsertRow();
	        	rs.updateLong(1, _tableUpdateLog.taskLog.jobId);
	        	rs.updateLong(2, _tableUpdateLog.taskLog.sessionId);
	        }
	        
	        if (tableUpdateDetails.getTableName() != null)
	            rs.updateString   (3, tableUpdateDetails.getTableName());
	        else
	            rs.updateNull(3);

	        // start_sequence
	        if (tableUpdateDetails.getStartSequence() != null)
	            rs.updateLong (4, tableUpdateDetails.getStartSequence());
	        else
	            rs.updateNull(4);
	        
	        // end_sequence
	        if (tableUpdateDetails.getEndSequence() != null)
	            rs.updateLong  (5, tableUpdateDetails.getEndSequence());
	        else
	            rs.updateNull(5);
	        
	        if (tableUpdateDetails.getStartTimestamp() != null)
	            rs.updateTimestamp(6, new Timestamp (tableUpdateDetails.getStartTimestamp().getTime()));
	        else
	            rs.updateNull(6);

	        if (tableUpdateDetails.getHighestRetrievedSequence() != null)
	            rs.updateLong  (7, tableUpdateDetails.getHighestRetrievedSequence());
	        else
	            rs.updateNull(7);
	        
	        if (tableUpdateDetails.getLowestRetrievedTimestamp() != null)
	            rs.updateTimestamp(8, new Timestamp (tableUpdateDetails.getLowestRetrievedTimestamp().getTime()));
	        else
	            rs.updateNull(8);
	        if (tableUpdateDetails.getHighestRetrievedTimestamp() != null)
	            rs.updateTimestamp(9, new Timestamp (tableUpdateDetails.getHighestRetrievedTimestamp().getTime()));
	        else
	            rs.updateNull(9);
	        // The record count is a plain int and is always written, 0 included.
	        rs.updateInt      (10, tableUpdateDetails.getRetrievedRecordCount());

	        // sequence_notinfuture
	        if (tableUpdateDetails.getHighestSequenceNotInFuture() != null)
	            rs.updateLong  (11, tableUpdateDetails.getHighestSequenceNotInFuture());
	        else
	            rs.updateNull(11);
	        // timestamp_notinfuture
	        if (tableUpdateDetails.getHighestTimestampNotInFuture() != null)
	            rs.updateTimestamp(12, new Timestamp (tableUpdateDetails.getHighestTimestampNotInFuture().getTime()));
	        else
	            rs.updateNull(12);
	        
	        // Save the result
	        if (isNewRecord)
	            rs.insertRow();
	        else    
	            rs.updateRow();
	    }               
	    finally
	    {
	        st.close();
	    }        
	}

	//
    // Return the latest completed table update entry having "not in the future" sequence and timestamp values
    // Should be used to determine from where to restart the Updating Data
	//
	@Override
	public TO_TableUpdateLog getHighestRetrievedSequence(String _tableName) throws Exception 
	{
        PreparedStatement st = null;
        ResultSet rs         = null;

        // Only COMPLETED update-table tasks with both not-in-future values count. The newest by
        // not-in-future timestamp wins, so the result is the furthest point a finished update
        // reached for the table.
        st = conn.prepareStatement("select task.*, ul.* from trafficobjects_core.task_log task, trafficobjects_core.table_update_log ul "
        		+ "where ul.table_name = ? "
        		+ "and ul.highest_retrieved_sequence_notinfuture is not null "
        		+ "and ul.highest_retrieved_timestamp_notinfuture is not null "
        		+ "and task.job_id = ul.job_id "
        		+ "and task.session_id = ul.session_id " 
        		+ "and task.task_name = ? " 
        		+ "and task.status = ? "
        		+ "order by highest_retrieved_timestamp_notinfuture desc limit 1");
        st.setString(1, _tableName);
        st.setString(2, TO_Static.TASKNAME_UPDATE_TABLE);
        st.setString(3, TM_Job.Status.COMPLETED.name());
        
        rs = st.executeQuery();
	    // The same row mapper is used, so this query must keep the task.*, ul.* column layout.
	    List<TO_TableUpdateLog> tasks = makeTaskFromResultSet(rs);
	    st.close();
		
        // With limit 1 the list holds at most one entry; null means no completed update qualifies.
        if (tasks.size() > 0)
        	return tasks.get(0);
        else
        	return null;
	}
	
	
	@Override
	public List<TO_TableUpdateInfo> getUpdateRangeList(String _tableName, Date _newerThan) throws Exception
	{
		Vector<TO_TableUpdateInfo> tableUpdateInfoList = new Vector<>();

        PreparedStatement st = null;
        ResultSet rs         = null;
        
        // Rows are completed update-table tasks of the table, started after _newerThan, with at
        // least one record and both bounds set. They are sorted by lowest retrieved timestamp so
        // that overlapping spans come one after another for the merge below.
        String sqlText   = "select start_time, lowest_retrieved_timestamp, highest_retrieved_timestamp "
        			     + "from trafficobjects_core.task_log task, trafficobjects_core.table_update_log ul "    
        			     + "where ul.table_name = ? "    
        			     + "and ul.lowest_retrieved_timestamp is not null "    
        			     + "and ul.highest_retrieved_timestamp is not null "
        			     + "and ul.retrieved_records_count > 0 "
        			     + "and task.job_id = ul.job_id "    
        			     + "and task.session_id = ul.session_id "
        			     + "and task.task_name = ? "    
        			     + "and task.status = ? "
        			     + "and task.start_time > ? "
        			     + "order by lowest_retrieved_timestamp";
        
        st = conn.prepareStatement(sqlText, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        st.setString(1, _tableName);
        st.setString(2, TO_Static.TASKNAME_UPDATE_TABLE);
        st.setString(3, TM_Job.Status.COMPLETED.name());
        // _newerThan must not be null.
        st.setTimestamp(4, new Timestamp(_newerThan.getTime()));
        
	    rs = st.executeQuery();
	    
	    // Epoch zero is the starting maximum; any real start time lies after it.
	    Date latestUpdate = new Date(0); // epoch time 
	    while (rs.next())
	    {
			// Each row starts with an empty range and takes the retrieved bounds as its start and
			// end.
			TO_TableUpdateInfo newTableUpdateInfo = new TO_TableUpdateInfo(TO_TimeRange.InitOption.NULL);
			
		    newTableUpdateInfo.updateTime             = rs.getTimestamp(1);
		    newTableUpdateInfo.timeRange.startTime    = rs.getTimestamp(2);
		    newTableUpdateInfo.timeRange.endTime      = rs.getTimestamp(3);

        	// latestUpdate tracks the newest task start time across all rows, including rows
        	// merged into an earlier entry.
        	if (newTableUpdateInfo.updateTime.after(latestUpdate))
        		latestUpdate = newTableUpdateInfo.updateTime; 

		    // Try to merge it with previous entry
        	TO_TableUpdateInfo lastTableUpdateInfo = null;
        	if (tableUpdateInfoList.size() > 0)
		        lastTableUpdateInfo = tableUpdateInfoList.lastElement();

		    // ranges that overlap or start within 1 ms of the previous end are merged into the previous entry
		    if (lastTableUpdateInfo != null && (newTableUpdateInfo.timeRange.startTime.getTime() <= (lastTableUpdateInfo.timeRange.endTime.getTime()+1)) )
		    	lastTableUpdateInfo.timeRange.endTime.setTime( Math.max( lastTableUpdateInfo.timeRange.endTime.getTime(), newTableUpdateInfo.timeRange.endTime.getTime() ) );
		    else
				tableUpdateInfoList.add(newTableUpdateInfo);
	    }
	    
	    st.close();

	    // Update the "latest update" for all in the list
	    for (TO_TableUpdateInfo info : tableUpdateInfoList)
	    	info.updateTime = latestUpdate;

	    return tableUpdateInfoList;
	}

}
