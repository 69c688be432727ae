/*
 * One JUnit test that creates a table and its internal data source in the repository, loads five
 * rows into yesterday's day partition, and reads chart series from them. It checks the series
 * descriptions found for the table, then several granularities and measure functions, and finally
 * that a narrower range trims a series that is already filled. The finally block deletes the table
 * and the data source whether or not the assertions pass.
 */
package to_client;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.jfree.data.time.TimeSeries;
import org.junit.BeforeClass;
import org.junit.Test;

import to_common.TO_Column;
import to_common.TO_DataSource;
import to_common.TO_DataSourceDAO;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_DataSourceDAOFactory.DAOType;
import to_common.TO_DataSourceRDBMS;
import to_common.TO_Static;
import to_common.TO_Table;
import to_common.TO_TableDAO;
import to_common.TO_TableDAOFactory;
import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

/**
 * Chart series read from a loaded table's day partition, against the repository that
 * repository.sql creates (-Drepository.host points at its server).
 */
public class TO_SeriesMeasureTest
{
    /**
     * Shares the host and setup of TO_ChartDAOTest.
     */
    static final String HOST = TO_ChartDAOTest.HOST;
    static final long MINUTE = 60000L;

    @BeforeClass
    public static void useRepository()
    {
        TO_ChartDAOTest.useRepository();
    }

    /**
     * Renders each item as minutes after _start, an equals sign and its value, separated by
     * spaces; an item at start + 5 minutes with value 5 gives "5=5.0".
     */
    private static String values(TimeSeries _timeSeries, long _start)
    {
        StringBuffer values = new StringBuffer();
        for (int i = 0; i < _timeSeries.getItemCount(); i++)
            values.append((_timeSeries.getTimePeriod(i).getFirstMillisecond() - _start) / MINUTE + "=" + _timeSeries.getValue(i) + " ");
        return values.toString().trim();
    }

    @Test
    public void seriesAreReadInPeriodsOfTheGranularityWithTheMeasureFunction() throws Exception
    {
        String name = "series_" + System.currentTimeMillis();
        // 10:00 yesterday, in the local time of the JVM and of the database session.
        long start = TO_Time.getFloorTime(new Date(System.currentTimeMillis() - 24 * 60 * MINUTE), new TO_TimeGranularity(86400)).getTime() + 600 * MINUTE;
        TO_TableDAO tableDAO = TO_TableDAOFactory.getTableDAO();
        TO_DataSourceDAO dataSourceDAO = TO_DataSourceDAOFactory.getDataSourceDAO();
        Vector<TO_Column> columns = new Vector<TO_Column>(List.of(
            new TO_Column("ts", TO_Column.ColumnDataType.TIMESTAMPTZ, 0, TO_Column.ColumnValueType.DIMENSION, null),
            new TO_Column("site", TO_Column.ColumnDataType.VARCHAR, 20, TO_Column.ColumnValueType.DIMENSION, null),
            new TO_Column("calls", TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE, null),
            new TO_Column(TO_DataSource.TO_RECORD_COUNT, TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE, null)));
        TO_DataSourceRDBMS dataSource = TO_DataSourceRDBMS.createInternalDataSource(name, "ts", TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 0L, 60);
        TO_Table table = tableDAO.createTable(name, dataSource, columns, "ts", null, 1, TO_Table.Status.STOP, 7);
        dataSourceDAO.insertUpdateDataSource(name, dataSource);
        dataSourceDAO.commit();
        try {
            // Creates the physical table for start's day, with that day as yyyyMMdd for its
            // suffix.
            tableDAO.createPhysicalTable(table, "_" + new SimpleDateFormat("yyyyMMdd").format(new Date(start)), new Date(start));
            // The four values follow the column order declared above, with the record count fixed
            // at 1 per row.
            java.sql.PreparedStatement insert = tableDAO.createPreparedStatement("insert into trafficobjects_tables." + name + " values (?, ?, ?, 1)");
            // Each row holds a minute offset from start, a site and calls: north has 2, 3, 5 and 7
            // at minutes 1, 2, 7 and 60, and south has 100 at minute 1.
            Object[][] rows = { { 1, "north", 2 }, { 2, "north", 3 }, { 7, "north", 5 }, { 60, "north", 7 }, { 1, "south", 100 } };
            for (Object[] row : rows) {
                insert.setTimestamp(1, new Timestamp(start + (Integer) row[0] * MINUTE));
                insert.setString(2, (String) row[1]);
                insert.setInt(3, (Integer) row[2]);
                insert.executeUpdate();
            }
            // The dimension values the server's update task keeps.
            table.getColumn("site").addValue("north");
            table.getColumn("site").addValue("south");
            tableDAO.updateLOV(table);
            tableDAO.commit();
            // Global tables are reloaded from the repository so the series read next see the
            // stored site values.
            TO_Table.setGlobalTables(tableDAO.getTables());

            TO_SeriesDescDAO seriesDescDAO = TO_SeriesDescDAOFactory.getTimeSeriesDAO(DAOType.POSTGRESQL, HOST, -1, "postgres", "to", "to");
            List<TO_SeriesDesc> seriesDescs = new Vector<TO_SeriesDesc>();
            for (TO_SeriesDesc seriesDesc : seriesDescDAO.getSeries())
                if (seriesDesc.getTable().getTableName().equals(name))
                    seriesDescs.add(seriesDesc);
            seriesDescDAO.close();
            // One series for the whole table, plus one for each stored site value.
            assertEquals("[" + name + ", " + name + "[site=north], " + name + "[site=south]]", seriesDescs.toString());

            // Each case holds a series name, a granularity in seconds, a measure function, a range
            // length in minutes and the expected text. North at 300 s with SUM gives 2+3=5 for the
            // period at 0 and 5 for the one at 5; AVG per hour gives (2+3+5)/3 at 0; SUM per hour
            // over the whole table adds south's 100 for 110.
            Object[][] cases = {
                { name + "[site=north]", 300, TO_Column.MeasureFunction.SUM, 10, "0=5.0 5=5.0" },
                { name + "[site=north]", 60, TO_Column.MeasureFunction.MAX, 10, "1=2.0 2=3.0 7=5.0" },
                { name + "[site=north]", 3600, TO_Column.MeasureFunction.AVG, 60, "0=3.3333333333333335 60=7.0" },
                { name, 3600, TO_Column.MeasureFunction.SUM, 30, "0=110.0 60=7.0" },
                { name, 300, TO_Column.MeasureFunction.MIN, 5, "0=2.0 5=5.0" } };
            for (Object[] testCase : cases) {
                TO_SeriesDesc seriesDesc = null;
                // The last name that matches wins; the toString check above shows the names are
                // distinct.
                for (TO_SeriesDesc candidate : seriesDescs)
                    if (candidate.getSeriesName().equals(testCase[0]))
                        seriesDesc = candidate;
                TO_SeriesMeasure seriesMeasure = new TO_SeriesMeasure(seriesDesc, seriesDesc.getTable().getColumn("calls"), (TO_Column.MeasureFunction) testCase[2], Color.red, 1, true);
                seriesMeasure.createTimeSeries(0, new TO_TimeGranularity((Integer) testCase[1]), TO_Static.TimeUnitEnum.NONE, 0);
                seriesMeasure.updateTimeSeries(0, new TO_TimeRange(new Date(start), new Date(start + (Integer) testCase[3] * MINUTE)));
                // The message names the series and the function, so a failing case can be told
                // apart.
                assertEquals(testCase[0] + " " + testCase[2], testCase[4], values(seriesMeasure.getTimeSeries(0), start));
            }

            // A narrower range drops the items on both of its sides.
            TO_SeriesDesc north = seriesDescs.get(1);
            TO_SeriesMeasure seriesMeasure = new TO_SeriesMeasure(north, north.getTable().getColumn("calls"), TO_Column.MeasureFunction.MAX, Color.red, 1, true);
            seriesMeasure.createTimeSeries(0, new TO_TimeGranularity(60), TO_Static.TimeUnitEnum.NONE, 0);
            seriesMeasure.updateTimeSeries(0, new TO_TimeRange(new Date(start), new Date(start + 10 * MINUTE)));
            // Of minutes 1, 2 and 7 loaded by the first update, only minute 2 lies in the range
            // from 2 to 3.
            seriesMeasure.updateTimeSeries(0, new TO_TimeRange(new Date(start + 2 * MINUTE), new Date(start + 3 * MINUTE)));
            assertEquals("2=3.0", values(seriesMeasure.getTimeSeries(0), start));
        }
        finally {
            // Runs even when an assertion fails.
            tableDAO.deleteTable(table);
            dataSourceDAO.deleteDataSource(name, dataSource);
            tableDAO.commit();
            dataSourceDAO.commit();
            tableDAO.close();
            dataSourceDAO.close();
        }
    }
}
