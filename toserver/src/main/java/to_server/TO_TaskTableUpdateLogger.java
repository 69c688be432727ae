/*
 * Writes task log records to the update-log store and notifies its own observers after each
 * committed write. As an Observer it receives TM_TaskLog arguments and stores them without table
 * update details, recording failures in the log instead of throwing. On construction it first
 * marks tasks left from earlier sessions as cancelled.
 */
package to_server;

import java.util.Observable;
import java.util.Observer;

import to_common.TO_Log;
import to_common.TO_TableUpdateDetails;
import to_common.TO_TableUpdateLog;
import to_common.TO_TableUpdateLogDAO;
import to_common.TO_TableUpdateLogDAOFactory;

import fenrora.TM_TaskLog;

public class TO_TaskTableUpdateLogger extends Observable implements Observer
{
    TO_Log log;

    public TO_TaskTableUpdateLogger(TO_Log _log)
    {
        log = _log;

        // On startup, mark tasks left over from previous sessions as cancelled:
        TO_TableUpdateLogDAO taskDAO = null;
        try
        {
            taskDAO = TO_TableUpdateLogDAOFactory.getTaskTableUpdateLogDAO();
            taskDAO.setPastTasksToCancel();
            taskDAO.commit();
        }
        catch (Exception ex) { log.add(ex); }
        finally { if (taskDAO != null) taskDAO.close(); }
    }

    @Override
    public void update(Observable o, Object _arg)
    {
        // The argument must be a TM_TaskLog; this cast sits outside the try.
        TM_TaskLog taskLog = (TM_TaskLog)_arg;
        try { insertUpdateTask(taskLog, null); }
        catch (Exception ex)
        {
            // Logging failures are recorded but not propagated:
            log.add(ex);
        }
    }

    private void internalNotifyObservers()
    {
        // Observable sends nothing unless setChanged is called first.
        setChanged();
        notifyObservers();
    }

    public void insertUpdateTask (TM_TaskLog _taskLog, TO_TableUpdateDetails _tableUpdateDetails)
            throws Exception
    {
        // Instantiate DAO object that will access the data storage:
        TO_TableUpdateLogDAO tableUpdateLogDAO = TO_TableUpdateLogDAOFactory.getTaskTableUpdateLogDAO();

        TO_TableUpdateLog tableUpdateLog = new TO_TableUpdateLog(_taskLog, _tableUpdateDetails);
        try
        {
            tableUpdateLogDAO.insertUpdateTask(tableUpdateLog);
            tableUpdateLogDAO.commit();
        }
        finally { tableUpdateLogDAO.close(); }

        // Reached only after a successful commit; a failed insert or commit propagates without
        // notifying.
        this.internalNotifyObservers();
    }
}
