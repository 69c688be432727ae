package to_client;

import java.awt.Color;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

import to_common.TO_Column;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_Static;
import to_common.TO_TableColumn;
import to_common.TO_TableUpdateInfo;
import to_common.TO_TableUpdateLogDAO;
import to_common.TO_TableUpdateLogDAOFactory;
import to_common.TO_TimeGranularity;
import to_common.TO_TimeRange;

// TO_SeriesMeasure represents the combination of a TO_SeriesDesc and a column from the
// time series table that the TO_SeriesDesc represents.  It therefore represents an actual
// time series - possibly with a time shift.  The TO_SeriesDesc is the important part.
// It is used to keep the series name and provide the way to select the right time series
// to choose from the "main" overall time series repository that is shared between users.
// In order for each user to individually oversee and change time series measure styles,
// such as display color, these style attributes are kept and TO_SeriesMeasure and not
// TO_SeriesDesc.  Thus the actual, organization-wide time series are differentiated and
// distinct from user-based time series measures.
public class TO_SeriesMeasure
{
    /**
     * JFreeChart time series class is fitted with extra fields required for time series painting.
     */
    private class TimeSeriesInfo
    {
        TimeSeries timeSeries = null;           // JFreeChar time series data.
        TO_TimeRange dataTimeRange = null;      // Time range contained in the JFreeChart time series.
        Date lastUpdateTime = null;             // Time of last update for this data in the database.
        TO_TimeGranularity timeGranularity = null;

        TimeSeriesInfo(TimeSeries _ts, TO_TimeGranularity _timeGranularity)
        {
            timeSeries = _ts;
            // Epoch-to-epoch counts as nothing loaded, and an epoch lastUpdateTime asks for every
            // logged update, so the first update reads the whole range.
            dataTimeRange = new TO_TimeRange(new Date(0), new Date(0));
            lastUpdateTime = new Date(0);
            timeGranularity = _timeGranularity;
        }
    }
    private long seriesMeasureId;      ///< Key for this specific series measure.
    
    // Description of the series returned from the series repository. (This could have also been stored
    // as the Id number of the series, but for now the entire series information is kept.)
    private TO_SeriesDesc seriesDesc;
    
    // Data table column and measure function used to return this series measure.
    private TO_TableColumn measure;

    // JFreeChart timeseries collection array. The 0 series is the main time series whose
    // elements may be related to the other series' in a variety of ways (eg., time shifts, etc.)
    private List<TimeSeriesInfo> timeSeriesInfoList = new Vector<TimeSeriesInfo>();
    
    // Series measure color.
    private Color color = null;
    
    // Group watermark. This might not be the best place for it, but the most practical one.
    private int group;
    
    private Boolean isVisible;

    private TO_Column.MeasureFunction measureFunction;

    public TO_SeriesMeasure(TO_SeriesDesc _seriesDesc, TO_TableColumn _measure, TO_Column.MeasureFunction _measureFunction,
                            Color _color, int _group, boolean _isVisible)
    {
        // Creates a fresh key; the other constructor keeps a known id.
        seriesMeasureId = TO_Static.createKey();
        seriesDesc = _seriesDesc;
        measure = _measure;
        measureFunction = _measureFunction;
        color = _color;
        group = _group;
        isVisible = _isVisible;
    }
    
    public TO_SeriesMeasure(long _seriesMeasureId, TO_SeriesDesc _seriesDesc, TO_TableColumn _measure, TO_Column.MeasureFunction _measureFunction,
                            Color _color, int _group, boolean _isVisible)
    {
        seriesMeasureId = _seriesMeasureId;
        seriesDesc = _seriesDesc;
        measure = _measure;
        measureFunction = _measureFunction;
        color = _color;
        group = _group;
        isVisible = _isVisible;
    }
    
    public long getSeriesMeasureId()
    {
        return seriesMeasureId;
    }

    public TO_SeriesDesc getSeriesDesc()
    {
        return seriesDesc;
    }

    public boolean timeSeriesExists(int _timeIndex)
    {
        // Valid indexes are 0 through getTimeSeriesCount() - 1.
        if (_timeIndex >= 0 && _timeIndex < timeSeriesInfoList.size())
            return true;
        return false;
    }
    
    public int getTimeSeriesCount()
    {
        return timeSeriesInfoList.size();
    }

    /**
     * Returns the actual time series from the internal collection of time series at _timeIndex position.
     * It is used for editing, not visualization.
     * @param _timeIndex index of the time series requested in the collection of time series.
     * @return time series requested.
     */
    public TimeSeries getTimeSeries(int _timeIndex)
    {
        // Returns the live series, not a copy, so edits change the data this measure draws.
        return timeSeriesInfoList.get(_timeIndex).timeSeries;
    }

    /**
     * Returns a collection of copies of the internal time series.
     * @return collection of time series, one for each of the overlays (where overlay 0
     * is the main time series).
     */
    public List<TimeSeries> getTimeSeriesListCopy()
    {
        List<TimeSeries> timeSeriesCollection = new Vector<TimeSeries>();
        for (TimeSeriesInfo tsInfo : timeSeriesInfoList)
        {
            try
            {
                TimeSeries tsCopy = (TimeSeries)tsInfo.timeSeries.clone();
                timeSeriesCollection.add(tsCopy);
            }
            catch (CloneNotSupportedException ex)
            {
                // A failed clone is skipped, so the returned list can be shorter than
                // getTimeSeriesCount() and its positions then no longer match overlay indexes.
                ex.printStackTrace();
            }
        }
        return timeSeriesCollection;
    }

    public TO_TableColumn getMeasure()
    {
        return measure;
    }

    public void setMeasure(TO_TableColumn _measure)
    {
        measure = _measure;
    }
    
    public TO_Column.MeasureFunction getMeasureFunction()
    {
        return measureFunction;
    }

    public void setMeasureFunction(TO_Column.MeasureFunction _measureFunction)
    {
        measureFunction = _measureFunction;
    }
    
    public void setVisible(boolean _isVisible)
    {
        isVisible = new Boolean(_isVisible);
    }
    
    public Boolean isVisible()
    {
        return isVisible;
    }
    
    public int getGroup()
    {
        return group;
    }
    
    public void setGroup(int _group)
    {
        group = _group;
    }
    
    public void setColor(Color _color)
    {
        color = _color;
    }

    public Color getColor()
    {
        return color;
    }
    
    /**
     * Overlays use the same color as the main series.
     */
    public Color getHistoryOverlayColor()
    {
        return color;
    }

    /**
     * Any granularity unit other than MINUTE, HOUR or DAY falls back to Minute.
     */
    static Class getJFreeChartTimePeriod(TO_TimeGranularity _timeGranularity)
    {
        Class datasetTimePeriod = null;
        
        switch (_timeGranularity.getGeneralUnit())
        {
            case MINUTE:
                datasetTimePeriod = Minute.class;
                break;    
            case HOUR:
                datasetTimePeriod = Hour.class;
                break;
            case DAY:
                datasetTimePeriod = Day.class;
                break;
            default:
                datasetTimePeriod = Minute.class;
                break;
        }
        
        return datasetTimePeriod;
    }
    
    /**
     * Attempts to match the time range on this series measure based on modifying existing the
     * time ranges contained in each of the series measure time series and re-querying only
     * when time ranges require updates. It returns the time range spanning the re-queried data.
     * @param _timeIndex the index of the overlay time series to update.
     * @param _displayTimeRange the time range that this series is required to contain.
     */
    protected TO_TimeRange updateTimeSeries(int _timeIndex, TO_TimeRange _displayTimeRange) throws Exception
    {
        // The range to keep in memory is the display range passed through TO_Time's floor and
        // ceiling for this index's granularity.
        TO_TimeRange memTimeRange = new TO_TimeRange(null, null);
        memTimeRange.startTime = TO_Time.getFloorTime(_displayTimeRange.startTime, timeSeriesInfoList.get(_timeIndex).timeGranularity);
        memTimeRange.endTime = TO_Time.getCeilTime(_displayTimeRange.endTime, timeSeriesInfoList.get(_timeIndex).timeGranularity);
        
        TimeSeriesInfo tsInfo = timeSeriesInfoList.get(_timeIndex);
        // These are the parts of memTimeRange that are not already loaded.
        List<TO_TimeRange> notInMemoryTimeRangeList = TO_Time.getTimeRangeDifference(memTimeRange, tsInfo.dataTimeRange);

        TO_TableUpdateLogDAO tableUpdateLogDAO = null;
        List<TO_TableUpdateInfo> dsUpdateTimeInfoList = null;
        try
        {
            tableUpdateLogDAO = TO_TableUpdateLogDAOFactory.getTaskTableUpdateLogDAO();
            // Only updates logged since the last recorded update are fetched; the DAO is closed
            // even if the query throws.
            dsUpdateTimeInfoList = tableUpdateLogDAO.getUpdateRangeList(seriesDesc.getTable().getTableName(), tsInfo.lastUpdateTime);
        }
        finally
        {
            if (tableUpdateLogDAO != null)
                tableUpdateLogDAO.close();
        }
        
        // By default, no data has been updated. The latest update data will be the start of time.
        Date latestUpdateTime = new Date(0);
        
        // If table data was updated since we last read from it, take the latest update time.
        if (dsUpdateTimeInfoList.size() > 0)
            latestUpdateTime = dsUpdateTimeInfoList.get(0).updateTime;
        
        // Ranges touched by logged updates are reloaded even when already in memory. They are
        // unioned with the missing ranges, then trimmed to memTimeRange, so nothing outside the
        // kept range is read.
        List<TO_TimeRange> dsTimeRangeList = new Vector<TO_TimeRange>();
        for (TO_TableUpdateInfo tableUpdateInfo : dsUpdateTimeInfoList)
            dsTimeRangeList.add(tableUpdateInfo.timeRange);
        List<TO_TimeRange>  newDataTimeRangeList = TO_Time.getTimeRangeUnion(notInMemoryTimeRangeList, dsTimeRangeList);
        List<TO_TimeRange> limitedTimeRangeList = TO_Time.trimTimeRangeList(newDataTimeRangeList, memTimeRange);
        
        TO_TimeGranularity timeGranularity = timeSeriesInfoList.get(_timeIndex).timeGranularity;
        
        TO_SeriesDescDAO timeSeriesDAO = null;
        TO_TimeRange updateRangeLog = null;
        
        // Notifications stay off during pruning and reloading so listeners get one change event at
        // the end, not one per item.
        tsInfo.timeSeries.setNotify(false);
        try
        {
            // Create a DAO to the underlying data source to read data for the one or more of the time
            // series.
            timeSeriesDAO = TO_SeriesDescDAOFactory.getTimeSeriesDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());

            // Items outside memTimeRange are dropped before new data is read in.
            pruneTimeSeries(tsInfo.timeSeries, memTimeRange);
            
            // Initialize out-of-list time range log for returning new update time data
            // updateRangeLog is inverse and will be set to max values on left and right side by logic below
            updateRangeLog = new TO_TimeRange(TO_TimeRange.InitOption.CRISSCROSS);
            
            // The crisscrossed start lets the first range set both ends. If no range needs
            // reading, it is returned unchanged, which marks that nothing was re-queried.
            for (TO_TimeRange timeRange : limitedTimeRangeList)
            {
                // Note the out-of-list time range
                if (timeRange.startTime.before(updateRangeLog.startTime))
                    updateRangeLog.startTime = timeRange.startTime;
                if (timeRange.endTime.after(updateRangeLog.endTime))
                    updateRangeLog.endTime = timeRange.endTime;
                
                // If there is a new time range, update the in-memory time series.
                timeSeriesDAO.updateTimeSeries(tsInfo.timeSeries,
                                               timeGranularity, seriesDesc, measure, measureFunction, timeRange);
            }
        }
        finally
        {
            // Listeners are told of later changes even when reading failed.
            tsInfo.timeSeries.setNotify(true);
            if (timeSeriesDAO != null)
                timeSeriesDAO.close();
        }

        // lastUpdateTime only moves forward. latestUpdateTime comes from element 0 of the log
        // list, so that list is taken to be newest first.
        if (latestUpdateTime.after(tsInfo.lastUpdateTime))
            tsInfo.lastUpdateTime = latestUpdateTime;
        // Reached only if reading succeeded; a throw above leaves the loaded range as it was, so
        // the next call asks for the same data again.
        tsInfo.dataTimeRange.startTime = memTimeRange.startTime;
        tsInfo.dataTimeRange.endTime = memTimeRange.endTime;

        tsInfo.timeSeries.fireSeriesChanged();
        
        return updateRangeLog;
    }

    /**
     * Keeps indexes 0 through _timeIndexCount - 1; a count at or above the size removes nothing.
     */
    protected void removeUnusedTimeIndexes(int _timeIndexCount)
    {
        // Remove from the end so that removals do not shift the indexes still to be visited.
        for (int removeIndex = timeSeriesInfoList.size() - 1; removeIndex >= _timeIndexCount; removeIndex--)
            timeSeriesInfoList.remove(removeIndex);
    }
    
    protected boolean createTimeSeries(int _timeIndex, TO_TimeGranularity _timeGranularity, TO_Static.TimeUnitEnum _displacementsUnits, long _displacementsQty)
    {
        // An index equal to the size appends; a larger or negative one is refused, so the list
        // never has gaps.
        if (_timeIndex < 0 || _timeIndex > timeSeriesInfoList.size())
            return false;
        
        String legend = null;
        // Index 0 names the measure function and column; overlays name the shift, e.g. quantity 7
        // gives "<series name> (-7 <unit>)".
        if (_timeIndex == 0)
            legend = new String(seriesDesc.getSeriesName() + " " + getMeasureFunction().name().toLowerCase() + "[" + getMeasure().getName() + "]");
        else
            legend = new String(seriesDesc.getSeriesName() + " (-" + _displacementsQty + " " + _displacementsUnits + ")");
            
        // A replaced entry starts empty with epoch ranges, so its next update reloads everything.
        TimeSeries newTS = new TimeSeries(legend);
        TimeSeriesInfo newTimeSeriesInfo = new TimeSeriesInfo(newTS, _timeGranularity);
        if (_timeIndex < timeSeriesInfoList.size())
        {
            // Replace the existing time series at this index.
            timeSeriesInfoList.set(_timeIndex, newTimeSeriesInfo);
        }
        else
        {
            // Append a new time series at the end.
            timeSeriesInfoList.add(newTimeSeriesInfo);
        }
        
        return true;
    }

    /**
     * Returns one empty, legend-only series per existing index; no data items are copied.
     */
    protected List<TimeSeries> createPercentageTimeSeriesCopy(TO_Time _timeLines)
    {
        List<TimeSeries> newTimeSeriesList = new Vector<TimeSeries>();
        for (int index = 0; index < timeSeriesInfoList.size(); index++)
        {
            String legend = null;
           
            long timeOffsetMillis = _timeLines.getTimeOffsetMillis(index);
            
            if (index == 0)
            {
                legend = new String(getSeriesDesc().getSeriesName() + "," + getMeasure().getName() + " %");
            }
            else
            {
                // The overlay's offset is expressed as a quantity of a unit chosen by TO_Static
                // for the legend.
                TO_Static.TimeUnitEnum timeUnit = TO_Static.getTimeUnit(timeOffsetMillis);
                long unitQty = TO_Static.getTimeUnitQty(timeOffsetMillis, timeUnit);
                legend = new String(getSeriesDesc().getSeriesName() + " (-" + unitQty + " " + timeUnit.name() + ")");
            }
            
            newTimeSeriesList.add(new TimeSeries(legend));
        } // end of "for" loop
        
        return newTimeSeriesList;
    }
    
    private void pruneTimeSeries(TimeSeries _timeSeries, TO_TimeRange _validRange)
    {
        int indexValidFrom = -1;
        int indexValidTo = -1;
        
        // Items are in time order, so the counts become index boundaries: indexValidFrom ends as
        // the last index lying wholly before the range, or -1.
        ListIterator tsDataItemListIter = _timeSeries.getItems().listIterator();
        while (tsDataItemListIter.hasNext())
        {
            TimeSeriesDataItem tsDataItem = (TimeSeriesDataItem)tsDataItemListIter.next();
            if (tsDataItem.getPeriod().getEnd().before(_validRange.startTime))
                indexValidFrom++;
            if (tsDataItem.getPeriod().getStart().before(_validRange.endTime))
                indexValidTo++;
        }
        
        int invalidLeftToIndex =  indexValidFrom;
        int invalidRightFromIndex = indexValidTo + 1;

        // The right side goes first, so deleting the left side cannot shift its indexes. -1 means
        // no item lies before the range.
        if (invalidRightFromIndex <= _timeSeries.getItemCount() - 1)
            _timeSeries.delete(invalidRightFromIndex, _timeSeries.getItemCount() - 1);
        if (invalidLeftToIndex >= 0)
            _timeSeries.delete(0, invalidLeftToIndex);
    }
}
