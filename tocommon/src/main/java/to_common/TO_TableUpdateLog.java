/*
 * Pairs a task log entry with the optional table update figures of its job session and turns them
 * into a one-line text for display. getDetails picks the format from the task name.
 * Read-data-source tasks show the sequence range, start time, highest sequence and row count.
 * Update-table tasks show the retrieved time span and the highest not-in-future sequence and time.
 * Any other task, or a missing details object, gives an empty string.
 */
package to_common;

import java.text.SimpleDateFormat;
import java.util.Date;

import fenrora.TM_TaskLog;

public class TO_TableUpdateLog 
{
	/**
	 * Sort orders taken by getTasksOrderByTime in the DAO: TIME sorts by the job's scheduled time,
	 * JOB groups by job name first.
	 */
	public enum Order
	{
		TIME,
		JOB
	}

	public TM_TaskLog 						taskLog 				  = null;
	/**
	 * Null when the task has no table update row: the DAO's row mapper leaves it null when its
	 * join finds none, and insertUpdateTask then writes only the task log.
	 */
	public TO_TableUpdateDetails 			tableUpdateDetails        = null;
	
	public TO_TableUpdateLog(TM_TaskLog _taskLog) 
	{
		taskLog = _taskLog;
	}

	public TO_TableUpdateLog(TM_TaskLog _taskLog, TO_TableUpdateDetails _tableUpdateDetails)
	{
		taskLog = _taskLog;
		tableUpdateDetails = _tableUpdateDetails;
	}

	public String getDetails()
	{
		// No details means nothing to show whatever the task name, so this check must come before
		// the name is read.
		if (tableUpdateDetails == null)
			return new String();
		
		// compareTo equal to 0 is an exact, case-sensitive match with the task name constant.
		if (taskLog.taskName.compareTo(TO_Static.TASKNAME_READ_DATA_SOURCE)==0)
			return getDetailsForReadDataSource();
		
		if (taskLog.taskName.compareTo(TO_Static.TASKNAME_UPDATE_TABLE)==0)
			return getDetailsForUpdateTable();
		
		return new String();
	}
	
	public String getDetailsForReadDataSource()
	{
	    String detailsText =  null;
	    
	    // Prints month abbreviation, day and 24-hour time with no year; the month text follows the
	    // default locale.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm:ss"); 
	    // A dash marks a value the details object does not hold.
	    String startSequenceText = "-";
	    String endSequenceText = "-";
	    String startTimestampText = "-";
	    String highestRetrievedSequenceText = "-";
	
	    if (tableUpdateDetails.getStartSequence() != null)
	    {
	    	// In TIMESTAMP format the sequence is read as epoch milliseconds and printed as a
	    	// date; any other format prints the raw number.
	    	if (tableUpdateDetails.getSequenceFormat() == TO_DataSource.SequenceFormat.TIMESTAMP)
	    		startSequenceText = dateFormat.format(new Date(tableUpdateDetails.getStartSequence()));
	    	else
	    		startSequenceText = tableUpdateDetails.getStartSequence().toString();
	    }
	
	    if (tableUpdateDetails.getEndSequence() != null)
	    {
	    	if (tableUpdateDetails.getSequenceFormat() == TO_DataSource.SequenceFormat.TIMESTAMP)
	    		endSequenceText = dateFormat.format(new Date(tableUpdateDetails.getEndSequence()));
	    	else
	    		endSequenceText = tableUpdateDetails.getEndSequence().toString();
	    }
	
	    if (tableUpdateDetails.getHighestRetrievedSequence() != null)
	    {
	    	if (tableUpdateDetails.getSequenceFormat() == TO_DataSource.SequenceFormat.TIMESTAMP)
	    		highestRetrievedSequenceText = dateFormat.format(new Date(tableUpdateDetails.getHighestRetrievedSequence()));
	    	else
	    		highestRetrievedSequenceText = tableUpdateDetails.getHighestRetrievedSequence().toString();
	    }
	
	    if (tableUpdateDetails.getStartTimestamp() != null)
	        startTimestampText = dateFormat.format(tableUpdateDetails.getStartTimestamp());
	         
	    // For example, sequences 100 and 200, highest 180 and 42 rows give "Seq:100 - 200
	    // Start:...  High seq:180  Rows:42".
	    detailsText = "Seq:" + startSequenceText + " - " + endSequenceText + "  Start:" + startTimestampText 
	                      + "  High seq:" + highestRetrievedSequenceText 
	                      + "  Rows:" + tableUpdateDetails.getRetrievedRecordCount();
	    return detailsText;
	}

	public String getDetailsForUpdateTable() 
	{
		String detailsText;

	    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm:ss"); 
	    // Here a question mark, not a dash, marks a missing value.
	    String lowestRetrievedTimestampText  = "?";
	    String highestRetrievedTimestampText = "?";
	    String highestRetrievedSequenceNotInFutureText   = "?";
	    String highestRetrievedTimestampNotInFutureText  = "?";
	    
	    if (tableUpdateDetails.getLowestRetrievedTimestamp() != null)
	    	lowestRetrievedTimestampText = dateFormat.format(tableUpdateDetails.getLowestRetrievedTimestamp());
	    if (tableUpdateDetails.getHighestRetrievedTimestamp() != null)
	    	highestRetrievedTimestampText = dateFormat.format(tableUpdateDetails.getHighestRetrievedTimestamp());
	    if (tableUpdateDetails.getHighestSequenceNotInFuture() != null)
	    	highestRetrievedSequenceNotInFutureText = tableUpdateDetails.getHighestSequenceNotInFuture().toString();
	    if (tableUpdateDetails.getHighestTimestampNotInFuture() != null)
	    	highestRetrievedTimestampNotInFutureText = dateFormat.format(tableUpdateDetails.getHighestTimestampNotInFuture());
	    
	    // For example, with no not-in-future sequence the text ends in "Seq/Time not in future:?/"
	    // followed by the formatted time.
	    detailsText = "Update:" + lowestRetrievedTimestampText    + "-" + highestRetrievedTimestampText
	                      + " Seq/Time not in future:" + highestRetrievedSequenceNotInFutureText + "/" + highestRetrievedTimestampNotInFutureText; 

	    return detailsText;
	
	}
	

}
