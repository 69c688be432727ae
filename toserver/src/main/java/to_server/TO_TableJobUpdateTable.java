package to_server;

import to_common.TO_Log;
import to_common.TO_Table;
import to_common.TO_TableDAO;
import to_common.TO_TableDAOFactory;
import to_common.TO_TableRetrieveHandler;
import to_common.TO_TableUpdateDetails;
import to_common.TO_TableUpdateInfo;

import fenrora.TM_Job;
import fenrora.TM_Task;
import fenrora.TM_TaskLog;

/**
 * Task that writes the rows read by its data provider into the internal table, then refreshes the
 * LOV and purges the table.
 */
public class TO_TableJobUpdateTable extends TM_Task
{
    // Private instance variables:
    private TO_Table table = null;
    private final TO_TaskTableUpdateLogger taskDetailsLogger;
    private TO_Log log;
    TO_TableDAO targetTableDAO = null;
    TO_TableJobReadDS dataProvider;

    TO_TableJobUpdateTable(String _taskName, TO_Table _table, TO_TaskTableUpdateLogger _taskDetailsLogger, TO_Log _log)
    {
        super(_taskName);
        table = _table;
        taskDetailsLogger = _taskDetailsLogger;
        log = _log;
    }

    public void callMethod (TM_TaskLog _taskLog) throws Exception
    {
        // The data provider must be a TO_TableJobReadDS; any other type throws ClassCastException.
        dataProvider = (TO_TableJobReadDS)getDataProviderTask();
        TO_TableRetrieveHandler queryResult = dataProvider.getResult();

        TO_TableUpdateDetails taskTableUpdateDetails = dataProvider.getTaskTableUpdateDetails();

        updateTable (queryResult, _taskLog, taskTableUpdateDetails);
    }

    public void cancelMethod () throws Exception
    {
        if (targetTableDAO != null)
            targetTableDAO.cancel();
    }

    protected void updateTable (TO_TableRetrieveHandler _queryResult,
                                TM_TaskLog _taskLog, TO_TableUpdateDetails _taskTableUpdateDetails)
        throws Exception
    {
        _taskLog.setStart();
        taskDetailsLogger.insertUpdateTask(_taskLog, null);

        try
        {
            // Prepare for update of internal target table:
            targetTableDAO = TO_TableDAOFactory.getTableDAO();

            // Update the table:
            TO_TableUpdateInfo tableUpdateInfo = targetTableDAO.updateData(table, _queryResult.resultSet);
            // Each step commits separately, so earlier steps are kept if a later one fails.
            targetTableDAO.commit();

            // Update timestamps and sequence related to task:
            _taskTableUpdateDetails.setLowestRetrievedTimestamp(tableUpdateInfo.timeRange.startTime);
            _taskTableUpdateDetails.setHighestRetrievedTimestamp(tableUpdateInfo.timeRange.endTime);
            // These values are what the next session's read task uses to seed its window start.
            _taskTableUpdateDetails.setHighestSequenceNotInFuture(tableUpdateInfo.highestSequenceNotInFuture);
            _taskTableUpdateDetails.setHighestTimestampNotInFuture(tableUpdateInfo.highestTimestampNotInFuture);

            // Update the LOV table with changes made to the table:
            targetTableDAO.updateLOV(table);
            targetTableDAO.commit();

            // Purge the table:
            targetTableDAO.purgeTable(table);
            targetTableDAO.commit();
        }
        finally
        {
            // This closes the source connection the read task left open, whether the update
            // succeeds or fails, even when the internal connection cannot be opened. On failure
            // the exception propagates without a FAILED status being logged here.
            _queryResult.dataSourceDAO.close();
            if (targetTableDAO != null)
                targetTableDAO.close();
        }
        _taskLog.setStop(TM_Job.Status.COMPLETED, null);
        // Update details are persisted only when every step succeeded.
        taskDetailsLogger.insertUpdateTask(_taskLog, _taskTableUpdateDetails);
    }
}
