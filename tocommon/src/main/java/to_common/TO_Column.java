/*
 * Describes one column of a tabular source: its name, a reduced data type, a size, whether it is a
 * dimension or a measure, and an optional format string. The nested ColumnDataType enum maps JDBC
 * type codes, including the Oracle TIMESTAMPTZ code, onto five types plus UNDEFINED and gives the
 * SQL type name to write for each. ColumnValueType and MeasureFunction are plain tags. fieldNames
 * gives the four headings, in index order, that TO_ColumnModel shows and switches on, and
 * getColumnByName finds a column in a list by its name.
 */
package to_common;

import java.sql.Types;
import java.util.EnumMap;
import java.util.List;

import oracle.jdbc.OracleTypes;

public class TO_Column {

    public enum ColumnDataType {
        INTEGER, BIGINT, DOUBLE, VARCHAR, TIMESTAMPTZ, UNDEFINED;
        
        /**
         * Filled once by the static block below: every constant maps to its own name except
         * DOUBLE, which maps to DOUBLE PRECISION, so getSQLName has an entry for every constant.
         */
        private static EnumMap<ColumnDataType, String> SQLTypeNames = new EnumMap<ColumnDataType, String>( ColumnDataType.class );
        static {
            for( ColumnDataType col : ColumnDataType.values() ) {
                switch( col ) {
                    case DOUBLE :
                        SQLTypeNames.put( col, "DOUBLE PRECISION");
                        break;
                    default :
                        SQLTypeNames.put( col, col.name() );
                }
            }           
        }
        
        public String getSQLName() {
            return SQLTypeNames.get( this );
        }

        // _columnSize is used for identifying INTEGER vs BIGINT.
        // In this context columnSize is the number of digits. So any number above 4 digits are BIGINT.
        // _decimalDigits is used for identifying non-integer DOUBLE:s vs INTEGER and BIGINT.
        public static ColumnDataType mapToExternalColumnDataType(
            int _dataTypeId, String _dataTypeText, int _columnSize, int _decimalDigits
        ) {
            ColumnDataType columnDataType;
            // See class java.sql.Types
            switch( _dataTypeId ) {
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                    columnDataType = ColumnDataType.VARCHAR;
                    break;
                case Types.TIMESTAMP:
                case Types.DATE:
                case Types.TIME:
                case OracleTypes.TIMESTAMPTZ:
                    columnDataType = ColumnDataType.TIMESTAMPTZ;
                    break;
                // Booleans are carried as INTEGER.
                case Types.BOOLEAN:
                    columnDataType = ColumnDataType.INTEGER;
                    break;
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    columnDataType = ColumnDataType.INTEGER;
                    break;
                case Types.BIGINT :
                    columnDataType = ColumnDataType.BIGINT;
                    break;
                case Types.FLOAT :
                case Types.NUMERIC :
                case Types.DOUBLE :
                case Types.DECIMAL :
                case Types.REAL:
                    // Numeric codes are split by scale first and then by precision. For example,
                    // decimalDigits 2 gives DOUBLE; decimalDigits 0 with columnSize 4 gives
                    // INTEGER; decimalDigits 0 with columnSize 10 gives BIGINT.
                    if( _decimalDigits > 0 ) {
                        columnDataType = ColumnDataType.DOUBLE;
                    } else if( _columnSize <= 4 ) {
                        columnDataType = ColumnDataType.INTEGER;
                    } else {
                        columnDataType = ColumnDataType.BIGINT;
                    }
                    break;
                // Any code not listed above, such as BLOB or ARRAY, becomes UNDEFINED.
                default :
                    columnDataType = ColumnDataType.UNDEFINED;
            }
            // LONGVARCHAR columns named "text" map to VARCHAR.
            if( _dataTypeId == Types.LONGVARCHAR && _dataTypeText.compareToIgnoreCase( "text" ) == 0 ) {
                columnDataType = ColumnDataType.VARCHAR;
            }
            if( columnDataType == null ) {
                columnDataType = ColumnDataType.UNDEFINED;
            }
            return columnDataType;
        }
    }
    
    public enum ColumnValueType {
        DIMENSION, MEASURE
    }
    
    public enum MeasureFunction {
        SUM, AVG, MIN, MAX
    }
    
    private String name;
    private ColumnDataType columnDataType = null; // Virtual datatype, within Traffic Objects.
    /**
     * Set only by the constructor; there is no setter, so the size stays as it was first reported.
     */
    private int columnDataSize;
    private ColumnValueType columnValueType = null;
    /**
     * When non-null, TO_ColumnModel shows this after the type name in the Data type cell.
     */
    private String format = null;

    // The field names for the table that visualizes the column settings.
    public static final String[] fieldNames = { 
        "Name", "Data type", "Value type", "Use"
    };
    
    /**
     * Stores the arguments as given, with no checks; columnDataType and columnValueType must be
     * non-null before the column is shown, because TO_ColumnModel calls name() on both.
     */
    public TO_Column(
        String _name, ColumnDataType _columnDataType, int _columnDataSize, ColumnValueType _columnValueType, String _format    
    ) {
        name = _name;
        columnDataType = _columnDataType;
        columnDataSize = _columnDataSize;
        columnValueType = _columnValueType;
        format = _format;
    }
    public String getName() {
        return name;
    }
    public void setName( String _name ) {
        name = _name;
    }
    public ColumnDataType getColumnDataType() {
        return columnDataType;
    }
    public void setColumnDataType( ColumnDataType _columnDataType ) {
        columnDataType = _columnDataType;
    }
    public int getColumnDataSize() {
        return columnDataSize;
    }
    public ColumnValueType getColumnValueType() {
        return columnValueType;
    }
    public void setColumnValueType( ColumnValueType _columnValueType ) {
        columnValueType = _columnValueType; 
    }
    public String getFormat() {
        return format;
    }
    public void setFormat( String _format ) {
        format = _format;
    }
    
    /**
     * Linear, case-sensitive, exact match that returns the first hit, or null when nothing matches
     * or the list is empty.
     */
    public static TO_Column getColumnByName( String _columnName, List<TO_Column> _columns ) {
        for( TO_Column column : _columns ) {
            if( column.getName().compareTo( _columnName ) == 0 ) {
                return column;
            }
        }
        return null;
    }
}
