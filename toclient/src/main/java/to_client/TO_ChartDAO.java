package to_client;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Chart data access object (DAO) interface
 */
public interface TO_ChartDAO
{
	/**
	 * The owner's charts in the given views, each view's in position order.
	 */
	Map<TO_View, List<TO_Chart>> getCharts(TO_User _owner, Collection<TO_View> _views) throws Exception;

	/**
	 * Stores the chart and its series measures at the position in the view.
	 */
	void insertUpdateChart(TO_View _view, TO_Chart _chart, int _position) throws Exception;

	void deleteChart(TO_Chart _chart) throws Exception;

	void commit() throws Exception;

	void rollback();

	void close();
}
