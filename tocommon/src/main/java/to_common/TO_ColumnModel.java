/*
 * A Swing table model that shows a list of TO_Column objects as rows with four cells: name, data
 * type plus format, value type, and a Use checkbox. The column list is kept by reference, not
 * copied, so edits to names and types go straight into the caller's TO_Column objects. The Use
 * flags live in a separate Boolean vector indexed by row. Setting the sequence, time and timezone
 * column names changes those rows' Use flags and locks the cells in isCellEditable, and
 * getSelectedColumns returns the rows whose flag is on.
 */
package to_common;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class TO_ColumnModel extends AbstractTableModel {
    private Vector<TO_Column> columns = null;
    /**
     * One flag per row, in the same order as columns; it is sized once in the constructor, so rows
     * added to or removed from columns later are not mirrored here.
     */
    private Vector<Boolean> selectedColumnIndexes = null;
    private String sequenceColumnName = new String(); // Use an empty, instead of null.
    private String timeColumnName = new String(); // Use an empty, instead of null.
    private String timezoneColumnName = new String(); // Use an empty, instead of null.
    private boolean isEditable;
    
    /**
     * Every row starts selected except the TO_RECORD_COUNT and TO_SNAPSHOT rows, which start
     * unselected.
     */
    public TO_ColumnModel(
        Vector<TO_Column> _columns,
        boolean _isEditable
    ) {
        columns = _columns;
        isEditable = _isEditable;
        selectedColumnIndexes = new Vector<Boolean>();
        for( int i = 0; i < columns.size(); i++ ) {
            String columnName = _columns.get( i ).getName();
            if(
                columnName.compareTo( TO_DataSource.TO_RECORD_COUNT ) == 0 ||
                columnName.compareTo( TO_DataSource.TO_SNAPSHOT ) == 0
            ) {
                selectedColumnIndexes.add( false );
            } else {
                selectedColumnIndexes.add( true );
            }
        }
    }

    @Override
    public int getColumnCount() {
        return TO_Column.fieldNames.length;
    }

    @Override
    public int getRowCount() {
        return columns.size();
    }

    @Override
    public String getColumnName( int col ) {
        return TO_Column.fieldNames[col];
    }

    @Override
    public Class getColumnClass( int col ) {
        // The class is taken from row 0, so the table needs at least one row. The Use cell reports
        // Boolean, which Swing draws as a checkbox, and the other cells report String.
        return getValueAt( 0, col ).getClass();
    }

    public Object getValueAt( int row, int col ) {
        TO_Column column = columns.get( row );
        if( col == 0 ) {
            return column.getName();
        } 
        else if( col == 1 ) {
            // The type name is followed by a space and the format when one is set; for example,
            // TIMESTAMPTZ with format yyyy-MM-dd shows as "TIMESTAMPTZ yyyy-MM-dd".
            StringBuffer format = new StringBuffer();
            if( column.getFormat() != null ) {
                format.append( " " + column.getFormat() );
            }
            return column.getColumnDataType().name() + format.toString();
        }
        else if( col == 2 ) {
            return column.getColumnValueType().name();
        }
        else if( col == 3 ) {
            return selectedColumnIndexes.get( row );
        }
        else {
            return new String( "Undefined" );
        }
    }

    /**
     * The value is cast to what the column expects: String for 0, a ColumnDataType for 1, a
     * ColumnValueType for 2 and Boolean for 3; a value of any other type throws
     * ClassCastException. A row update is fired after every call, even for an unknown column.
     */
    @Override
    public void setValueAt( Object value, int row, int col ) {
        if( col == 0 ) {
            columns.get( row ).setName( (String)value );
        }
        if( col == 1 ) {
            TO_Column.ColumnDataType dataType = (TO_Column.ColumnDataType)value;
            TO_Column column = columns.get( row );
            column.setColumnDataType( dataType );
        }
        if( col == 2 ) {
            columns.get( row ).setColumnValueType( (TO_Column.ColumnValueType)value );
        }
        if( col == 3 ) {
            selectedColumnIndexes.set( row, (Boolean)value );
        }
        fireTableRowsUpdated( row, row );
    }
    
    @Override
    public boolean isCellEditable( int _row, int _col ) {
        TO_Column column = columns.get( _row );
        
        switch( _col ) {
            case 0: // Name.
                if( isEditable ) {
                    return true;
                } else {
                    return false;
                }
            case 1: // Data type.
                // The data type is never editable by the end user.
                return false;
            // The record-count and snapshot rows are never switchable. An editable model allows
            // switching every other row. A read-only model allows it only for columns that are
            // neither TIMESTAMPTZ nor VARCHAR and are not the sequence column.
            case 2: // ColumnValueType.
                if(
                    getValueAt( _row, 0 ).toString().compareTo( TO_DataSource.TO_RECORD_COUNT ) == 0 ||
                    getValueAt( _row, 0 ).toString().compareTo( TO_DataSource.TO_SNAPSHOT ) == 0
                ) {
                    return false;
                } else if( isEditable ) {
                    return true;
                } else if(
                    column.getColumnDataType() == TO_Column.ColumnDataType.TIMESTAMPTZ ||
                    column.getColumnDataType() == TO_Column.ColumnDataType.VARCHAR ||
                    sequenceColumnName.compareTo( column.getName() ) == 0
                ) {
                    return false;
                } else {
                    return true;    
                }
            // Locked for the snapshot row and for the sequence, time and timezone columns, whose
            // flags the setters below control; the record-count row stays switchable.
            case 3: // "Use".
                if( getValueAt( _row, 0 ).toString().compareTo( TO_DataSource.TO_SNAPSHOT ) == 0 ) {
                    return false;
                } else if( sequenceColumnName.compareTo( column.getName() ) == 0 ) {
                    return false;
                } else if( timeColumnName.compareTo( column.getName() ) == 0 ) {
                    return false;
                } else if( timezoneColumnName.compareTo( column.getName() ) == 0 ) {
                    return false;
                } else {
                    return true;
                }
            default :
                return false;
        }
    }
    
    /**
     * Builds a new vector on each call and keeps the row order.
     */
    public Vector<TO_Column> getSelectedColumns() {
        Vector<TO_Column> selectedColumns = new Vector<TO_Column>();
        for( int i = 0; i < columns.size(); i++ ) {
            if( selectedColumnIndexes.get( i ).booleanValue() ) {
                selectedColumns.add( columns.get( i ) );
            }
                
        }
        return selectedColumns;
    }

    public TO_Column getColumn( int _row ) {
        return columns.get( _row );
    }

    public Vector<TO_Column> getColumns() {
        return columns;
    }

    public void setSelected( int row ) {
        selectedColumnIndexes.set( row, true );
        // Repaints every row, even though only one flag has changed.
        fireTableDataChanged();
    }

    public void setColumn( int _row, TO_Column _column ) {
        columns.set( _row, _column );
    }

    /**
     * Returns the index of the first row whose name matches exactly, or -1 when none does.
     */
    private int getRow( String _columnName ) {
        int row = 0;
        for( TO_Column column : columns ) {
            if( column.getName().compareTo( _columnName ) == 0 ) {
                return row;
            }
            row++;
        }
        return -1;
    }
    
    /**
     * Unknown names are ignored. Known names are written through setValueAt, so table listeners
     * see the change.
     */
    public void setUseColumn( String _columnName, boolean _onOff ) {
        int row = getRow( _columnName );
        if( row != -1 ) {
            setValueAt( _onOff, getRow( _columnName ), 3 );
        }
    }
    
    /**
     * The sequence column's Use flag is turned off unless the column is also the time column, in
     * which case it is turned on. For example, sequence "ts" with time "ts" stays on, while
     * sequence "seq" with time "ts" goes off. The stored name also locks the row's Use cell and,
     * in a read-only model, its value-type cell.
     */
    public void setSequenceColumn( String _sequenceColumnName ) {
        sequenceColumnName = _sequenceColumnName;
        if( _sequenceColumnName.compareTo( timeColumnName ) == 0 ) {
            setUseColumn( _sequenceColumnName, true );
        } else {
            setUseColumn( _sequenceColumnName, false );
        }
    }
    
    public void setTimeColumnName( String _timeColumnName ) {
        timeColumnName = _timeColumnName;
        // The time column is always turned on, whatever the sequence setting was.
        setUseColumn( _timeColumnName, true );
    }
    
    public void setTimezoneColumnName( String _timezoneColumnName ) {
        timezoneColumnName = _timezoneColumnName;
        // The timezone column is always turned on, and its Use cell is locked from then on.
        setUseColumn( _timezoneColumnName, true );
    }
}
