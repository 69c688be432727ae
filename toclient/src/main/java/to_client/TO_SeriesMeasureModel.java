/*
 * Adapts a list of series measures to a Swing table model, with one row per measure and six fixed
 * columns. Reads and edits find their column by comparing its header text, so the headers built in
 * the constructor must match the names tested in getValueAt and setValueAt. Rows share the measure
 * objects themselves, so a cell edit changes that measure directly. Adding or deleting rows fires
 * a full data-changed event so a table showing the model redraws.
 */
package to_client;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import to_common.TO_Column;
import to_common.TO_TableColumn;

public class TO_SeriesMeasureModel extends AbstractTableModel
{
    /**
     * Row order of the table; getSeriesMeasures returns this same vector, not a copy.
     */
    Vector<TO_SeriesMeasure> seriesMeasures;    
    private ArrayList<String> columnNames;

    public TO_SeriesMeasureModel(Collection<TO_SeriesMeasure> _seriesMeasures)
    {
        // Copying into a new vector means that adding or deleting rows leaves the caller's
        // collection unchanged.
        seriesMeasures = new Vector<TO_SeriesMeasure>(_seriesMeasures);        

        columnNames = new ArrayList<String>();
        columnNames.add(new String("Series name"));
        columnNames.add(new String("Color"));
        columnNames.add(new String("Measure"));
        columnNames.add(new String("Measure function"));
        columnNames.add(new String("Group"));
        columnNames.add(new String("Visible"));
    }
    
    public TO_SeriesMeasure getSeriesMeasure(int row)
    {
        return seriesMeasures.get(row);
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.size();
    }
    
    @Override
    public int getRowCount()
    {
        return seriesMeasures.size();
    }
    
    public Collection<TO_SeriesMeasure> getSeriesMeasures()
    {
        return seriesMeasures;
    }
    
    @Override
    public Object getValueAt(int row, int col)
    {
        // The header list decides what each column index means; for example, col 4 is "Group" and
        // returns the group int boxed as an Integer, while an unknown name yields a plain Object.
        String columnName = columnNames.get(col);
        TO_SeriesMeasure seriesMeasure = seriesMeasures.get(row);
        if (columnName.compareTo("Series name") == 0)
            return seriesMeasure.getSeriesDesc().getSeriesName();
        if (columnName.compareTo("Color") == 0)
            return seriesMeasure.getColor();
        if (columnName.compareTo("Measure") == 0)
            return seriesMeasure.getMeasure();
        if (columnName.compareTo("Measure function") == 0)
            return seriesMeasure.getMeasureFunction();
        if (columnName.compareTo("Group") == 0)
            return seriesMeasure.getGroup();
        if (columnName.compareTo("Visible") == 0)
            return seriesMeasure.isVisible();
        return new Object();
    }

    @Override
    public String getColumnName(int col)
    {
        return columnNames.get(col);
    }

    @Override
    public Class getColumnClass(int c)
    {
        // Column classes are taken from the values in row 0, so Group reports Integer and Visible
        // reports Boolean.
        return getValueAt(0, c).getClass();
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        // Column 0, the series name, is read-only; every other column can be edited.
        if (col > 0)
            return true;
        
        return false;
    }

    @Override
    public void setValueAt(Object value, int row, int col)
    {       
        String columnName = columnNames.get(col);
        TO_SeriesMeasure seriesMeasure = seriesMeasures.get(row);
        // Each cast expects the value to have the type that getValueAt returns for that column;
        // the series name has no branch and is never written.
        if (columnName.compareTo("Color") == 0)
            seriesMeasure.setColor((Color)value);
        if (columnName.compareTo("Measure") == 0)
            seriesMeasure.setMeasure((TO_TableColumn)value);
        if (columnName.compareTo("Measure function") == 0)
            seriesMeasure.setMeasureFunction((TO_Column.MeasureFunction)value);
        if (columnName.compareTo("Group") == 0)
            seriesMeasure.setGroup((Integer)value);
        if (columnName.compareTo("Visible") == 0)
            seriesMeasure.setVisible((Boolean)value);
    }

    public void addRow(TO_SeriesDesc _seriesDesc, TO_TableColumn _measure)
    {
        // New rows start yellow, with SUM, in group 1 and visible.
        Color color = Color.yellow;        
        TO_SeriesMeasure seriesMeasure = new TO_SeriesMeasure(_seriesDesc, _measure, TO_Column.MeasureFunction.SUM, color, 1, true);
        seriesMeasures.add(seriesMeasure);
        fireTableDataChanged();
    }

    public void deleteRow(int row)
    {
        seriesMeasures.remove(row);
        fireTableDataChanged();
    }

    public void deleteMeasure(TO_SeriesDesc _series)
    {
        // Removing through the iterator lets the vector shrink during the loop; matching uses
        // identity, so every measure holding this exact description object is removed.
        for (Iterator<TO_SeriesMeasure> measureIter = seriesMeasures.iterator(); measureIter.hasNext();)
        {
            TO_SeriesMeasure seriesMeasure =  measureIter.next();
            TO_SeriesDesc series = seriesMeasure.getSeriesDesc();
            if (series == _series)
                measureIter.remove();
        }
        
        fireTableDataChanged();
    }
}
