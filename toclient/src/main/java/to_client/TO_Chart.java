package to_client;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

import to_common.TO_Static;
import to_common.TO_TableColumn;
import to_common.TO_TimeGranularity;

public class TO_Chart
{
	/**
	 * Shared by loadChartData, which waits for it, and updateChartAppearanceEDT, which gives up at
	 * once, so the appearance is never rebuilt while series are being reloaded.
	 */
	private Lock lock = new ReentrantLock(); 
	private long chartID;
	private String chartName;
	private TO_User chartOwner;
	private JFreeChart jFreeChart = null;
	private ChartPanel chartPanel = null;
	private TO_Time chartDefaultTime = null;		// the default time range of the plot
	private TO_Time chartActiveTime = null;		// either the default time range or a modified one
	private boolean showAsPercentage = false;
	private TO_TimeGranularity timeGranularity = null;			// the time over which the measurement samples are accrued
	private Collection<TO_SeriesMeasure> seriesMeasures; 
	private Collection<TO_SeriesDesc> seriesDescs;
	/**
	 * Starts true so the first loadChartData creates every time series.
	 */
	private boolean forceCompleteUpdate = true;	// flag to recreate all time series, needed every time the series or the time granularity change;
												// for a data only refresh, this flag need not be set

	private static Paint colorPanelNormal = Color.black; 					// normal chart panel background color
	/**
	 * The panel colors sit behind the title and legend, and the chart colors fill the plot area;
	 * the updating color is applied by TO_ChartPainter while data is refreshed.
	 */
	private static Paint colorPanelSelected = new Color(20, 20, 60);		// used when selected to display with different background 
	private static Paint colorChartBackground = Color.black;				// normal data plot area background color 
	private static Paint colorChartUpdating = new Color(50, 10, 10);		// used when chart is refreshing data

	
	public TO_Chart(long _id, String  _chartName, TO_User _chartOwner, Collection<TO_SeriesDesc> _seriesDescs, Collection<TO_SeriesMeasure> _seriesMeasures, TO_TimeGranularity _timeGranularity, boolean _showAsPercentage, long _historyOverlayMillis, long _timespan)
	{
		constructor(_id, _chartName, _chartOwner, _seriesDescs, _seriesMeasures, _timeGranularity, _showAsPercentage, _historyOverlayMillis, _timespan);
	}
	
	public TO_Chart(String _chartName, TO_User _chartOwner, Collection<TO_SeriesDesc> _seriesDescs, Collection<TO_SeriesMeasure> _seriesMeasures)
	{
		// Defaults are a granularity built from 60, no percentage, no overlay offset (0), and a
		// 4-hour span of 4 * 60 * 60 * 1000 = 14,400,000 ms.
		constructor(TO_Static.createKey(), _chartName, _chartOwner, _seriesDescs, _seriesMeasures, new TO_TimeGranularity(60), false, 0, 4 * 60 * 60 * 1000);
	}
	
	private void constructor(long _id, String  _chartName, TO_User _chartOwner, Collection<TO_SeriesDesc> _seriesDescs, Collection<TO_SeriesMeasure> _seriesMeasures, TO_TimeGranularity _timeGranularity, boolean _showAsPercentage, long _historyOverlayMillis, long _timespan)
	{
		chartID = _id;
		// A null name becomes an empty title instead of failing later in getChartName callers.
		chartName = new String(_chartName == null ? "" : _chartName);
		chartOwner = _chartOwner;
		seriesDescs = _seriesDescs;
		seriesMeasures = _seriesMeasures;
		timeGranularity = _timeGranularity;
		showAsPercentage = _showAsPercentage;
		
		Date now = new Date();
		// Default and active times are separate objects, so the active one can be changed freely
		// and later reset from the default through revertOverlayTime and revertTimespan.
		chartDefaultTime = new TO_Time(now, true);
		chartActiveTime = new TO_Time(now, true);
		// An offset of 0 at index 1 means no overlay; updateChartAppearanceEDTPrivate checks for
		// exactly that value.
		chartDefaultTime.setOrAppendTimeOffsetMillis(1, _historyOverlayMillis);
		chartActiveTime.setOrAppendTimeOffsetMillis(1, _historyOverlayMillis);
		chartDefaultTime.setTimeSpanMillis(_timespan);
		chartActiveTime.setTimeSpanMillis(_timespan);
		
		// The dataset is null here; both datasets are assigned on each appearance update.
		jFreeChart = ChartFactory.createTimeSeriesChart (getChartName(),		// title
				null, 				// x-axis label
				null, 				// y-axis label
				null, 				// datasets are set later
				true, 				// create legend?
				true, 				// generate tooltips?
				false);				// generate URLs?

		jFreeChart.getTitle().setFont(new Font("Arial", Font.PLAIN, 16));

		//Setting the legend params
		jFreeChart.getLegend(0).setBackgroundPaint(colorChartBackground);
		jFreeChart.getLegend(0).setItemFont(new Font("Arial", Font.PLAIN, 10));   
		jFreeChart.getLegend(0).setItemPaint(Color.white); 
		jFreeChart.getLegend(0).setFrame(new BlockBorder(Color.darkGray));

		// The arguments turn off the properties, save, print and zoom menu entries and turn on
		// tooltips.
		chartPanel = new ChartPanel(jFreeChart, false, false, false, false, true);
		// Removing the popup menu means a right-click opens no context menu on the panel.
		chartPanel.setPopupMenu(null);
		chartPanel.setMouseZoomable(false);		// no zooming with the mouse
		chartPanel.setDomainZoomable(false);
		chartPanel.setFillZoomRectangle(false);
		chartPanel.setRangeZoomable(false);

		chartPanel.setHorizontalAxisTrace(false);
		chartPanel.setVerticalAxisTrace(false);	

		setPanelBackgroundColorNormal();

		XYPlot plot = jFreeChart.getXYPlot();
		plot.setInsets(new RectangleInsets(1, 3, 3, 3));

		plot.getDomainAxis().setTickLabelPaint(Color.white);
		plot.getRangeAxis().setTickLabelPaint(Color.white);
		
		setChartBackgroundColorNormal();
		plot.setDomainGridlinePaint(new Color(30, 30, 30));
		plot.setRangeGridlinePaint(new Color(30, 30, 30));

		plot.setAxisOffset(new RectangleInsets(0,0,0,0));
		plot.setDomainCrosshairVisible(false);
		plot.setRangeCrosshairVisible(false);
		// Puts the value axis on the right side of the plot.
		plot.setRangeAxisLocation(0, AxisLocation.TOP_OR_RIGHT);
	}

	public void setChartBackgroundColorUpdating()
	{
		jFreeChart.getXYPlot().setBackgroundPaint(colorChartUpdating);
	}

	public void setChartBackgroundColorNormal()
	{
		jFreeChart.getXYPlot().setBackgroundPaint(colorChartBackground);
	}

	public void setPanelBackgroundColorSelected()
	{
		jFreeChart.setBackgroundPaint(colorPanelSelected);
	}

	public void setPanelBackgroundColorNormal()
	{
		jFreeChart.setBackgroundPaint(colorPanelNormal);
	}
	
	public Collection<TO_SeriesDesc> getSeriesDescs()
	{
		return(this.seriesDescs);
	}
	
	/**
	 * New descriptions make the next loadChartData recreate every series instead of only updating
	 * values.
	 */
	public void setSeriesDescs(Collection<TO_SeriesDesc> _seriesDescs)
	{
		seriesDescs = _seriesDescs;
		forceCompleteUpdate = true;
	}

	public TO_User getChartOwner()
	{
		return(this.chartOwner);
	}
	
	/**
	 * A full rebuild is forced only when the seconds differ; a new object with the same seconds
	 * just replaces the reference.
	 */
	public void setTimeGranularity(TO_TimeGranularity _timeGranularity)
	{
		if (_timeGranularity.getSeconds() != timeGranularity.getSeconds())
		{
			forceCompleteUpdate = true;
		}
		
		this.timeGranularity = _timeGranularity;
	}

	public TO_TimeGranularity getTimeGranularity()
	{
		return(this.timeGranularity);
	}
	
	/**
	 * Takes effect on the next appearance update, because getDataset reads this flag each time it
	 * builds a dataset.
	 */
	public void setShowAsPercentage(boolean _showAsPercentage)
	{
		this.showAsPercentage = _showAsPercentage;
	}
	
	public boolean getShowAsPercentage()
	{
		return(this.showAsPercentage);
	}

	public Date getActiveMainTime() // theEndTime
	{
		return(chartActiveTime.getEndTime());
	}
	
	public long getActiveHistoryOverlayMillis()// theOverlayTime
	{
		return(chartActiveTime.getTimeOffsetMillis(1)); // startTime/endTime[1]
	}
	
	public long getDefaultHistoryOverlayMillis()
	{
		return(chartDefaultTime.getTimeOffsetMillis(1)); // start/end time[1]
	}
	
	public long getActiveTimespanMillis()
	{
		return(chartActiveTime.getTimeSpanMillis()); // startTime/endTime[0]
	}
	
	public long getDefaultTimespanMillis()
	{
		return(chartDefaultTime.getTimeSpanMillis());
	}
	
	public void addChartMouseListener(ChartMouseListener _chartMouseListener)
	{
		chartPanel.addChartMouseListener(_chartMouseListener);
	}
	
	public long getChartId()
	{
		return(chartID);
	}
	
	public String getChartName()
	{
		return(chartName);
	}

	public void setChartName(String _name)
	{
		// The title shows the new name only after the next appearance update.
		chartName = new String(_name); 
	}
	
	public Collection<TO_SeriesMeasure> getSeriesMeasures()
	{
		return(seriesMeasures);
	}
	
	public void setSeriesMeasures(Collection<TO_SeriesMeasure> _seriesMeasures)
	{
		seriesMeasures = _seriesMeasures;
	}
	
	
	public JFreeChart getJFreeChart()
	{
		return(jFreeChart);
	}
	
	public ChartPanel getChartPanel()
	{
		return(chartPanel);
	}

	public void updateChartAppearanceEDT() throws Exception
	{
		// A zero wait means that if loadChartData holds the lock, this call returns at once and
		// leaves the chart as it is.
		boolean locked = lock.tryLock(0, TimeUnit.SECONDS);
		
		if (!locked)
		{
			return;
		}
		
		try
		{
			updateChartAppearanceEDTPrivate();
		}
		catch (Exception ex)
		{
			// Rethrown after the finally block has released the lock.
			throw(ex);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	private void updateChartAppearanceEDTPrivate() throws Exception
	{
		XYPlot plot = jFreeChart.getXYPlot();
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM, HH:mm");

		StringBuffer historyOverlayTitle = new StringBuffer();

		// The overlay offset is split into a unit and a quantity; a positive quantity is shown
		// with "-" and a negative one with "+", so quantity 2 gives " (-2 <unit>)" and -2 gives "
		// (+2 <unit>)".
		if (chartActiveTime.getTimeOffsetMillis(1) != 0) // overlay time active?
		{
			TO_Static.TimeUnitEnum timeUnit = TO_Static.getTimeUnit(chartActiveTime.getTimeOffsetMillis(1));
			long unitQty = TO_Static.getTimeUnitQty(chartActiveTime.getTimeOffsetMillis(1), timeUnit);
			historyOverlayTitle.append(" (" + (unitQty > 0 ? "-" : "+") + Math.abs(unitQty) + " " + timeUnit.name().toLowerCase() + ")");
		}

		// Title layout is name, granularity, optional overlay note, optional "(%)" and the
		// formatted end time of the main line.
		jFreeChart.setTitle(getChartName() + "      (" + timeGranularity.toString().toLowerCase() + ")" + historyOverlayTitle + (getShowAsPercentage() ? " (%)" : "") + "  " + dateFormat.format(chartActiveTime.getEndTime().getTime()));

		// A white title marks a live chart, and a red-violet one marks a window that is not live.
		if (chartActiveTime.isLive())
		{
			jFreeChart.getTitle().setPaint(new Color(240, 240, 240)); // set the title font color to White
		}
		else
		{
			jFreeChart.getTitle().setPaint(new Color(220, 0, 140)); // set the title font color to Red-Violet
		}

		DateAxis timeAxis = (DateAxis) plot.getDomainAxis();

		XYItemRenderer mainRenderer = plot.getRenderer(0);
		XYItemRenderer historyOverlayRenderer = null;

		// Integer division truncates, so a 90-second span gives 1 minute and 0 hours.
		long minutes = chartActiveTime.getTimeSpanMillis() / (60 * 1000); 
		long hours = chartActiveTime.getTimeSpanMillis() / (60 * 60 * 1000); 
		long days = chartActiveTime.getTimeSpanMillis() / (24 * 60 * 60 * 1000);

		// minutes / 26 is roughly the minutes per tick for about 26 labels; for a 4-hour span, 240
		// / 26 = 9, which fails the <= 5 test and passes <= 10, giving 10-minute ticks.
		switch (timeGranularity.getGeneralUnit())
		{
		case MINUTE:
			if (minutes / 26 < 1) // almost all of the 1 minute increment tick labels will be shown
			{
				timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
				timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MINUTE, 1));
				break;
			}
			if (minutes / 26 <= 5)
			{
				timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
				timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MINUTE, 5));
				break;
			}
			if (minutes / 26 <= 10)
			{
				timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
				timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MINUTE, 10));
				break;
			}
			if (minutes / 26 <= 15)
			{
				timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
				timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MINUTE, 15));
				break;
			}
			if (minutes / 26 <= 30)
			{
				timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
				timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MINUTE, 30));
				break;
			}
			if (minutes / 26 <= 60)
			{
				timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
				timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.HOUR, 1));
				break;
			}
			// A MINUTE chart falls through to HOUR once minutes / 26 exceeds 180, that is from
			// 4706 minutes (about 78 hours); 78 / 52 = 1 then picks 3-hour ticks.
			if (minutes / 26 <= 180)
			{
				timeAxis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));
				timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.HOUR, 3));
				break;
			}
			// else fall through
		case HOUR:
			// hours / 52 picks 1-hour ticks under 52 hours, 3-hour ticks under 208 hours, 6-hour
			// ticks under 364 hours, and day ticks beyond that.
			if (hours / 52 < 1) // almost all/most of the 1 hour increment tick labels will be shown
			{
				timeAxis.setDateFormatOverride(new SimpleDateFormat("HH"));
				timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.HOUR, 1));
				break;
			}
			if (hours / 52 <= 3)
			{
				timeAxis.setDateFormatOverride(new SimpleDateFormat("HH"));
				timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.HOUR, 3));
				break;
			}
			if (hours / 52 <= 6)
			{
				timeAxis.setDateFormatOverride(new SimpleDateFormat("HH"));
				timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.HOUR, 6));
				break;
			}
			// else fall through
		default:
			timeAxis.setDateFormatOverride(new SimpleDateFormat("MMM-d"));
			// Day step is days / 20 + 1, so spans under 20 days get 1-day ticks and a 30-day span
			// gets 2-day ticks.
			timeAxis.setTickUnit(new DateTickUnit(DateTickUnitType.DAY, (int) (days / 20) + 1));
			break;
		}

		// set the main dataset and the visible time range
		plot.setDataset(0, getDataset(0));
		// The visible range is the main time line; the overlay gets its own hidden axis below.
		timeAxis.setRange(chartActiveTime.getStartTime().getTime(), chartActiveTime.getEndTime().getTime()); 

		timeAxis.setVisible(true);

		if (chartActiveTime.getTimeOffsetMillis(1) != 0) // overlay time active?
		{
			DateAxis domainHistoryAxis = null;

			try
			{
				// Cloning keeps the main axis's tick unit and date format, so only the range
				// differs on the overlay axis.
				domainHistoryAxis = (DateAxis) timeAxis.clone();
				domainHistoryAxis.setVisible(false); // make the historical axis invisible
				// The overlay range is the main window moved back by the overlay offset.
				domainHistoryAxis.setRange(chartActiveTime.getStartTime(1).getTime(), chartActiveTime.getEndTime(1).getTime()); 
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			plot.setDomainAxis(1, domainHistoryAxis);

			plot.setDataset(1, getDataset(1));
			// Mapping dataset 1 to axis 1 draws the earlier period across the same plot width as
			// the main data.
			plot.mapDatasetToDomainAxis(1, 1);

			// create a new renderer for the new dataset
			historyOverlayRenderer = new StandardXYItemRenderer();
			historyOverlayRenderer.setBaseSeriesVisibleInLegend(false);

			plot.setRenderer(1, historyOverlayRenderer);
		}
		else
		{
			// Without an overlay only the dataset is cleared, so nothing is drawn against axis 1.
			plot.setDataset(1, null);
		}

		// seriesNum advances for every measure, even one with a null measure, so renderer index n
		// is always the measure at position n in seriesMeasures.
		int seriesNum = 0;

		for (TO_SeriesMeasure seriesMeasure : seriesMeasures)
		{			
			TO_TableColumn measure = seriesMeasure.getMeasure();			

			if (measure != null)
			{
				mainRenderer.setSeriesVisible(seriesNum, seriesMeasure.isVisible());
				mainRenderer.setSeriesPaint(seriesNum, seriesMeasure.getColor());

				if (chartActiveTime.getTimeOffsetMillis(1) != 0) // overlay time active?
				{
					historyOverlayRenderer.setSeriesVisible(seriesNum, seriesMeasure.isVisible());

					// A dotted line with 1-pixel dashes and 2-pixel gaps sets overlay lines apart
					// from the solid main lines.
					Stroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, new float[] { 1f, 2f }, 0);
					historyOverlayRenderer.setSeriesPaint(seriesNum, seriesMeasure.getHistoryOverlayColor());
					historyOverlayRenderer.setSeriesStroke(seriesNum, stroke);
				}
			}

			seriesNum++;
		}
	}


	public void setActiveMainTime(Date _time)
	{ 
		chartActiveTime.setMainTime(_time);
	}
	
	/**
	 * Offset is main end time minus the given time, so a main end of 12:00 and an overlay time of
	 * 11:00 give 3,600,000 ms.
	 */
	public void setActiveOverlayTime(Date _time) 
    { 
		// the overlay offset is measured from the end time of the main time line (index 0)
		chartActiveTime.setOrAppendTimeOffsetMillis(1, chartActiveTime.getEndTime(0).getTime() - _time.getTime()); 
    }
	
	public void setActiveOverlayOffsetMillis(long _millis)
	{
		chartActiveTime.setOrAppendTimeOffsetMillis(1, _millis); 
	}
	
	public void setDefaultOverlayOffsetMillis(long _millis)
	{
		chartDefaultTime.setOrAppendTimeOffsetMillis(1, _millis); 
	}

	/**
	 * Copies only the overlay offset; the active span and main time are kept.
	 */
	public void revertOverlayTime()
	{
		chartActiveTime.setOrAppendTimeOffsetMillis(1, chartDefaultTime.getTimeOffsetMillis(1));
	}
	
	public void revertTimespan()
	{
		chartActiveTime.setTimeSpanMillis(chartDefaultTime.getTimeSpanMillis());
	}
	
	public void incrementTime(int _timeIndex, long _millis)
	{
		chartActiveTime.incrementTime(_timeIndex, _millis);
	}

	/**
	 * The floor is two units of the granularity; any other general unit leaves it at 0, which
	 * means no floor.
	 */
	private long getMinTimespanMillis()
	{
		long minTimeSpanMillis = 0;
		
		// default the minimum timespan based on the time granularity
		
		switch (timeGranularity.getGeneralUnit())
		{
		case MINUTE:
			minTimeSpanMillis = 2 * 60 * 1000; // 2 minutes
			break;
		case HOUR:
			minTimeSpanMillis = 2 * 60 * 60 * 1000; // 2 hours
			break;
		case DAY:
			// 2 * 24 * 60 * 60 * 1000 = 172,800,000, which still fits in an int before it is
			// widened to long.
			minTimeSpanMillis = 2 * 24 * 60 * 60 * 1000;
			break;
		default:
			break;
		}
		
		return(minTimeSpanMillis);
	}
	
	/**
	 * Requests below the floor are raised to it, so with MINUTE granularity 30,000 ms becomes
	 * 120,000 ms.
	 */
	public void setActiveTimespan(long _millis)
	{
		chartActiveTime.setTimeSpanMillis(Math.max(getMinTimespanMillis(), _millis));
	}
	
	public void setDefaultTimespan(long _millis)
	{
		chartDefaultTime.setTimeSpanMillis(Math.max(getMinTimespanMillis(), _millis));
	}
	
	public boolean isLive()
	{
		return(chartActiveTime.isLive());
	}

	public void setLive(boolean _isLive)
	{
		chartActiveTime.setLive(_isLive);
	}

	public void loadChartData() throws Exception
	{
		// Waits for the lock, unlike updateChartAppearanceEDT, so a data load is never skipped.
		lock.lock();
		
		try
		{
			// for each data point series associated with chart
			for (TO_SeriesMeasure seriesMeasure : seriesMeasures)
			{
				// Series for time lines beyond the current count are dropped first, so an overlay
				// removed since the last load leaves no stale series.
				seriesMeasure.removeUnusedTimeIndexes(chartActiveTime.getTimeLineCount());
				
				for (int timeIndex = 0; timeIndex < chartActiveTime.getTimeLineCount(); timeIndex++)
				{
					// A series is built when it is missing or when a full rebuild is pending;
					// after that, only its values are refreshed for the line's time range.
					if ((seriesMeasure.timeSeriesExists(timeIndex) == false) || (forceCompleteUpdate == true))
					{
						TO_Static.TimeUnitEnum timeUnit = TO_Static.getTimeUnit(chartActiveTime.getTimeOffsetMillis(timeIndex));
						long unitQty = TO_Static.getTimeUnitQty(chartActiveTime.getTimeOffsetMillis(timeIndex), timeUnit);
						seriesMeasure.createTimeSeries(timeIndex, timeGranularity, timeUnit, unitQty);
					} 
					
					seriesMeasure.updateTimeSeries(timeIndex, chartActiveTime.getTimeRange(timeIndex));	
				}
			}
			
			// Cleared only after every measure and time line has loaded; if an exception is
			// thrown, the flag stays set and the next load rebuilds everything again.
			forceCompleteUpdate = false;
		}
		finally
		{
			lock.unlock();
		}
	} 
	
	/**
	 * Builds the dataset for one time line (_axis 0 is main, 1 is overlay) from series copies,
	 * either raw or converted to group percentages.
	 */
	@SuppressWarnings("unchecked")
	private TimeSeriesCollection getDataset(int _axis)
	{
		TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection();
		TimeSeriesCollection timeSeriesCollectionPct = new TimeSeriesCollection(); // this is always instantiated but only used when showAsPercentage is true
		List<TO_SeriesMeasure> shownSeriesMeasures = new Vector<TO_SeriesMeasure>(); // the measures with a series at _axis, in collection order

		for (TO_SeriesMeasure seriesMeasure : seriesMeasures)
		{
			// A measure whose list holds null at this index contributes no series to this dataset.
			TimeSeries tsCopy = seriesMeasure.getTimeSeriesListCopy().get(_axis);
			
			if (tsCopy != null)
			{
				timeSeriesCollection.addSeries(tsCopy);
				shownSeriesMeasures.add(seriesMeasure);

				if (getShowAsPercentage() == true)
				{
					// The percentage copy is added in the same order as shownSeriesMeasures, which
					// the index-based fill below relies on.
					List<TimeSeries> tsPct = seriesMeasure.createPercentageTimeSeriesCopy(chartActiveTime);
					timeSeriesCollectionPct.addSeries(tsPct.get(_axis));	
				}
			}
		}

		if (getShowAsPercentage() == false)
		{
			return(timeSeriesCollection);
		}

		// percentage mode...
		
		RegularTimePeriod[] timePeriodBounds = getTimePeriodBounds(timeSeriesCollection);
		
		if (timePeriodBounds[0] == null)
		{
			return(timeSeriesCollectionPct);
		}
		
		// calculating the percentages only needs to be done for the appropriate time axis...
		
		for (RegularTimePeriod iTimePeriod = timePeriodBounds[0]; iTimePeriod.getLastMillisecond() <= timePeriodBounds[1].getLastMillisecond(); iTimePeriod = iTimePeriod.next())
		{
			// Ten slots hold sums for groups 1 to 10, stored at indices 0 to 9.
			double[] seriesSum = new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			
			// find the sum of each series group at each time period
			
			for (TO_SeriesMeasure seriesMeasure : shownSeriesMeasures)
			{
				Number numberValue = seriesMeasure.getTimeSeries(_axis).getValue(iTimePeriod);
				int groupZeroBase = seriesMeasure.getGroup() - 1;

				if (numberValue != null)
				{
					// Missing values add nothing to their group's sum.
					seriesSum[groupZeroBase] += numberValue.doubleValue();
				}
			}
			
			// set the value of each percentage series time period to the value of the actual series time period divided by the sum total for all series in the same group
			// if a sum total is zero, the resulting percentage is also zero (zero divided by anything calculates zero, but dividing by zero is undefined, so set to zero manually)

			int iSeries = 0;
			for (TO_SeriesMeasure seriesMeasure : shownSeriesMeasures)
			{
				Number seriesValue = seriesMeasure.getTimeSeries(_axis).getValue(iTimePeriod); 			
				int groupZeroBase = seriesMeasure.getGroup() - 1;
				double percentageValue = 0;

				// With values 30 and 10 in group 1 the sum is 40, giving 75 and 25; a null value
				// or a sum of 0 or less gives 0.
				if (seriesValue != null && seriesSum[groupZeroBase] > 0)
				{
					percentageValue = (seriesValue.doubleValue() / seriesSum[groupZeroBase]) * 100;
				}
					
				// iSeries counts the measures that added a percentage series above, in the same
				// order.
				timeSeriesCollectionPct.getSeries(iSeries).add(iTimePeriod, percentageValue);
				iSeries++;
			}
		}

		return(timeSeriesCollectionPct);
	}
	
	
	/**
	 * Returns the earliest first period and latest last period across all non-empty series, or two
	 * nulls when every series is empty; the array below is only scratch space for each series'
	 * ends.
	 */
	private RegularTimePeriod[] getTimePeriodBounds(TimeSeriesCollection _timeSeriesCollection)
	{
		RegularTimePeriod[] timePeriod = new RegularTimePeriod[2];
		RegularTimePeriod timePeriodMin = null;
		RegularTimePeriod timePeriodMax = null;
		
		// iterate through the series collection to find the min and the max time periods
		
		for (int iSeries = 0; iSeries < _timeSeriesCollection.getSeriesCount(); iSeries++) 
		{
			TimeSeries ts = _timeSeriesCollection.getSeries(iSeries);

			if (ts.getItemCount() > 0) 
			{
				timePeriod[0] = ts.getTimePeriod(0);
				timePeriod[1] = ts.getTimePeriod(ts.getItemCount() - 1);
				
				// The first non-empty series seeds both bounds, so the comparisons below never see
				// a null.
				if (timePeriodMin == null)
				{
					timePeriodMin = timePeriod[0];
					timePeriodMax = timePeriod[1];
				}
				
				if (timePeriod[0].getFirstMillisecond() < timePeriodMin.getFirstMillisecond())
				{
					timePeriodMin = timePeriod[0];
				}

				if (timePeriod[1].getLastMillisecond() > timePeriodMax.getLastMillisecond())
				{
					timePeriodMax = timePeriod[1];
				}
			}
		}

		return(new RegularTimePeriod[] { timePeriodMin, timePeriodMax });
	}
	
	@Override
	public String toString()
	{
		// The chart's name is what shows wherever the chart is rendered as text.
		return(chartName);
	}
}
