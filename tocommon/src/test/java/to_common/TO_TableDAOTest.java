/*
 * Integration tests for the table and data source DAOs against a live PostgreSQL repository, plus
 * a few in-memory checks. Each database test builds its objects under a name that ends in the
 * current time in milliseconds, so runs do not collide with each other. It creates what it needs
 * through the DAOs or raw SQL, asserts on what is read back, and removes everything in a finally
 * block. The static settings from useRepository are applied once before all tests. The helpers
 * table, column and rows keep the tests short.
 */
package to_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import to_common.TO_DataSourceDAOFactory.DAOType;

import fenrora.TM_Job;
import fenrora.TM_TaskLog;

/**
 * Runs against the repository that repository.sql creates; -Drepository.host points at its server.
 */
public class TO_TableDAOTest
{
	/**
	 * Defaults to localhost when the repository.host system property is not given.
	 */
	static final String HOST = System.getProperty("repository.host", "localhost");

	/**
	 * Runs once before any test and sets the repository platform, address, port, database name and
	 * the two schema names on TO_Static.
	 */
	@BeforeClass
	public static void useRepository()
	{
		TO_Static.setPlatform(DAOType.POSTGRESQL);
		TO_Static.setDatabaseIP(HOST);
		TO_Static.setDatabasePort(5432);
		TO_Static.setDatabaseName("postgres");
		TO_Static.setCoreSchemaName("trafficobjects_core");
		TO_Static.setTablesSchemaName("trafficobjects_tables");
	}

	@Test
	public void installedTableIsReadBackWithItsColumnsAndDataSource() throws Exception
	{
		// The millisecond suffix keeps the source table and the installed table unique per run.
		String name = "calls_" + System.currentTimeMillis();
		TO_TableDAO dao = TO_TableDAOFactory.getTableDAO();
		// The source table lives in the tables schema; the data source built below points back at
		// it.
		dao.createPreparedStatement("create table trafficobjects_tables." + name + "_src (ts timestamptz, site varchar(20), calls integer, secs double precision)").executeUpdate();
		dao.commit();
		// Uses a TIMESTAMP sequence on column ts, a range length of 3600000, an offset of 0 and a
		// granularity of 60 seconds, which is read back at the end.
		TO_DataSourceRDBMS ds = new TO_DataSourceRDBMS(DAOType.POSTGRESQL, HOST, 5432, "to", "to", TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 0L, 60,
				"postgres", "trafficobjects_tables", name + "_src", "ts");
		TO_DataSourceDAO dsDAO = TO_DataSourceDAOFactory.getDataSourceDAO();
		TO_Table table = null;
		try
		{
			// A DAO bound to the data source reads the source's own columns; it is closed before
			// the repository DAO goes on.
			TO_TableDAO sourceDAO = TO_TableDAOFactory.getTableDAO(ds);
			Vector<TO_Column> columns = sourceDAO.getDataSourceColumns(ds);
			sourceDAO.close();
			// The record count measure is appended because it is not a column of the source table.
			columns.add(new TO_Column(TO_DataSource.TO_RECORD_COUNT, TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE, null));
			table = dao.createTable(name, ds, columns, "ts", "TZID:UTC", 3, TO_Table.Status.STOP, 7);
			dsDAO.insertUpdateDataSource(name, ds);
			// Both DAOs hold their own transaction, so each must commit before a fresh reader can
			// see the rows.
			dao.commit();
			dsDAO.commit();

			// A new DAO reads the repository, so the check does not depend on objects the writing
			// DAO still holds.
			TO_TableDAO reader = TO_TableDAOFactory.getTableDAO();
			TO_Table read = TO_Table.getTableByName(name, reader.getTables());
			reader.close();
			assertNotNull(read);
			assertEquals("ts,site,calls,secs," + TO_DataSource.TO_RECORD_COUNT, read.getColumnsCSV());
			// Only ts and site come back as dimensions; the integer and double columns are
			// measures.
			assertEquals("ts,site", read.getDimensionsCSV());
			assertEquals(TO_Column.ColumnDataType.DOUBLE, read.getColumn("secs").getColumnDataType());
			// The stored "TZID:UTC" text is read back as a time zone with ID UTC.
			assertEquals("UTC", read.getTimezone().getID());
			assertEquals(TO_Table.Status.STOP, read.getStatus());
			TO_DataSourceRDBMS readDS = (TO_DataSourceRDBMS) read.getDataSource();
			assertEquals(name + "_src", readDS.getDatabaseTableName());
			assertEquals("ts", readDS.getSequenceColumnName());
			assertEquals(TO_DataSource.SequenceFormat.TIMESTAMP, readDS.getSequenceFormat());
			assertEquals(60, readDS.getTimeGranularitySecs());
		}
		finally
		{
			// table stays null when createTable threw, so deleteTable runs only for a table that
			// was made; the data source and source table are removed in every case.
			if (table != null)
				dao.deleteTable(table);
			dsDAO.deleteDataSource(name, ds);
			dao.createPreparedStatement("drop table trafficobjects_tables." + name + "_src").executeUpdate();
			dao.commit();
			dsDAO.commit();
			dao.close();
			dsDAO.close();
		}
	}

	@Test
	public void loadWindowStartsAtTheWindowStartAndIsClearedWhenItsEndIsReached() throws Exception
	{
		// An offset of 120000 is passed here, so the first range starts two minutes in the past.
		TO_DataSourceRDBMS ds = new TO_DataSourceRDBMS(DAOType.POSTGRESQL, HOST, 5432, "to", "to", TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 120000L, 60,
				"postgres", "s", "t", "ts");
		long before = System.currentTimeMillis();
		// With no window set, the start is now minus the offset, rounded down to a whole minute.
		// For example, if before is 1000000 ms past a minute boundary, start is two minutes
		// earlier than that boundary plus one minute, within the asserted 60000 ms band.
		Long start = ds.calculateNextStartSequence();
		assertEquals(0, start % 60000);
		assertTrue(start <= before - 120000 && start > before - 180000);
		// The end is the start plus the range length of 3600000.
		assertEquals(start + 3600000L, (long) ds.calculateNextEndSequence(start));

		// 1700000040000 divides by 60000 exactly, so the window start is already on a minute.
		long windowStart = 1700000040000L;
		ds.setWindowStartSequence(windowStart);
		// The window is 5400000 long, which is one and a half ranges, so it takes two steps to
		// finish.
		ds.setWindowEndSequence(windowStart + 5400000L);
		// Once a window is set, it overrides the clock-based start.
		assertEquals(windowStart, (long) ds.calculateNextStartSequence());
		Long end = ds.calculateNextEndSequence(windowStart);
		assertEquals(windowStart + 3600000L, (long) end);
		// Stepping to an end that is inside the window moves the window start to that end.
		ds.stepNextSequenceRange(end);
		assertEquals(end, ds.getWindowStartSequence());
		// The second range would end at the window start plus 7200000, past the window end, so it
		// is cut at the window end.
		assertEquals(windowStart + 5400000L, (long) ds.calculateNextEndSequence(end));
		// Reaching the window end clears both window bounds.
		ds.stepNextSequenceRange(windowStart + 5400000L);
		assertNull(ds.getWindowStartSequence());
		assertNull(ds.getWindowEndSequence());

		// A NUMBER sequence starts at its default, and a date sequence keeps the digits of its suffix.
		TO_DataSourceRDBMS numbers = new TO_DataSourceRDBMS(DAOType.POSTGRESQL, HOST, 5432, "to", "to", TO_DataSource.SequenceFormat.NUMBER, 100L, 0L, 60,
				"postgres", "s", "t", "seq");
		// A NUMBER sequence with no window starts at the default of 10000.
		assertEquals(10000L, (long) numbers.calculateNextStartSequence());
		TO_DataSourceRDBMS days = new TO_DataSourceRDBMS(DAOType.POSTGRESQL, HOST, 5432, "to", "to", TO_DataSource.SequenceFormat.YYYYMMDD, 86400000L, 0L, 60,
				"postgres", "s", "t", "seq");
		days.setWindowStartSequence(20240101005L);
		days.setWindowEndSequence(20240110000L);
		// The window start 20240101005 begins at 20240101000; its last three digits are reset to
		// 000.
		assertEquals(20240101000L, (long) days.calculateNextStartSequence());
		// For a range of 86400000 the end is one day later, with 999 as the last three digits.
		assertEquals(20240102999L, (long) days.calculateNextEndSequence(20240101005L));
	}

	/**
	 * Builds a table only in memory with a null time zone, the value 1, status STOP and 7; none of
	 * the in-memory tests touch the database.
	 */
	private static TO_Table table(String _name, TO_DataSource _dataSource, String _timeColumn, TO_Column... _columns)
	{
		Vector<TO_TableColumn> columns = new Vector<TO_TableColumn>();
		for (TO_Column column : _columns)
			columns.add(new TO_TableColumn(column));
		return new TO_Table(_name, _dataSource, columns, _timeColumn, null, 1, TO_Table.Status.STOP, 7);
	}

	private static TO_Column column(String _name, TO_Column.ColumnDataType _type, int _size, TO_Column.ColumnValueType _valueType)
	{
		return new TO_Column(_name, _type, _size, _valueType, null);
	}

	/**
	 * Binds the parameters in order from index 1 and returns column 1 of each row as a string.
	 * Closing the statement also closes its result set.
	 */
	private static List<String> rows(TO_TableDAO _dao, String _sql, Object... _params) throws Exception
	{
		java.sql.PreparedStatement st = _dao.createPreparedStatement(_sql);
		for (int i = 0; i < _params.length; i++)
			st.setObject(i + 1, _params[i]);
		ResultSet rs = st.executeQuery();
		List<String> rows = new Vector<String>();
		while (rs.next())
			rows.add(rs.getString(1));
		st.close();
		return rows;
	}

	@Test
	public void refreshedTableKeepsItsObjectAndDropsNoLovWhenAColumnIsGone()
	{
		TO_Column site = column("site", TO_Column.ColumnDataType.VARCHAR, 20, TO_Column.ColumnValueType.DIMENSION);
		TO_Column gone = column("gone", TO_Column.ColumnDataType.VARCHAR, 20, TO_Column.ColumnValueType.DIMENSION);
		String name = "merge_" + System.currentTimeMillis();
		// The installed table has a column, gone, that the refreshed table no longer has.
		TO_Table installed = table(name, null, null, site, gone);
		// setGlobalTables with this one table makes it the installed object for its name.
		TO_Table.setGlobalTables(List.of(installed));
		TO_Table refreshed = table(name, null, null, site);
		refreshed.getColumn("site").addValue("north");

		// A second table with the same name is merged into the installed one instead of replacing
		// it.
		TO_Table.setGlobalTables(List.of(refreshed));

		// The identity check proves that the global list still holds the first object.
		assertTrue(TO_Table.getTable(name) == installed);
		// The LOV value added to the refreshed table is now on the installed table's site column.
		assertEquals("[north]", installed.getColumn("site").getDimensionLOV().toString());
		// Removed so later tests do not find this table in the global list.
		TO_Table.removeTable(installed, TO_Table.getGlobalTables());
	}

	@Test
	public void statusCellsAreColouredAndEmptyCellsAreDrawn()
	{
		TO_TableCellColorRenderer renderer = new TO_TableCellColorRenderer();
		JTable table = new JTable();
		// A RUN status in column 10 gets the green background 120, 255, 120.
		assertEquals(new Color(120, 255, 120), renderer.getTableCellRendererComponent(table, TO_Table.Status.RUN, false, false, 0, 10).getBackground());
		// A null value in column 3 is drawn without throwing and has no background colour.
		assertEquals(null, renderer.getTableCellRendererComponent(table, null, false, false, 0, 3).getBackground());
	}

	@Test
	public void failedCommitAndFailedRowLoadAreReported() throws Exception
	{
		TO_TableDAO dao = TO_TableDAOFactory.getTableDAO();
		String name = "fails_" + System.currentTimeMillis();
		TO_Table table = null;
		try
		{
			// The deferred unique constraint lets the duplicate insert pass and only checks it at
			// commit.
			dao.createPreparedStatement("create temporary table " + name + " (a integer unique deferrable initially deferred)").executeUpdate();
			dao.createPreparedStatement("insert into " + name + " values (1), (1)").executeUpdate();
			try
			{
				dao.commit();
				fail("a commit that the database refuses must throw");
			}
			catch (Exception ex)
			{
				// The database's duplicate key message must reach the exception thrown by commit.
				assertTrue(ex.getMessage(), ex.getMessage().contains("duplicate key"));
			}

			// A source row that the day partition refuses fails the load.
			TO_DataSourceRDBMS ds = TO_DataSourceRDBMS.createInternalDataSource(name, "ts", TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 0L, 60);
			Vector<TO_Column> columns = new Vector<TO_Column>(List.of(column("ts", TO_Column.ColumnDataType.TIMESTAMPTZ, 0, TO_Column.ColumnValueType.DIMENSION),
					column("site", TO_Column.ColumnDataType.VARCHAR, 2, TO_Column.ColumnValueType.DIMENSION),
					column("calls", TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE),
					column(TO_DataSource.TO_RECORD_COUNT, TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE)));
			table = dao.createTable(name, ds, columns, "ts", null, 1, TO_Table.Status.STOP, 7);
			// The query gives one row whose columns match the table's column names, including
			// to_record_count.
			ResultSet source = dao.createPreparedStatement("select now() as ts, 'too long' as site, 3 as calls, 1 as to_record_count").executeQuery();
			try
			{
				dao.updateData(table, source);
				fail("a row that cannot be stored must fail the load");
			}
			catch (Exception ex)
			{
				assertTrue(ex.getMessage(), ex.getMessage().contains("too long"));
			}
			// Rolls back the failed load before the finally block removes the table and commits.
			dao.rollback();
		}
		finally
		{
			if (table != null)
				dao.deleteTable(table);
			dao.commit();
			dao.close();
		}
	}

	@Test
	public void purgeDropsTheExpiredDayPartitionsOfATableNamedInUpperCase() throws Exception
	{
		// The mixed-case name checks that purging finds physical tables whose names PostgreSQL
		// stores in lower case.
		String name = "Purge_" + System.currentTimeMillis();
		TO_TableDAO dao = TO_TableDAOFactory.getTableDAO();
		TO_DataSourceRDBMS ds = TO_DataSourceRDBMS.createInternalDataSource(name, "ts", TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 0L, 60);
		Vector<TO_Column> columns = new Vector<TO_Column>(List.of(column("ts", TO_Column.ColumnDataType.TIMESTAMPTZ, 0, TO_Column.ColumnValueType.DIMENSION),
				column("calls", TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE)));
		TO_Table table = dao.createTable(name, ds, columns, "ts", null, 1, TO_Table.Status.STOP, 7);
		try
		{
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
			Date old = day.parse("20200101");
			Date today = new Date();
			// Creates two day partitions: one for a fixed old day and one for today.
			dao.createPhysicalTable(table, "_20200101", old);
			dao.createPhysicalTable(table, "_" + day.format(today), today);

			// Purging must drop the old partition and keep today's.
			dao.purgeTable(table);
			dao.commit();

			assertEquals(List.of((name + "_" + day.format(today)).toLowerCase()),
					rows(dao, "select tablename from pg_tables where schemaname = 'trafficobjects_tables' and tablename like ?", name.toLowerCase() + "\\_%"));
		}
		finally
		{
			dao.deleteTable(table);
			dao.commit();
			dao.close();
		}
	}

	@Test
	public void snapshotSourceWithANumberSequenceIsReadWhole() throws Exception
	{
		String source = "snap_" + System.currentTimeMillis();
		TO_TableDAO dao = TO_TableDAOFactory.getTableDAO();
		// Three rows over two sites: north twice and south once.
		dao.createPreparedStatement("create table trafficobjects_tables." + source + " as select * from (values ('north', 3), ('north', 4), ('south', 5)) v(site, calls)").executeUpdate();
		dao.commit();
		// The sequence column is TO_SNAPSHOT with a NUMBER format, so the source has no sequence
		// column of its own.
		TO_DataSourceRDBMS ds = new TO_DataSourceRDBMS(DAOType.POSTGRESQL, HOST, 5432, "to", "to", TO_DataSource.SequenceFormat.NUMBER, 100L, 0L, 60,
				"postgres", "trafficobjects_tables", source, TO_DataSource.TO_SNAPSHOT);
		TO_Table table = table(source, ds, TO_DataSource.TO_SNAPSHOT, column(TO_DataSource.TO_SNAPSHOT, TO_Column.ColumnDataType.TIMESTAMPTZ, 0, TO_Column.ColumnValueType.DIMENSION),
				column("site", TO_Column.ColumnDataType.VARCHAR, 20, TO_Column.ColumnValueType.DIMENSION),
				column("calls", TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE),
				column(TO_DataSource.TO_RECORD_COUNT, TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE));
		TO_DataSourceDAO dsDAO = TO_DataSourceDAOFactory.getDataSourceDAO(ds);
		try
		{
			TO_TableRetrieveHandler handler = new TO_TableRetrieveHandler();
			// Reads the sequence range 0 to 100 into the handler, which counts the records it
			// receives.
			dsDAO.readExternalData(table, ds, 0L, 100L, null, handler);
			// The result is 2, one per distinct site, not 3, one per source row.
			assertEquals(2, handler.retrievedRecordsCount);
		}
		finally
		{
			dsDAO.close();
			dao.createPreparedStatement("drop table trafficobjects_tables." + source).executeUpdate();
			dao.commit();
			dao.close();
		}
	}

	@Test
	public void deletedTaskTakesItsSessionsUpdateRowAlong() throws Exception
	{
		// Multiplying by 1000 gives a task ID that is unique for this run.
		long taskId = System.currentTimeMillis() * 1000;
		String name = "deleted_" + taskId;
		// The table named by the task is added to the global list for as long as the task row
		// exists.
		TO_Table.addTable(table(name, TO_DataSourceRDBMS.createInternalDataSource(name, "ts", TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 0L, 60), "ts"),
				TO_Table.getGlobalTables());
		TM_TaskLog taskLog = new TM_TaskLog(taskId, TO_Static.TASKNAME_UPDATE_TABLE, taskId, name, 0, new Date(), new Date(), 0, TM_Job.Status.COMPLETED, null);
		TO_TableUpdateLogDAO logDAO = TO_TableUpdateLogDAOFactory.getTaskTableUpdateLogDAO();
		// Writes a task log row together with its table update row.
		logDAO.insertUpdateTask(new TO_TableUpdateLog(taskLog, new TO_TableUpdateDetails(name, 1L, 2L, null, null, null, null, 0, null, null)));
		logDAO.commit();

		// Deleting the task must remove both rows; the two queries below check each one.
		logDAO.deleteTask(taskId);
		logDAO.commit();
		logDAO.close();

		TO_Table.removeTable(TO_Table.getTable(name), TO_Table.getGlobalTables());
		TO_TableDAO dao = TO_TableDAOFactory.getTableDAO();
		assertTrue(rows(dao, "select task_id from trafficobjects_core.task_log where task_id = ?", taskId).isEmpty());
		assertTrue(rows(dao, "select job_id from trafficobjects_core.table_update_log where job_id = ?", taskId).isEmpty());
		dao.close();
	}
}
