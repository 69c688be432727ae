/*
 * Reads and writes charts and their series measures in PostgreSQL, using the charts and
 * chart_series_measures tables of the trafficobjects_core schema. getCharts reads each owner's
 * chart rows in view and position order, runs a second query per chart for its measures, and
 * matches series by name against the globally known series. insertUpdateChart deletes the chart's
 * rows and then inserts them again, measure positions counting from 0. The connection has
 * auto-commit off, so none of these writes is kept until the caller commits.
 */
package to_client;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import to_common.TO_Column;
import to_common.TO_Conn;
import to_common.TO_Conn_Factory_Postgresql;
import to_common.TO_TimeGranularity;

public class TO_ChartDAO_Postgresql extends TO_Conn implements TO_ChartDAO
{
	public TO_ChartDAO_Postgresql(String _serverName, int _port, String _databaseName, String _user, String _password) throws Exception
	{
		// conn is inherited from TO_Conn.
		conn = TO_Conn_Factory_Postgresql.createConnection(_serverName, _port, _databaseName, _user, _password);
		// With auto-commit off, the delete and inserts of insertUpdateChart stay in one
		// transaction until commit or rollback.
		conn.setAutoCommit(false);
	}

	/**
	 * Series are matched by name among TO_SeriesDesc.getGlobalSeriesDescs(); a measure whose
	 * series is no longer installed is left out.
	 */
	@Override
	public Map<TO_View, List<TO_Chart>> getCharts(TO_User _owner, Collection<TO_View> _views) throws Exception
	{
		Map<TO_View, List<TO_Chart>> viewCharts = new LinkedHashMap<TO_View, List<TO_Chart>>();
		// Ordering by view and then position fills each view's list in position order.
		PreparedStatement st = conn.prepareStatement("select chart_id, view_id, chart_name, time_granularity_secs, show_as_percentage, history_overlay_millis, timespan_millis "
		                                           + "from trafficobjects_core.charts where owner_name = ? order by view_id, position");
		// Prepared once and run again for each chart with its own chart_id.
		PreparedStatement stMeasures = conn.prepareStatement("select series_measure_id, series_name, measure_name, measure_function, color, group_number, visible "
		                                                   + "from trafficobjects_core.chart_series_measures where chart_id = ? order by position");
		try
		{
			st.setString(1, _owner.getName());
			ResultSet rs = st.executeQuery();
			while (rs.next())
			{
				// Charts of views not among _views are skipped.
				TO_View view = TO_View.getView(_views, rs.getLong("view_id"));
				if (view == null)
					continue;

				long chartId = rs.getLong("chart_id");
				// The set keeps each series once, in the order of its first measure; series A, B,
				// A give [A, B].
				Vector<TO_SeriesMeasure> seriesMeasures = new Vector<TO_SeriesMeasure>();
				LinkedHashSet<TO_SeriesDesc> seriesDescs = new LinkedHashSet<TO_SeriesDesc>();
				stMeasures.setLong(1, chartId);
				ResultSet rsMeasures = stMeasures.executeQuery();
				while (rsMeasures.next())
				{
					TO_SeriesDesc seriesDesc = null;
					// Linear scan by exact name; if several series share a name, the last one
					// wins.
					for (TO_SeriesDesc globalSeriesDesc : TO_SeriesDesc.getGlobalSeriesDescs())
						if (globalSeriesDesc.getSeriesName().compareTo(rsMeasures.getString("series_name")) == 0)
							seriesDesc = globalSeriesDesc;
					if (seriesDesc == null)
						continue;
					seriesDescs.add(seriesDesc);
					// The measure column is looked up by name in the series' table, and valueOf
					// throws for a function name the enum does not have; the colour int is the one
					// insertUpdateChart stored from getRGB.
					seriesMeasures.add(new TO_SeriesMeasure(rsMeasures.getLong("series_measure_id"), seriesDesc,
					                                        seriesDesc.getTable().getColumn(rsMeasures.getString("measure_name")),
					                                        TO_Column.MeasureFunction.valueOf(rsMeasures.getString("measure_function")),
					                                        new Color(rsMeasures.getInt("color")), rsMeasures.getInt("group_number"), rsMeasures.getBoolean("visible")));
				}

				// A view gets a list only on its first chart, so views without charts are absent
				// from the map.
				if (!viewCharts.containsKey(view))
					viewCharts.put(view, new Vector<TO_Chart>());
				viewCharts.get(view).add(new TO_Chart(chartId, rs.getString("chart_name"), _owner, new Vector<TO_SeriesDesc>(seriesDescs), seriesMeasures,
				                                      new TO_TimeGranularity(rs.getInt("time_granularity_secs")), rs.getBoolean("show_as_percentage"),
				                                      rs.getLong("history_overlay_millis"), rs.getLong("timespan_millis")));
			}
		}
		finally
		{
			// Closing the statements also closes their result sets, and this runs even when a
			// query throws.
			st.close();
			stMeasures.close();
		}
		return viewCharts;
	}

	/**
	 * Writes the chart anew: earlier rows of it are deleted first.
	 */
	@Override
	public void insertUpdateChart(TO_View _view, TO_Chart _chart, int _position) throws Exception
	{
		// Deleting first lets the same ids be inserted again and removes measures no longer on the
		// chart, all within the open transaction.
		deleteChart(_chart);
		PreparedStatement st = conn.prepareStatement("insert into trafficobjects_core.charts (chart_id, view_id, owner_name, position, chart_name, time_granularity_secs, "
		                                           + "show_as_percentage, history_overlay_millis, timespan_millis) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		PreparedStatement stMeasure = conn.prepareStatement("insert into trafficobjects_core.chart_series_measures (series_measure_id, chart_id, position, series_name, "
		                                                  + "measure_name, measure_function, color, group_number, visible) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		try
		{
			st.setLong(1, _chart.getChartId());
			st.setLong(2, _view.getViewId());
			st.setString(3, _chart.getChartOwner().getName());
			st.setInt(4, _position);
			st.setString(5, _chart.getChartName());
			st.setInt(6, _chart.getTimeGranularity().getSeconds());
			st.setBoolean(7, _chart.getShowAsPercentage());
			st.setLong(8, _chart.getDefaultHistoryOverlayMillis());
			st.setLong(9, _chart.getDefaultTimespanMillis());
			st.executeUpdate();

			// Positions count from 0 in getSeriesMeasures order; getCharts reads the measures back
			// in this order.
			int position = 0;
			for (TO_SeriesMeasure seriesMeasure : _chart.getSeriesMeasures())
			{
				stMeasure.setLong(1, seriesMeasure.getSeriesMeasureId());
				stMeasure.setLong(2, _chart.getChartId());
				stMeasure.setInt(3, position++);
				stMeasure.setString(4, seriesMeasure.getSeriesDesc().getSeriesName());
				stMeasure.setString(5, seriesMeasure.getMeasure().getName());
				stMeasure.setString(6, seriesMeasure.getMeasureFunction().name());
				// getRGB packs alpha and RGB into one int.
				stMeasure.setInt(7, seriesMeasure.getColor().getRGB());
				stMeasure.setInt(8, seriesMeasure.getGroup());
				stMeasure.setBoolean(9, seriesMeasure.isVisible());
				stMeasure.executeUpdate();
			}
		}
		finally
		{
			st.close();
			stMeasure.close();
		}
	}

	@Override
	public void deleteChart(TO_Chart _chart) throws Exception
	{
		// The chart's measure rows are deleted before its chart row; deleting a chart that has no
		// rows changes nothing.
		PreparedStatement st = conn.prepareStatement("delete from trafficobjects_core.chart_series_measures where chart_id = ?");
		PreparedStatement stChart = conn.prepareStatement("delete from trafficobjects_core.charts where chart_id = ?");
		try
		{
			st.setLong(1, _chart.getChartId());
			st.executeUpdate();
			stChart.setLong(1, _chart.getChartId());
			stChart.executeUpdate();
		}
		finally
		{
			st.close();
			stChart.close();
		}
	}
}
