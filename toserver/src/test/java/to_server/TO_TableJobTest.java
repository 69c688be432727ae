/*
 * Integration tests that run table jobs end to end against a PostgreSQL repository, using an
 * embedded Apache FtpServer on a free port for the file sources. A single task manager and update
 * logger, created once for the class, run every job. Each test installs a uniquely named table
 * through the same steps the install buttons take, activates its job, polls the repository until
 * the loaded rows or task states appear, and in finally removes the job, the tables and the data
 * source. Polling allows up to 30 seconds, so the timed tests stamp their rows two minutes ahead
 * so that the first session picks them up.
 */
package to_server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.BeforeClass;
import org.junit.Test;

import to_common.TO_Column;
import to_common.TO_DAO_ApacheFTP_DataSource;
import to_common.TO_DataSource;
import to_common.TO_DataSourceDAO;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_DataSourceDAOFactory.DAOType;
import to_common.TO_DataSourceRDBMS;
import to_common.TO_DataSourceTextFile;
import to_common.TO_Log;
import to_common.TO_Static;
import to_common.TO_Table;
import to_common.TO_TableColumn;
import to_common.TO_TableDAO;
import to_common.TO_TableDAOFactory;
import to_common.TO_TableUpdateLog;
import to_common.TO_TableUpdateLogDAO;
import to_common.TO_TableUpdateLogDAOFactory;

import fenrora.TM_Job;
import fenrora.TM_TaskManager;

/**
 * Installs tables as the server's tabs do and lets their jobs load them, against the repository
 * that repository.sql creates (-Drepository.host points at its server).
 */
public class TO_TableJobTest
{
    /**
     * Host of both the repository and the test RDBMS source; it defaults to localhost.
     */
    static final String HOST = System.getProperty("repository.host", "localhost");
    static TO_Log log = new TO_Log(true);
    static TM_TaskManager taskManager;
    static TO_TaskTableUpdateLogger taskDetailsLogger;

    @BeforeClass
    public static void startScheduler()
    {
        // The repository location and schemas have to be set before any DAO factory is used, which
        // is why this runs in @BeforeClass.
        TO_Static.setPlatform(DAOType.POSTGRESQL);
        TO_Static.setDatabaseIP(HOST);
        TO_Static.setDatabasePort(5432);
        TO_Static.setDatabaseName("postgres");
        TO_Static.setCoreSchemaName("trafficobjects_core");
        TO_Static.setTablesSchemaName("trafficobjects_tables");
        TO_Static.setLog(log);
        taskManager = TM_TaskManager.create();
        taskDetailsLogger = new TO_TaskTableUpdateLogger(log);
        // The logger is registered as an observer of the task manager, so task events from every
        // test's jobs reach it.
        taskManager.addObserver(taskDetailsLogger);
    }

    private static TO_Column column(String _name, TO_Column.ColumnDataType _type, TO_Column.ColumnValueType _valueType, String _format)
    {
        // Every test column gets size 20.
        return new TO_Column(_name, _type, 20, _valueType, _format);
    }

    private static Vector<TO_Column> columns(TO_Column... _columns)
    {
        return new Vector<TO_Column>(Arrays.asList(_columns));
    }

    /** Runs a query with the given parameters and returns its rows as text, each row's values joined by "|". */
    private static List<String> query(String _sql, Object... _params) throws Exception
    {
        TO_TableDAO dao = TO_TableDAOFactory.getTableDAO();
        try {
            PreparedStatement st = dao.createPreparedStatement(_sql);
            // Parameters are bound in the order given, starting at index 1 as JDBC requires.
            for (int i = 0; i < _params.length; i++)
                st.setObject(i + 1, _params[i]);
            ResultSet rs = st.executeQuery();
            List<String> rows = new Vector<String>();
            while (rs.next()) {
                StringBuffer row = new StringBuffer();
                for (int col = 1; col <= rs.getMetaData().getColumnCount(); col++)
                    row.append(col > 1 ? "|" : "").append(rs.getString(col));
                rows.add(row.toString());
            }
            return rows;
        }
        finally {
            // The DAO is closed even when the query throws.
            dao.close();
        }
    }

    private static void execute(String _sql) throws Exception
    {
        TO_TableDAO dao = TO_TableDAOFactory.getTableDAO();
        dao.createPreparedStatement(_sql).executeUpdate();
        // Committed so that the job's own connections see the new table or rows.
        dao.commit();
        dao.close();
    }

    /** Waits up to 30 s for the query to return rows. */
    private static List<String> awaitRows(String _sql, Object... _params) throws Exception
    {
        List<String> rows = query(_sql, _params);
        // One first try plus up to 60 more, 500 ms apart: about 30 s in all. If still empty, the
        // empty list is returned and the caller's assertion fails on it.
        for (int i = 0; i < 60 && rows.isEmpty(); i++) {
            Thread.sleep(500);
            rows = query(_sql, _params);
        }
        return rows;
    }

    /** Waits until the first session has ended and the next one waits for its time. */
    private static void awaitNextSession(String _tableName) throws Exception
    {
        // The result is ignored, so if the row never appears this simply returns after the 30 s
        // wait.
        awaitRows("select task_id from trafficobjects_core.task_log where job_name = ? and session_id = 1 and status = ?", _tableName, TM_Job.Status.SCHEDULED.name());
    }

    /** Starts an FTP server whose user "loader", password "secret", has the given home folder. */
    private static FtpServer startFtpServer(File _home) throws Exception
    {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        // Port 0 lets the system pick a free port; port() reads back which one.
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("loader");
        user.setPassword("secret");
        user.setHomeDirectory(_home.getAbsolutePath());
        // Write permission lets the job delete or rename files after processing them.
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }

    private static int port(FtpServer _server)
    {
        // Only DefaultFtpServer exposes its listeners, hence the cast.
        return ((DefaultFtpServer) _server).getListener("default").getPort();
    }

    /** The steps of the install buttons: table, data source, global list, job. */
    private static TO_Table install(String _name, TO_DataSource _dataSource, Vector<TO_Column> _columns, String _timeColumn) throws Exception
    {
        TO_TableDAO tableDAO = TO_TableDAOFactory.getTableDAO();
        TO_DataSourceDAO dataSourceDAO = TO_DataSourceDAOFactory.getDataSourceDAO();
        // Every test table uses the 'TZID:UTC' time zone, a 1-minute update interval and status
        // STOP, so nothing runs until activateJob.
        TO_Table table = tableDAO.createTable(_name, _dataSource, _columns, _timeColumn, "TZID:UTC", 1, TO_Table.Status.STOP, 7);
        if (_dataSource instanceof TO_DataSourceTextFile) {
            Vector<TO_TableColumn> fileColumns = new Vector<TO_TableColumn>();
            // Only file sources get the temporary table, built from the table's columns without
            // the record count.
            for (TO_TableColumn column : table.getColumns())
                if (!column.getName().equals(TO_DataSource.TO_RECORD_COUNT))
                    fileColumns.add(column);
            tableDAO.createPhysicalTable(new TO_Table(_name, _dataSource, fileColumns, _timeColumn, "TZID:UTC", 1, TO_Table.Status.STOP, 7), "_TMP", null);
        }
        dataSourceDAO.insertUpdateDataSource(_name, _dataSource);
        TO_Table.addTable(table, TO_Table.getGlobalTables());
        // The job is created before the commits here, whereas the tab creates it after them.
        TO_TableJob.createTableJob(table, taskManager, taskDetailsLogger, log);
        tableDAO.commit();
        dataSourceDAO.commit();
        tableDAO.close();
        dataSourceDAO.close();
        return table;
    }

    /** The steps of the Delete button. */
    private static void delete(TO_Table _table) throws Exception
    {
        // The job goes first, then the repository rows are deleted and committed, and only then is
        // the table dropped from the global list.
        taskManager.deleteJob(_table);
        TO_TableDAO tableDAO = TO_TableDAOFactory.getTableDAO();
        TO_DataSourceDAO dataSourceDAO = TO_DataSourceDAOFactory.getDataSourceDAO();
        tableDAO.deleteTable(_table);
        dataSourceDAO.deleteDataSource(_table.getTableName(), _table.getDataSource());
        tableDAO.commit();
        dataSourceDAO.commit();
        tableDAO.close();
        dataSourceDAO.close();
        TO_Table.removeTable(_table, TO_Table.getGlobalTables());
    }

    private static List<String> tasksOf(String _tableName, TM_Job.Status _status) throws Exception
    {
        TO_TableUpdateLogDAO dao = TO_TableUpdateLogDAOFactory.getTaskTableUpdateLogDAO();
        List<String> tasks = new Vector<String>();
        for (TO_TableUpdateLog task : dao.getTasksOrderByTime(_status, TO_TableUpdateLog.Order.JOB))
            if (task.taskLog.jobName.equals(_tableName))
                tasks.add(task.taskLog.taskName + " " + task.taskLog.status);
        dao.close();
        return tasks;
    }

    @Test
    public void databaseTableIsLoadedByMinuteIntoItsDayPartitionUntilStopped() throws Exception
    {
        // The millisecond suffix keeps table and source names unique across runs.
        String name = "load_" + System.currentTimeMillis();
        String source = "src_" + System.currentTimeMillis();
        execute("create table trafficobjects_tables." + source + " (ts timestamptz, site varchar(20), calls integer, secs double precision)");
        // Rows two minutes ahead, so the first session (from the current minute on) reads them.
        execute("insert into trafficobjects_tables." + source + " select date_trunc('minute', now()) + interval '2 minutes' + s * interval '10 seconds', site, calls, calls * 1.5"
              + " from (values (0, 'north', 3), (1, 'north', 4), (2, 'south', 5)) v(s, site, calls)");
        // The source is read by its 'ts' column with 60 s granularity, so all rows of one minute
        // fold into one.
        TO_DataSourceRDBMS dataSource = new TO_DataSourceRDBMS(DAOType.POSTGRESQL, HOST, 5432, "to", "to", TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 0L, 60,
                                                               "postgres", "trafficobjects_tables", source, "ts");
        Vector<TO_Column> columns = columns(column("ts", TO_Column.ColumnDataType.TIMESTAMPTZ, TO_Column.ColumnValueType.DIMENSION, null),
                                            column("site", TO_Column.ColumnDataType.VARCHAR, TO_Column.ColumnValueType.DIMENSION, null),
                                            column("calls", TO_Column.ColumnDataType.INTEGER, TO_Column.ColumnValueType.MEASURE, null),
                                            column("secs", TO_Column.ColumnDataType.DOUBLE, TO_Column.ColumnValueType.MEASURE, null),
                                            column(TO_DataSource.TO_RECORD_COUNT, TO_Column.ColumnDataType.INTEGER, TO_Column.ColumnValueType.MEASURE, null));
        TO_Table table = install(name, dataSource, columns, "ts");
        try {
            // The installed table starts stopped; activation schedules its first session.
            taskManager.activateJob(table);

            // The rows' day, taken from now plus 120000 ms and formatted in the default time zone,
            // names the day partition '<name>_yyyyMMdd'.
            String partition = name + "_" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() + 120000));
            String loaded = "select site, calls, secs, to_record_count, ts = date_trunc('minute', ts) from trafficobjects_tables.";
            // All three rows fall within one minute: north's 3+4 calls and 4.5+6 secs give 7 and
            // 10.5 from 2 records, and south gives 5 and 7.5 from 1. The last field checks that ts
            // was cut to the minute.
            assertEquals(List.of("north|7|10.5|2|t", "south|5|7.5|1|t"), awaitRows(loaded + name + " order by site"));
            // The same two rows are reachable through the day partition.
            assertEquals(2, query(loaded + partition).size());
            awaitNextSession(name);
            // The distinct site values are recorded as the table's list of values.
            assertEquals(List.of("north", "south"), query("select value from trafficobjects_core.table_column_lov where table_name = ? order by value", name));
            assertEquals(List.of("2"), awaitRows("select distinct retrieved_records_count from trafficobjects_core.table_update_log where table_name = ? and retrieved_records_count > 0", name));
            List<String> completed = tasksOf(name, TM_Job.Status.COMPLETED);
            // Job, read and update tasks all completed, and no task failed.
            assertTrue(completed.containsAll(List.of("Job COMPLETED", "Read Data Source COMPLETED", "Update Table COMPLETED")));
            assertTrue(tasksOf(name, TM_Job.Status.FAILED).isEmpty());

            // Status STOP: the next session, waiting for its time, is cancelled.
            taskManager.deactivateJob(table);
            assertFalse(awaitRows("select task_id from trafficobjects_core.task_log where job_name = ? and status = ?", name, TM_Job.Status.CANCELLED.name()).isEmpty());
        }
        finally {
            // Cleanup runs even after a failed assertion. The source table is dropped only after
            // the loaded table is deleted.
            delete(table);
            execute("drop table trafficobjects_tables." + source);
        }
        // Deleting removed the table and every partition whose name starts with it, its task log
        // rows and its global registration.
        assertTrue(query("select tablename from pg_tables where schemaname = 'trafficobjects_tables' and tablename like ?", name + "%").isEmpty());
        assertTrue(query("select task_id from trafficobjects_core.task_log where job_name = ?", name).isEmpty());
        assertNull(TO_Table.getTable(name));
    }

    @Test
    public void textFilesAreFetchedFromFtpLoadedThroughTheTemporaryTableAndDeleted() throws Exception
    {
        File home = Files.createTempDirectory("ftp").toFile();
        File folder = new File(home, "in");
        folder.mkdir();
        // rowTime is the start of the minute after next: at 10:00:30 it is 10:02:00. The three
        // rows lie at +0, +5 and +9 s, all inside that minute.
        long rowTime = (System.currentTimeMillis() / 60000 + 2) * 60000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        File file = new File(folder, "calls_1.csv");
        FileWriter writer = new FileWriter(file);
        // The first north value is quoted, so it must lose its quotes to aggregate with the
        // unquoted north rows.
        writer.write("time,site,calls,secs\n" + format.format(rowTime) + ",\"north\",3,30.5\n" + format.format(rowTime + 5000) + ",north,2,10\n"
                   + format.format(rowTime + 9000) + ",south,1,1\n");
        writer.close();
        // Stamped ahead, so the file is not older than the first session's start.
        file.setLastModified(rowTime);
        // A file the name pattern does not match, which the job has to leave in place.
        new File(folder, "other.txt").createNewFile();

        FtpServer server = startFtpServer(home);

        String name = "file_" + System.currentTimeMillis();
        TO_DataSourceTextFile dataSource = new TO_DataSourceTextFile(DAOType.TEXTFILE, "localhost", port(server), "loader", "secret", TO_DataSource.SequenceFormat.TIMESTAMP,
            3600000L, 0L, 60, "calls_.*\\.csv", "/in/", TO_DataSourceTextFile.ParserType.TABULAR, "[,\\r\\n]", "\"", 2, 1,
            TO_DataSourceTextFile.FileActionAfterProcessed.DELETE, null);
        // As the tab reads the columns: newest file, its header, and the connection still answers.
        TO_DAO_ApacheFTP_DataSource ftpDAO = new TO_DAO_ApacheFTP_DataSource("localhost", port(server), "loader", "secret");
        // Only calls_1.csv matches the pattern, so it is the newest match.
        assertEquals("calls_1.csv", ftpDAO.getNewestFileDescriptor("/in/", dataSource.getFileName()).getName());
        assertEquals("[time, site, calls, secs]", ftpDAO.getTableColumns("/in/calls_1.csv", dataSource).toString());
        assertEquals("calls_1.csv", ftpDAO.getNewestFileDescriptor("/in/", dataSource.getFileName()).getName());
        ftpDAO.close();
        // The time column gets its parse format, which matches how the file's times were written
        // in UTC.
        Vector<TO_Column> columns = columns(column("time", TO_Column.ColumnDataType.TIMESTAMPTZ, TO_Column.ColumnValueType.DIMENSION, "yyyy-MM-dd HH:mm:ss"),
                                            column("site", TO_Column.ColumnDataType.VARCHAR, TO_Column.ColumnValueType.DIMENSION, null),
                                            column("calls", TO_Column.ColumnDataType.INTEGER, TO_Column.ColumnValueType.MEASURE, null),
                                            column("secs", TO_Column.ColumnDataType.DOUBLE, TO_Column.ColumnValueType.MEASURE, null),
                                            column(TO_DataSource.TO_RECORD_COUNT, TO_Column.ColumnDataType.INTEGER, TO_Column.ColumnValueType.MEASURE, null));
        TO_Table table = install(name, dataSource, columns, "time");
        try {
            taskManager.activateJob(table);

            // The partition is named from rowTime's day in the default time zone.
            String partition = name + "_" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date(rowTime));
            String loaded = "select site, calls, secs, to_record_count from trafficobjects_tables.";
            // north: 3+2 calls and 30.5+10 secs from 2 records; south: 1 call, 1 sec, 1 record.
            assertEquals(List.of("north|5|40.5|2", "south|1|1|1"), awaitRows(loaded + name + " order by site"));
            assertEquals(2, query(loaded + partition).size());
            awaitNextSession(name);
            // The temporary table still holds the three file rows, unaggregated.
            assertEquals(3, query("select * from trafficobjects_tables." + name + "_TMP").size());
            // DELETE removed the processed file, while the file that does not match the pattern is
            // still there.
            assertFalse(file.exists());
            assertTrue(new File(folder, "other.txt").exists());
        }
        finally {
            delete(table);
            server.stop();
        }
    }

    @Test
    public void postgresqlLogIsLoadedFromItsFirstLineAndRenamed() throws Exception
    {
        File home = Files.createTempDirectory("ftp").toFile();
        long rowTime = (System.currentTimeMillis() / 60000 + 2) * 60000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        File file = new File(home, "pg_1.log");
        FileWriter writer = new FileWriter(file);
        // Two log lines five seconds apart in the same minute, with different statements, so they
        // do not merge.
        writer.write(format.format(rowTime) + " LOG:  duration: 12.345 ms  statement: select 1\n"
                   + format.format(rowTime + 5000) + " LOG:  duration: 30.1 ms  statement: select 2\n");
        writer.close();
        file.setLastModified(rowTime);
        FtpServer server = startFtpServer(home);

        String name = "pglog_" + System.currentTimeMillis();
        TO_DataSourceTextFile dataSource = new TO_DataSourceTextFile(DAOType.TEXTFILE, "localhost", port(server), "loader", "secret", TO_DataSource.SequenceFormat.TIMESTAMP,
            3600000L, 0L, 60, "pg_.*\\.log", "/", TO_DataSourceTextFile.ParserType.POSTGRESQL_LOG, "[,\\r\\n]", "\"", 1, 0,
            TO_DataSourceTextFile.FileActionAfterProcessed.ADD_EXTENSION, ".done");
        TO_DAO_ApacheFTP_DataSource ftpDAO = new TO_DAO_ApacheFTP_DataSource("localhost", port(server), "loader", "secret");
        // The columns come from the parser, and the record count is then appended as the tab
        // appends it.
        Vector<TO_Column> columns = ftpDAO.getTableColumns("/pg_1.log", dataSource);
        ftpDAO.close();
        columns.add(column(TO_DataSource.TO_RECORD_COUNT, TO_Column.ColumnDataType.INTEGER, TO_Column.ColumnValueType.MEASURE, null));
        // 'Timestamp' is one of the columns the log parser yields.
        TO_Table table = install(name, dataSource, columns, "Timestamp");
        try {
            taskManager.activateJob(table);

            // Durations of 12.345 and 30.1 ms are stored as 12 and 30, and each statement row
            // counts one record.
            assertEquals(List.of("12|select 1|1", "30|select 2|1"),
                         awaitRows("select duration, statement, to_record_count from trafficobjects_tables." + name + " order by statement"));
            awaitNextSession(name);
            // ADD_EXTENSION renamed the processed file by appending '.done' to its name.
            assertTrue(new File(home, "pg_1.log.done").exists());
        }
        finally {
            delete(table);
            server.stop();
        }
    }

    @Test
    public void unreachableSourceFailsTheReadTaskWithItsMessage() throws Exception
    {
        String name = "fail_" + System.currentTimeMillis();
        // The wrong password makes the source unreachable, so the table name 'none' is never
        // looked up.
        TO_DataSourceRDBMS dataSource = new TO_DataSourceRDBMS(DAOType.POSTGRESQL, HOST, 5432, "to", "wrong", TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 0L, 60,
                                                               "postgres", "trafficobjects_tables", "none", "ts");
        Vector<TO_Column> columns = columns(column("ts", TO_Column.ColumnDataType.TIMESTAMPTZ, TO_Column.ColumnValueType.DIMENSION, null),
                                            column("calls", TO_Column.ColumnDataType.INTEGER, TO_Column.ColumnValueType.MEASURE, null),
                                            column(TO_DataSource.TO_RECORD_COUNT, TO_Column.ColumnDataType.INTEGER, TO_Column.ColumnValueType.MEASURE, null));
        TO_Table table = install(name, dataSource, columns, "ts");
        try {
            taskManager.activateJob(table);
            // The job as a whole ends FAILED.
            assertEquals(List.of("Job"), awaitRows("select task_name from trafficobjects_core.task_log where job_name = ? and status = ? and task_name = 'Job'",
                                                   name, TM_Job.Status.FAILED.name()));
            List<String> failed = query("select task_name, status_message from trafficobjects_core.task_log where job_name = ? and status = ? and task_name <> 'Job'",
                                        name, TM_Job.Status.FAILED.name());
            // Exactly one task besides the job fails: the read task, whose message carries the
            // database's authentication error.
            assertEquals(1, failed.size());
            assertTrue(failed.get(0), failed.get(0).startsWith(TO_Static.TASKNAME_READ_DATA_SOURCE + "|") && failed.get(0).contains("password authentication failed"));
            // Because reading failed, no update task was logged at all.
            assertTrue(query("select task_id from trafficobjects_core.task_log where job_name = ? and task_name = ?", name, TO_Static.TASKNAME_UPDATE_TABLE).isEmpty());
        }
        finally {
            delete(table);
        }
    }
}
