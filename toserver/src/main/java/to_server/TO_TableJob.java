package to_server;

import to_common.TO_Log;
import to_common.TO_Static;
import to_common.TO_Table;

import fenrora.TM_OpThread;
import fenrora.TM_TaskManager;

/**
 * Builds the scheduler job that loads one table: a read task on its data source, then an update
 * task that writes what the read task returned.
 */
public class TO_TableJob
{
    private TO_TableJob()
    {
    }

    /**
     * Registers the job under the table's name, associated to the table object, running every
     * update interval. The job is not activated here. Failures go to the log.
     */
    public static void createTableJob(TO_Table _table, TM_TaskManager _taskManager,
                                      TO_TaskTableUpdateLogger _taskDetailsLogger, TO_Log _log)
    {
        TO_TableJobReadDS readTask = new TO_TableJobReadDS(TO_Static.TASKNAME_READ_DATA_SOURCE, _table, _taskDetailsLogger, _log);
        TO_TableJobUpdateTable updateTask = new TO_TableJobUpdateTable(TO_Static.TASKNAME_UPDATE_TABLE, _table, _taskDetailsLogger, _log);
        updateTask.setDataProviderTask(readTask);

        TM_OpThread thread = new TM_OpThread();
        thread.addTask(readTask);
        thread.addTask(updateTask);

        try
        {
            _taskManager.createJob(_table.getTableName(), thread, _table.getUpdateIntervalMins() * 60L, _table);
        }
        catch (Exception ex)
        {
            _log.add(ex);
        }
    }
}
