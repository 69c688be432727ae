package to_client;

import java.util.Collection;
import java.util.Vector;

import to_common.TO_Table;
import to_common.TO_TableColumn;

/**
 * A named series of one installed table: all its rows, or its rows with one value of one
 * dimension. A static list holds the series that charts can show.
 */
public class TO_SeriesDesc
{
    private static Collection<TO_SeriesDesc> globalSeriesDescs = new Vector<TO_SeriesDesc>();

    private TO_Table table;
    private TO_TableColumn dimension;
    private Object dimensionValue;

    /**
     * A null dimension stands for the whole table.
     */
    public TO_SeriesDesc(TO_Table _table, TO_TableColumn _dimension, Object _dimensionValue)
    {
        table = _table;
        dimension = _dimension;
        dimensionValue = _dimensionValue;
    }

    /**
     * The table's name, followed by "[dimension=value]" for one value of a dimension.
     */
    public String getSeriesName()
    {
        if (dimension == null)
            return table.getTableName();
        return table.getTableName() + "[" + dimension.getName() + "=" + dimensionValue + "]";
    }

    public TO_Table getTable()
    {
        return table;
    }

    public TO_TableColumn getDimension()
    {
        return dimension;
    }

    public Object getDimensionValue()
    {
        return dimensionValue;
    }

    public static Collection<TO_SeriesDesc> getGlobalSeriesDescs()
    {
        return globalSeriesDescs;
    }

    public static void setGlobalSeriesDescs(Collection<TO_SeriesDesc> _seriesDescs)
    {
        globalSeriesDescs = _seriesDescs;
    }

    @Override
    public String toString()
    {
        return getSeriesName();
    }
}
