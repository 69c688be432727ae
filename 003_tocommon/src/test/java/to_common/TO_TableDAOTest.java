package to_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import to_common.TO_DataSourceDAOFactory.DAOType;

/**
 * Runs against the repository that repository.sql creates; -Drepository.host points at its server.
 */
public class TO_TableDAOTest
{
	static final String HOST = System.getProperty("repository.host", "localhost");

	@BeforeClass
	public static void useRepository()
	{
		TO_Static.setPlatfrom(DAOType.POSTGRESQL);
		TO_Static.setDatabaseIP(HOST);
		TO_Static.setDatabasePort(5432);
		TO_Static.setDatabaseName("postgres");
		TO_Static.setCoreSchemaName("trafficobjects_core");
		TO_Static.setTablesSchemaName("trafficobjects_tables");
	}

	@Test
	public void installedTableIsReadBackWithItsColumnsAndDataSource() throws Exception
	{
		String name = "calls_" + System.currentTimeMillis();
		TO_TableDAO dao = TO_TableDAOFactory.getTableDAO();
		dao.createPreparedStatement("create table trafficobjects_tables." + name + "_src (ts timestamptz, site varchar(20), calls integer, secs double precision)").executeUpdate();
		dao.commit();
		TO_DataSourceRDBMS ds = new TO_DataSourceRDBMS(DAOType.POSTGRESQL, HOST, 5432, "to", "to", TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 0L, 60,
				"postgres", "trafficobjects_tables", name + "_src", "ts");
		TO_DataSourceDAO dsDAO = TO_DataSourceDAOFactory.getDataSourceDAO();
		TO_Table table = null;
		try
		{
			TO_TableDAO sourceDAO = TO_TableDAOFactory.getTableDAO(ds);
			Vector<TO_Column> columns = sourceDAO.getDataSourceColumns(ds);
			sourceDAO.close();
			columns.add(new TO_Column(TO_DataSource.TO_RECORD_COUNT, TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE, null));
			table = dao.createTable(name, ds, columns, "ts", "TZID:UTC", 3, TO_Table.Status.STOP, 7);
			dsDAO.insertUpdateDataSource(name, ds);
			dao.commit();
			dsDAO.commit();

			TO_TableDAO reader = TO_TableDAOFactory.getTableDAO();
			TO_Table read = TO_Table.getTableByName(name, reader.getTables());
			reader.close();
			assertNotNull(read);
			assertEquals("ts,site,calls,secs," + TO_DataSource.TO_RECORD_COUNT, read.getColumnsCSV());
			assertEquals("ts,site", read.getDimensionsCSV());
			assertEquals(TO_Column.ColumnDataType.DOUBLE, read.getColumn("secs").getColumnDataType());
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
		TO_DataSourceRDBMS ds = new TO_DataSourceRDBMS(DAOType.POSTGRESQL, HOST, 5432, "to", "to", TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 120000L, 60,
				"postgres", "s", "t", "ts");
		long before = System.currentTimeMillis();
		Long start = ds.calculateNextStartSequence();
		assertEquals(0, start % 60000);
		assertTrue(start <= before - 120000 && start > before - 180000);
		assertEquals(start + 3600000L, (long) ds.calculateNextEndSequence(start));

		long windowStart = 1700000040000L;
		ds.setWindowStartSequence(windowStart);
		ds.setWindowEndSequence(windowStart + 5400000L);
		assertEquals(windowStart, (long) ds.calculateNextStartSequence());
		Long end = ds.calculateNextEndSequence(windowStart);
		assertEquals(windowStart + 3600000L, (long) end);
		ds.stepNextSequenceRange(end);
		assertEquals(end, ds.getWindowStartSequence());
		assertEquals(windowStart + 5400000L, (long) ds.calculateNextEndSequence(end));
		ds.stepNextSequenceRange(windowStart + 5400000L);
		assertNull(ds.getWindowStartSequence());
		assertNull(ds.getWindowEndSequence());
	}
}
