/*
 * Reads the series list and per-period aggregates for charts from a PostgreSQL database. The
 * constructor opens a connection with autocommit off. getSeries builds its descriptors from the
 * installed tables in memory. updateTimeSeries builds one grouped query per call, keeps it in the
 * inherited runningStatement field while it runs, and adds each row to a JFreeChart time series.
 */
package to_client;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;

import to_common.TO_Column;
import to_common.TO_Conn;
import to_common.TO_Conn_Factory_Postgresql;
import to_common.TO_Static;
import to_common.TO_Table;
import to_common.TO_TableColumn;
import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

public class TO_SeriesDescDAO_Postgresql extends TO_Conn implements TO_SeriesDescDAO
{
	public TO_SeriesDescDAO_Postgresql(String _serverName, int _port, String _databaseName, String _user, String _password) throws Exception
	{
		conn = TO_Conn_Factory_Postgresql.createConnection(_serverName, _port, _databaseName, _user, _password);
		conn.setAutoCommit(false);
	}

	/**
	 * Built from the installed tables and the dimension values the server keeps for them, so the
	 * tables must be loaded first.
	 */
	@Override
	public Collection<TO_SeriesDesc> getSeries() throws Exception
	{
		Vector<TO_SeriesDesc> seriesDescs = new Vector<TO_SeriesDesc>();
		for (TO_Table table : TO_Table.getGlobalTables())
		{
			// The whole-table series comes before the table's per-value series, so each table's
			// entries stay together.
			seriesDescs.add(new TO_SeriesDesc(table, null, null));
			for (TO_TableColumn dimension : table.getDimensionsExceptTime())
				for (Object value : dimension.getDimensionLOV())
					seriesDescs.add(new TO_SeriesDesc(table, dimension, value));
		}
		return seriesDescs;
	}

	/**
	 * Reads whole periods: from the one holding the range's start to the one holding its end.
	 * Periods count from local midnight, as TO_Time.getFloorTime does.
	 */
	@Override
	public void updateTimeSeries(TimeSeries _timeSeries, TO_TimeGranularity _timeGranularity, TO_SeriesDesc _seriesDesc, TO_TableColumn _measure,
	                             TO_Column.MeasureFunction _measureFunction, TO_TimeRange _timeRange) throws Exception
	{
		TO_Table table = _seriesDesc.getTable();
		String timeColumn = table.getTimeColumnName();
		Date from = TO_Time.getFloorTime(_timeRange.startTime, _timeGranularity);
		// With 3600 seconds, a range from 10:35 to 14:20 gives from 10:00 and until 15:00. The
		// query's exclusive upper bound then still takes in the whole last hour.
		Date until = new Date(TO_Time.getFloorTime(_timeRange.endTime, _timeGranularity).getTime() + _timeGranularity.getSeconds() * 1000L);

		// Each row's period is midnight of its day plus the whole number of granularity steps
		// since then, so with 900 seconds a time of 10:37 falls in 10:30. The measure function's
		// enum name is used as the SQL aggregate.
		String selectSQL = "select period, " + _measureFunction.name() + "(" + _measure.getName() + ") from ("
		                 + "select date_trunc('day', " + timeColumn + ") + floor(extract(epoch from " + timeColumn + " - date_trunc('day', " + timeColumn + ")) / ?) * ? * interval '1 second' as period, "
		                 + _measure.getName() + " from " + TO_Static.getTablesSchemaName() + "." + table.getTableName()
		                 + " where " + timeColumn + " >= ? and " + timeColumn + " < ?"
		                 + (_seriesDesc.getDimension() != null ? " and " + _seriesDesc.getDimension().getName() + " = ?" : "")
		                 + ") periods group by period order by period";
		PreparedStatement st = conn.prepareStatement(selectSQL);
		// The statement is stored before it runs so the inherited field refers to it during
		// execution; the finally block clears it.
		runningStatement = st;
		try
		{
			// Parameters 1 and 2 are both the granularity in seconds: the divisor that counts
			// steps and the length of one step.
			st.setInt(1, _timeGranularity.getSeconds());
			st.setInt(2, _timeGranularity.getSeconds());
			st.setTimestamp(3, new Timestamp(from.getTime()));
			st.setTimestamp(4, new Timestamp(until.getTime()));
			// The fifth parameter exists only when the series has a dimension, matching the
			// optional clause built into the query.
			if (_seriesDesc.getDimension() != null)
				st.setObject(5, _seriesDesc.getDimensionValue());
			ResultSet rs = st.executeQuery();

			// createInstance turns each period's start into the JFreeChart period class for the
			// granularity, in the default time zone.
			Class timePeriodClass = TO_SeriesMeasure.getJFreeChartTimePeriod(_timeGranularity);
			while (rs.next())
			{
				// getDouble reads a null aggregate as 0, so wasNull skips such periods instead of
				// plotting zero. addOrUpdate replaces a period already in the series.
				double value = rs.getDouble(2);
				if (!rs.wasNull())
					_timeSeries.addOrUpdate(RegularTimePeriod.createInstance(timePeriodClass, rs.getTimestamp(1), TimeZone.getDefault()), value);
			}
		}
		finally
		{
			runningStatement = null;
			st.close();
		}
	}
}
