package to_client;

import java.util.Collection;

import org.jfree.data.time.TimeSeries;

import to_common.TO_Column;
import to_common.TO_TableColumn;
import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

/**
 * Series data access object (DAO) interface
 */
public interface TO_SeriesDescDAO
{
	/**
	 * One series per installed table, and one per value of each of its dimensions except time.
	 */
	Collection<TO_SeriesDesc> getSeries() throws Exception;

	/**
	 * Puts the series' values in the range into the time series, one per period of the
	 * granularity, computed by the measure function.
	 */
	void updateTimeSeries(TimeSeries _timeSeries, TO_TimeGranularity _timeGranularity, TO_SeriesDesc _seriesDesc, TO_TableColumn _measure,
	                      TO_Column.MeasureFunction _measureFunction, TO_TimeRange _timeRange) throws Exception;

	void close();
}
