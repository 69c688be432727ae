package to_server;

import java.util.Date;

import to_common.TO_DataSource;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_Log;
import to_common.TO_Table;
import to_common.TO_TableRetrieveHandler;
import to_common.TO_TableUpdateDetails;
import to_common.TO_TableUpdateLog;
import to_common.TO_TableUpdateLogDAO;
import to_common.TO_TableUpdateLogDAOFactory;

import fenrora.TM_Job;
import fenrora.TM_Task;
import fenrora.TM_TaskLog;

/**
 * Task that reads one window of records from the table's external data source. On success it
 * leaves the data source connection open, because the update task reads the result set through it
 * and closes it. On failure this task closes it.
 */
public class TO_TableJobReadDS extends TM_Task
{
    // Private instance variables:
    private TO_Table table = null;
    private final TO_TaskTableUpdateLogger taskDetailsLogger;
    private TO_Log log;
    private TO_TableRetrieveHandler queryHandler = new TO_TableRetrieveHandler();
    private TO_TableUpdateDetails tableUpdateDetails = null;
    private TM_TaskLog taskLog;

    TO_TableJobReadDS(String _taskName, TO_Table _table, TO_TaskTableUpdateLogger _taskDetailsLogger, TO_Log _log)
    {
        super(_taskName);
        table = _table;
        taskDetailsLogger = _taskDetailsLogger;
        log = _log;
    }

    /**
     * The update task reads the connection and result set from this shared handler.
     */
    protected TO_TableRetrieveHandler  getResult()
    {
        return queryHandler;
    }

    /**
     * Null until readDataSource has computed the range.
     */
    protected TO_TableUpdateDetails getTaskTableUpdateDetails()
    {
        return tableUpdateDetails;
    }

    public void callMethod(TM_TaskLog _taskLog) throws Exception
    {
        taskLog = _taskLog;

        readDataSource(taskLog);
    }

    public void cancelMethod () throws Exception
    {
        // This has an effect only once the connection is open; cancelling earlier does nothing.
        if (queryHandler.dataSourceDAO != null)
            queryHandler.dataSourceDAO.cancel();
    }

    private void readDataSource(TM_TaskLog _taskLog) throws Exception
    {
        // Set the start time of the task and log task creation & start:
        _taskLog.setStart();
        // Task start is logged before connecting, so a connection failure updates a task that was
        // already recorded.
        taskDetailsLogger.insertUpdateTask(_taskLog, null);

        // Get the data source of the table:
        TO_DataSource ds = table.getDataSource();

        // Open connection to external data source:
        try
        {
            queryHandler.dataSourceDAO = TO_DataSourceDAOFactory.getDataSourceDAO(ds);
        }
        catch (Exception ex)
        {
            _taskLog.setStop(TM_Job.Status.FAILED, ex.getMessage());
            taskDetailsLogger.insertUpdateTask(_taskLog, null);
            throw new Exception("Failed to connect to the data source of table " +
                table.getTableName() + " using IP " + ds.getIP() + ". ", ex);
        }

        TO_TableUpdateLogDAO tableUpdateLogDAO = null;
        Long sessionStartSequence = null;
        Long sessionEndSequence = null;
        Date sessionStartTimestamp = null;

        try
        {
            // Open connection to internal dataStorage:
            tableUpdateLogDAO = TO_TableUpdateLogDAOFactory.getTaskTableUpdateLogDAO();

            // If this is the first task of a new session (meaning it depends on the
            // highest reached sequence of the previous session tasks):
            if (ds.getWindowStartSequence() == null)
            {
                // Get highest retrieved sequence:
                TO_TableUpdateLog prevTableUpdateLog = tableUpdateLogDAO.getHighestRetrievedSequence(_taskLog.jobName);

                // If there were past tasks that got executed before:
                if (prevTableUpdateLog != null)
                {
                    // Get the sequence and timestamp used by the last window:
                    Long highestRetrievedSequenceNotInFuture =
                        prevTableUpdateLog.tableUpdateDetails.getHighestSequenceNotInFuture();
                    Date highestRetrievedTimestampNotInFuture =
                        prevTableUpdateLog.tableUpdateDetails.getHighestTimestampNotInFuture();

                    // This runs only for the first task of a session. Setting the window start
                    // here means later tasks in the same session skip this lookup and continue
                    // from the stepped window.
                    ds.setWindowStartSequence(highestRetrievedSequenceNotInFuture);
                    // The start timestamp stays null unless a previous run was found.
                    sessionStartTimestamp = ds.calculateNextStartTimestamp(highestRetrievedTimestampNotInFuture);
                }
            }  // endif first task for session

            // Calculate the range of records that we are interested to retrieve:
            sessionStartSequence = ds.calculateNextStartSequence();
            sessionEndSequence = ds.calculateNextEndSequence(sessionStartSequence);

            // Prepare entry for "Update" table:
            tableUpdateDetails = new TO_TableUpdateDetails(table.getTableName(),
                    sessionStartSequence, sessionEndSequence, sessionStartTimestamp,
                    null, null, null, 0, null, null);

            TO_TableUpdateLog tableUpdateLog = new TO_TableUpdateLog(_taskLog, tableUpdateDetails);
            // The log record for the requested range is written and committed before reading, so
            // it exists even if the read fails or is cancelled.
            tableUpdateLogDAO.insertUpdateTask(tableUpdateLog);
            tableUpdateLogDAO.commit();

            // Read the data:
            queryHandler.dataSourceDAO.readExternalData(table, table.getDataSource(),
                sessionStartSequence, sessionEndSequence, sessionStartTimestamp, queryHandler);

            // Update details of the update table log record:
            tableUpdateDetails.setHighestRetrievedSequence(queryHandler.highestRetrievedSequence);

            tableUpdateDetails.setRetrievedRecordCount(queryHandler.retrievedRecordsCount);
            // This writes the same log record again, now with the highest sequence and the record
            // count actually retrieved.
            tableUpdateLogDAO.insertUpdateTask(tableUpdateLog);

            // Update the sequence timeline record for future task knowledge:
            ds.stepNextSequenceRange(sessionEndSequence);

            // This is reached only after the read succeeded, so the retrieved values are committed
            // only for completed reads.
            tableUpdateLogDAO.commit();
        }
        catch (Exception ex)
        {
            // Close the connection to the data source:
            queryHandler.dataSourceDAO.close();
            _taskLog.setStop(TM_Job.Status.FAILED, ex.getMessage());
            taskDetailsLogger.insertUpdateTask(_taskLog, null);
            log.add(ex);
            // The original exception is rethrown after the task is marked FAILED and logged.
            throw ex;
        }
        finally { if (tableUpdateLogDAO != null) tableUpdateLogDAO.close(); }

        // Log end of task:
        _taskLog.setStop(TM_Job.Status.COMPLETED, null);
        taskDetailsLogger.insertUpdateTask(_taskLog, null);
    }
}
