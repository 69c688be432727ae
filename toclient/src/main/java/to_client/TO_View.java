/*
 * Holds one view's id, name, owner, column count and charts, together with a shared static list of
 * views. Charts keep their place in the list, so a chart's index is its grid position, and
 * insertUpdateChart keeps that place when a chart with the same id is stored again. The static
 * helpers search any collection of views, either by view id or by the JFreeChart object a chart
 * draws.
 */
package to_client;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.jfree.chart.JFreeChart;

import to_common.TO_Static;

/**
 * A named grid of charts, in position order, owned by one user. A static list holds the views
 * shown now.
 */
public class TO_View
{
    /**
     * A Vector, so single adds, removes and reads are synchronized. setGlobalViews refills this
     * same list rather than replacing it, so a list already got from getGlobalViews sees the new
     * contents.
     */
    private static List<TO_View> globalViews = new Vector<TO_View>();

    private long viewId;
    private String viewName;
    private TO_User viewOwner;
    private int numberOfColumns;
    /**
     * The index of a chart here is its position in the view, as getViewChartPosition reports it.
     */
    private List<TO_Chart> charts = new Vector<TO_Chart>();

    public TO_View(String _viewName, TO_User _viewOwner, int _numberOfColumns)
    {
        this(TO_Static.createKey(), _viewName, _viewOwner, _numberOfColumns);
    }

    public TO_View(long _viewId, String _viewName, TO_User _viewOwner, int _numberOfColumns)
    {
        viewId = _viewId;
        viewName = _viewName;
        viewOwner = _viewOwner;
        numberOfColumns = _numberOfColumns;
    }

    public long getViewId()
    {
        return viewId;
    }

    public String getViewName()
    {
        return viewName;
    }

    public void setViewName(String _viewName)
    {
        viewName = _viewName;
    }

    public TO_User getViewOwner()
    {
        return viewOwner;
    }

    public int getNumberOfColumns()
    {
        return numberOfColumns;
    }

    public void setNumberOfColumns(int _numberOfColumns)
    {
        numberOfColumns = _numberOfColumns;
    }

    public List<TO_Chart> getCharts()
    {
        return charts;
    }

    /**
     * Replaces the chart with the same id where it stands, or appends the chart.
     */
    public void insertUpdateChart(TO_Chart _chart)
    {
        // Matching is by chart id, not by equals: a chart with id 7 found at index 2 is replaced
        // at index 2, so it keeps its position.
        for (int position = 0; position < charts.size(); position++) {
            if (charts.get(position).getChartId() == _chart.getChartId()) {
                charts.set(position, _chart);
                return;
            }
        }
        charts.add(_chart);
    }

    public void removeChart(TO_Chart _chart)
    {
        charts.remove(_chart);
    }

    public int getViewChartPosition(TO_Chart _chart)
    {
        // Gives -1 when the chart isn't in the view.
        return charts.indexOf(_chart);
    }

    public static List<TO_View> getGlobalViews()
    {
        return globalViews;
    }

    public static void setGlobalViews(Collection<TO_View> _views)
    {
        globalViews.clear();
        globalViews.addAll(_views);
    }

    public static void addGlobalView(TO_View _view)
    {
        globalViews.add(_view);
    }

    public static void deleteGlobalView(TO_View _view)
    {
        globalViews.remove(_view);
    }

    /**
     * The view with that id, or null.
     */
    public static TO_View getView(Collection<TO_View> _views, long _viewId)
    {
        for (TO_View view : _views)
            if (view.getViewId() == _viewId)
                return view;
        return null;
    }

    /**
     * The chart drawn by that JFreeChart, or null.
     */
    public static TO_Chart getChart(Collection<TO_View> _views, JFreeChart _jFreeChart)
    {
        // Charts are matched by identity (==), so only the very JFreeChart object a chart holds is
        // found; views are searched in collection order and the first match wins.
        for (TO_View view : _views)
            for (TO_Chart chart : view.getCharts())
                if (chart.getJFreeChart() == _jFreeChart)
                    return chart;
        return null;
    }
}
