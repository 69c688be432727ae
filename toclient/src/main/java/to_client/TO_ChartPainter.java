/*
 * Runnable that applies one stage of a chart refresh: PREPARE tints the plot with the updating
 * color, and DONE rebuilds the chart's appearance, prints any exception, and always restores the
 * normal background.
 */
package to_client;

public class TO_ChartPainter implements Runnable
{
	public enum ChartAction { PREPARE, DONE };
	
	private TO_Chart chart = null;
	private ChartAction chartAction = null;
	
	TO_ChartPainter(TO_Chart _chart, ChartAction _chartAction)
	{
		chart = _chart;
		chartAction = _chartAction;
	}
	
	public void run()
	{
		switch (chartAction)
		{
			case PREPARE:
				chart.setChartBackgroundColorUpdating();   // set the plot background to the updating color
				break;
			case DONE:
				try
				{
					chart.updateChartAppearanceEDT();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					chart.setChartBackgroundColorNormal();
				}
				break;
			default:
				break;
		}
	}
}
