package fenrora;

import java.util.Date;

import fenrora.TM_Job.Status;

/**
 * Contains logging information related to TM_Task representing its status, creation, execution duration, etc..
 *
 */
public class TM_TaskLog
{
	/**
	 * Public fields are written directly by executors and tasks; -1 and null mean not yet set.
	 */
	public long 		taskId = -1;
	public String 		taskName = null;
	public long			jobId = -1;
	public String		jobName = null;
	public long			sessionId = -1;
	public Date 		scheduledTime = null;
	public Date 		startTime = null;
	public long 		durationSecs = 0;
	public Status 		status = Status.NOT_INITLAIZED;
	private String		statusMessage = null; 
	
	public TM_TaskLog(long 		_taskId,
					  String 	_taskName,
					  long 		_jobId,
					  String 	_jobName,
					  long 		_sessionId,
					  Date 		_scheduledTime,
					  Date 		_startTime,
					  long 		_durationSecs,
					  Status 	_status,
					  String 	_statusMessage)
	{
		taskId = _taskId;
		taskName = _taskName;
		jobId = _jobId;
		jobName = _jobName;
		sessionId = _sessionId;
		scheduledTime = _scheduledTime;
		startTime = _startTime;
		durationSecs = _durationSecs;
		status = _status;
		statusMessage = _statusMessage;
	}
	
	/**
	 * Set start time to now and status to running
	 */
	public void setStart()
	{
		startTime = new Date();
		status = Status.RUNNING;
	}
	
	/**
	 * Compute the duration since start, set the final status and append the status message
	 * @param _status
	 * @param _statusMessage
	 */
	public void setStop(Status _status, String _statusMessage)
	{
		Date now = new Date();
		//duration stays zero if never started
		if (startTime != null)
		{
			// Integer division truncates to whole seconds, e.g. 2999 ms gives 2.
			durationSecs = (now.getTime()-startTime.getTime())/1000;			
		}
		else
		{
			durationSecs = 0;
		}
		//just in case update status
		status = _status;
		// Appends rather than replaces, so a note given at scheduling stays in front of a later
		// message.
		setStatusMessage(_statusMessage);
	}
	
	/**
	 * Append a message to the current status message
	 * @param _statusMessage
	 */
	public void setStatusMessage(String _statusMessage)
	{
		StringBuffer currentStatusMessage = new StringBuffer(statusMessage==null?"":statusMessage);
		StringBuffer newStatusMessage = new StringBuffer(_statusMessage==null?"":_statusMessage);
		currentStatusMessage.append(newStatusMessage);
		// Empty input leaves a null message null instead of turning it into an empty string.
		if (currentStatusMessage.length()>0)
		{
			statusMessage = currentStatusMessage.toString();
		}
	}
	
	/**
	 * Get string containing by concatenating all status messages
	 * @return string with status info
	 */
	public String getStatusMessage()
	{
		return statusMessage;
	}
}
