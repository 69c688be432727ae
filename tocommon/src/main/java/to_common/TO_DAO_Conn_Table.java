package to_common;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

public abstract  class TO_DAO_Conn_Table extends TO_Conn implements TO_TableDAO 
{
	public TO_DAO_Conn_Table() throws SQLException
	{
		super();
	}
	
private TO_Table makeTableFromResultSet(ResultSet _rs,
                                          TO_DataSource _dataSource,
                                          Vector<TO_TableColumn> _columns) throws SQLException
{
	String tableName = _rs.getString(1);
	String timeColumnName = _rs.getString("time_column_name"); 
	String timezoneColumnName = _rs.getString("timezone_column_name");
	int updateIntervalMins = _rs.getInt("update_interval_mins");
	String status = _rs.getString("status");
	int retentionDays = _rs.getInt("retention_days");
	
	TO_Table table = new TO_Table( 
			tableName, 
			_dataSource, 
			_columns,
			timeColumnName, 
			timezoneColumnName,
			updateIntervalMins,
			TO_Table.Status.valueOf(status),
			retentionDays);
	return table;
}

/**
 * Create a table.
 * -Make the table definition
 * -Create a record in the table definition table
 * -Create the table columns definition
 * -Create the physical table
 */
public TO_Table createTable( 
		                 String _tableName, 
		                 TO_DataSource _dataSource,
		                 Vector<TO_Column> _columns,
		                 String _timeColumnName, 
			             String _timezoneColumnName,
			             int _updateIntervalMins,
			             TO_Table.Status _status,
			             int _retentionDays) 
		                 throws Exception
{
	// Make table definition objects
	Vector<TO_TableColumn> tableColumns = new Vector<TO_TableColumn>();
	for(TO_Column column : _columns)
	{
		tableColumns.add(new TO_TableColumn(column));
	}
	TO_Table table = new TO_Table(_tableName, _dataSource, tableColumns, 
			                      _timeColumnName, _timezoneColumnName, _updateIntervalMins, _status,
			                      _retentionDays);
	
	// Insert the table into the meta tables
	try
	{
		insertUpdateTable(table);
	}
	catch(Exception ex)
	{
		throw new Exception("Could not update the table definition table for table " + 
				             table.getTableName() + ". " + ex.getMessage() );
	}
	
	// Insert table columns into the meta tables
	try
	{
		insertUpdateColumns(table);
	}
	catch (Exception ex)
	{
		throw new Exception("Could not update the column definition table for table " + 
				                     table.getTableName() + ". " + ex.getMessage() );
	}
	
	// Create table in trafficobjects_tables schema
	createPhysicalTable(table, null, null );
	return table;
}

/**
 * Create physical table using a table definition.
 *  -Create master table, by setting _nameExtension and _dayConstraint to null.
 *  -Create date partition table, by leaving the _dayConstraint non-null.
 *   In this case _nameExtension is "_YYYYMMDD".
 */
public void createPhysicalTable(TO_Table _table,
		                    String _nameExtension,
		                    Date _dayConstraint) throws Exception
{
	String tableName = _table.getTableName() + (_nameExtension != null ? _nameExtension : new String()); 
	StringBuffer createSQL = new StringBuffer(); 
	Statement st = conn.createStatement();
	try
	{
		createSQL.append("CREATE TABLE trafficobjects_tables." + tableName + "(");
		
		// Definition rows
		// For master table - all columns and no date constraint
		// For date partition table - no columns and date constraint
		if(_dayConstraint == null)
		{
			boolean isFirstColumn = true;
			for (TO_TableColumn col : _table.getColumns())
			{
				TO_Column.ColumnDataType columnDataType = col.getColumnDataType();
				if (!isFirstColumn)
				{
					createSQL.append(",");
				}
				isFirstColumn = false;
				String strColSize;
				if(columnDataType == TO_Column.ColumnDataType.VARCHAR)
				{
					strColSize = "(" + Integer.toString(col.getColumnDataSize()) + ")";
				}
				else
				{
					strColSize = new String();
				}
				createSQL.append(col.getName() + " " + columnDataType.getSQLName() + strColSize);
			}
		}
		if(_dayConstraint != null)
		{
			SimpleDateFormat checkFormat = new SimpleDateFormat("yyyy-MM-dd");
			createSQL.append("CONSTRAINT " + tableName + "_pk " +
	                     "PRIMARY KEY (" + _table.getTimeColumnName() + 
	                                       _table.getDimensionsExceptTimeCSV(true) + "),");
			Calendar cal = Calendar.getInstance();
			cal.setTime(_dayConstraint);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			createSQL.append("CHECK (" + _table.getTimeColumnName() + " >= TIMESTAMPTZ '" +
					                 checkFormat.format(_dayConstraint) + "' and " +
					                 _table.getTimeColumnName() + " < TIMESTAMPTZ '" + 
					                 checkFormat.format(cal.getTime()) + "')");
		}
		createSQL.append(")");
		
		// Inheritance
		if(_dayConstraint != null)
		{
			String motherTableName = "trafficobjects_tables." + _table.getTableName();
			createSQL.append(" INHERITS (" + motherTableName + ")");
		}
		st.executeUpdate(createSQL.toString());
		conn.commit();
	}
	catch (Exception ex)
	{
		throw new Exception("Could not create physical table. " + createSQL + ". " + ex.getMessage(), ex);
	}
	finally
	{
		st.close();
	}
}

/**
 * @param _tableName
 * @return true if the physical table exists, o/w false.
 * @throws Exception 
 */
private boolean tableExists(String _tableName) throws Exception 
{
	String sql = "select count(*) from pg_tables where tablename = ?";
	PreparedStatement st = conn.prepareStatement(sql);
	try
	{
		st.setString(1, _tableName.toLowerCase());
		ResultSet rs = st.executeQuery();
		rs.next();
		if(rs.getInt(1) == 0)
		{
			return false;
		}
		return true;
	}
	finally
	{
		st.close();
	}
}

/**
 * Get all tables from the meta tables.
 * @throws Exception 
 */
public Collection<TO_Table> getTables() throws Exception
{
	Vector<TO_Table> tables = new Vector<TO_Table>();
	Statement st = null;
	TO_DataSourceDAO dataSourceDAO = TO_DataSourceDAOFactory.getDataSourceDAO();
	try
	{
		st = conn.createStatement();
		ResultSet rs = st.executeQuery("SELECT * " +
				                       "FROM trafficobjects_core.tables " +
		                               "order by table_name");
		
		while(rs.next())
		{
			String tableName = rs.getString(1);
			TO_DataSource dataSource = dataSourceDAO.getDataSource(tableName);
			Vector<TO_TableColumn> columns = getTableColumns(tableName);
			TO_Table table = makeTableFromResultSet(rs, dataSource, columns);
			for(TO_TableColumn dimension : table.getDimensions())
			{
				Vector<Object> values = getDimensionLOV(table, dimension);
				dimension.setDimensionLOV(values);
			}
			tables.add(table);
		}
	}
	finally
	{
		st.close();
		dataSourceDAO.close();
	}
	return tables;
}

/**
 * @return Table columns
 * @throws Exception 
 */
public Vector<TO_TableColumn> getTableColumns(String _tableName) throws Exception
{
	PreparedStatement st = null;
	ResultSet rs = null;
	Vector<TO_TableColumn> tableColumns = new Vector<TO_TableColumn>(); 
	
	String selectSQL = new String("SELECT * " +
	                              "FROM trafficobjects_core.table_columns " +
	                              "WHERE table_name = ? " +
	                              "ORDER BY position");
    try
	{
		st = conn.prepareStatement(selectSQL);
		st.setString(1, _tableName);
		rs = st.executeQuery();
		while(rs.next())
		{
			String columnName = rs.getString("column_name");
			String columnDataType = rs.getString("column_data_type");
			String columnValueType = rs.getString("column_value_type");
			String columnFormat = rs.getString("column_format");
			
			TO_Column column = new TO_Column( 
					columnName,
					TO_Column.ColumnDataType.valueOf(columnDataType),
					10, /* Column size to be revised */
					TO_Column.ColumnValueType.valueOf(columnValueType),
					columnFormat);
			tableColumns.add(new TO_TableColumn(column));			
		}
	}
	finally
	{
		st.close();
	}
	return tableColumns;
	
}

/**
 * @return The dimension value domain
 * @throws Exception 
 */
public Vector<Object> getDimensionLOV(TO_Table _table, TO_TableColumn _dimension) throws Exception
{
	Vector<Object> lov = new Vector<Object>();
	Object dimensionValue = null;
	ResultSet rs = null;
	StringBuffer selectSQL = new StringBuffer();
	
	selectSQL.append("select distinct value from trafficobjects_core.table_column_lov where ");
	selectSQL.append("table_name = ? and ");
	selectSQL.append("column_name = ? ");
	selectSQL.append("order by value");
	PreparedStatement st = conn.prepareStatement(selectSQL.toString());
	st.setString(1, _table.getTableName());
	st.setString(2, _dimension.getName());
	rs = st.executeQuery();
	while(rs.next())
	{
		switch(_dimension.getColumnDataType())
		{
		case TIMESTAMPTZ:
			dimensionValue = rs.getTimestamp("value");
			break;
		case DOUBLE:
			dimensionValue = rs.getDouble("value");
			break;
		case INTEGER:
			dimensionValue = rs.getInt("value");
			break;
		case BIGINT:
			dimensionValue = rs.getLong("value");
			break;
		case VARCHAR:
			dimensionValue = rs.getString("value");
			break;
		default:
			break;
		}
		if(dimensionValue == null)
		{
			dimensionValue = new String("null");
		}
		lov.add(dimensionValue);
	}
	st.close();
	return lov;	
}

/**
 * Get the list of tables from the given schema.
 * The list consists of vectors of strings. Every record contains
 * table schema and table name. 
 */
public Vector<Vector<String>> getRemoteTableList(String _schema) throws Exception
{
	Statement st = null;
	ResultSet rs = null;
	Vector<Vector<String>> tables = new Vector<Vector<String>>();
	try
	{
		st = conn.createStatement();
		DatabaseMetaData metaData = conn.getMetaData();
		rs = metaData.getTables(null, _schema, "%", null);
		while(rs.next())
		{
			String tableSchema = rs.getString("TABLE_SCHEM");
			if(tableSchema == null)
			{
				tableSchema = rs.getString("TABLE_CAT");
			}
			String tableName = rs.getString("TABLE_NAME");
			Vector<String> row = new Vector<String>();
			row.add(tableSchema);
			row.add(tableName);
			tables.add(row);
		}
	}
	catch (SQLException ex)
	{
		throw new Exception("Failed to fetch table list. " + ex.getMessage());
	}
	finally
	{
		rs.close();
		st.close();
	}
	return tables;
}

public Vector<String> getRemoteSchemas() throws Exception
{
	Statement st = null;
	ResultSet rs = null;
	Vector<String> schemas = new Vector<String>();
	try
	{
		st = conn.createStatement();
		DatabaseMetaData metaData = conn.getMetaData();
		rs = metaData.getSchemas();
		while(rs.next())
		{
			String schemaName = rs.getString("TABLE_SCHEM");
			schemas.add(schemaName);
		}
	}
	catch (SQLException ex)
	{
		throw new Exception("Failed to fetch schema list. " + ex.getMessage());
	}
	finally
	{
		rs.close();
		st.close();
	}
	return schemas;
}

/**
 * Drop the given table. 
 * This involves:
 * -Delete records from meta table table_column_lov
 * -Delete record from meta table tables
 * -Delete records from meta table table_columns
 * -Delete records from meta table table_update_log
 * -Delete records from meta table task_log
 * -Drop all physical tables belonging to the table.
 * @throws Exception 
 */
public void deleteTable(TO_Table _table) throws Exception
{
	Statement st = null;
	String deleteSQL =  null;
	String exceptionMessage = null;
	try
	{
		st = conn.createStatement();
		exceptionMessage = new String("Could not delete from table table_column_lov. "); 
		deleteSQL = new String("DELETE from trafficobjects_core.table_column_lov " + 
		                       "where table_name = ?"); 
		deleteMetaRows(deleteSQL, _table.getTableName());
		
		exceptionMessage = new String("Could not delete from table tables. "); 
		deleteSQL = new String("DELETE from trafficobjects_core.tables " +
		                       "where table_name = ?"); 
		deleteMetaRows(deleteSQL, _table.getTableName());
		
		exceptionMessage = new String("Could not delete from table table_columns. "); 
		deleteSQL = new String("DELETE from trafficobjects_core.table_columns " +
		                        "where table_name = ?"); 
		deleteMetaRows(deleteSQL, _table.getTableName());
		
		exceptionMessage = new String("Could not delete from table table_update_log. "); 
		deleteSQL = new String("DELETE from trafficobjects_core.table_update_log " +
		                        "where table_name = ?"); 
		deleteMetaRows(deleteSQL, _table.getTableName());

		exceptionMessage = new String("Could not delete from table task_log. "); 
		deleteSQL = new String("DELETE from trafficobjects_core.task_log " +
		                        "where job_name = ?"); 
		deleteMetaRows(deleteSQL, _table.getTableName());

		exceptionMessage = new String("Could not delete physical data table. ");
		deleteSQL = new String("DROP TABLE trafficobjects_tables." + 
		                        _table.getTableName() + " CASCADE");
		st.executeUpdate(deleteSQL);
		if(_table.getDataSource().getClass() == TO_DataSourceTextFile.class)
		{
			exceptionMessage = new String("Could not delete physical data table. ");
			deleteSQL = new String("DROP TABLE trafficobjects_tables." + 
		                    _table.getTableName() + "_TMP");
			st.executeUpdate(deleteSQL);
		}
	}
	catch (Exception ex)
	{
		throw new Exception(exceptionMessage + ex.getMessage());
	}
	finally
	{
		st.close();
	}
}

/**
 * Execute a delete statement with the table name bound as its single parameter
 */
private void deleteMetaRows(String _sql, String _tableName) throws SQLException
{
	PreparedStatement ps = conn.prepareStatement(_sql);
	try
	{
		ps.setString(1, _tableName);
		ps.executeUpdate();
	}
	finally
	{
		ps.close();
	}
}

/**
 * Return data source columns
 * 
 * @param _dataSource
 * @throws Exception
 */
public Vector<TO_Column> getDataSourceColumns(TO_DataSourceRDBMS _dataSource) throws Exception
{
	Vector<TO_Column> columns = new Vector<TO_Column>();
	ResultSet rs = null;
	try
	{
		DatabaseMetaData metaData = conn.getMetaData();
		rs = metaData.getColumns(null, _dataSource.getDatabaseSchemaName(), _dataSource.getDatabaseTableName(), "%");
		while(rs.next())
		{
			String columnName = new String(rs.getString("COLUMN_NAME"));
			int columnDataTypeId = rs.getInt("DATA_TYPE");
			String columnTypeName = new String(rs.getString("TYPE_NAME"));
			
			int columnSize = Math.min(rs.getInt("COLUMN_SIZE"), 1024);
			int decimalDigits = rs.getInt("DECIMAL_DIGITS");
			TO_Column.ColumnDataType columnDataType = 
				TO_Column.ColumnDataType.mapToExternalColumnDataType(
	            columnDataTypeId, columnTypeName, columnSize, decimalDigits);
			TO_Column.ColumnValueType valueType;
			switch(columnDataType)
			{
			case DOUBLE:
			case INTEGER:
			case BIGINT:
				valueType = TO_Column.ColumnValueType.MEASURE;
				break;
			default:
				valueType = TO_Column.ColumnValueType.DIMENSION;
				break;
			}
			TO_Column column = new TO_Column(
					columnName,
					columnDataType,
					columnSize,
					valueType,
					null);
			columns.add(column);
		}
	}
	catch (SQLException ex)
	{
		rs.close();
		throw new Exception("Failed to fetch DataSource column definition. " + ex.getMessage());
	}
	finally
	{
		rs.close();
	}
	return columns;
}

/**
 * Create a prepared statement
 * @param _sqlStatement
 * @return the prepared statement
 * @throws Exception
 */
public PreparedStatement createPreparedStatement(String _sqlStatement) throws Exception
{
	return conn.prepareStatement(_sqlStatement);
}

/**
 * Bind the record values to the given insert statement and execute it
 * @param _table
 * @param _st
 * @param _record
 * @throws Exception
 */
public void insertRecord(TO_Table _table, PreparedStatement _st, List<Object> _record) throws Exception
{
	int iCol = 1;
	for(TO_Column column : _table.getColumns())
	{
		_st.setObject(iCol, _record.get(iCol-1));
		iCol++;
	}
	_st.executeUpdate();
}

/**
 * Insert new table into TO metatables or update the table definition with new values 
 * @param _table
 * @throws Exception 
 */
public void insertUpdateTable(TO_Table _table) throws Exception
{
	// Updates to perform
	boolean isNewTable = false;
	
	PreparedStatement st = null;
	ResultSet rs = null;
	try
	{
		st = conn.prepareStatement("SELECT * " +
				                   "from trafficobjects_core.tables " +
                                   "where table_name = ?",
                                   ResultSet.TYPE_SCROLL_INSENSITIVE, 
                                   ResultSet.CONCUR_UPDATABLE);
		st.setString(1, _table.getTableName());
		rs = st.executeQuery();
		isNewTable = !rs.last();
		if(isNewTable)
		{
			rs.moveToInsertRow();
			rs.updateString("table_name", _table.getTableName());
		}
		rs.updateString("time_column_name", _table.getTimeColumnName());		
		if(_table.getTimezoneColumnName() != null)
		{
			rs.updateString("timezone_column_name", _table.getTimezoneColumnName());
		}
		else
		{
			rs.updateNull("timezone_column_name");
		}
		rs.updateInt("update_interval_mins", _table.getUpdateIntervalMins());
		rs.updateString("status", _table.getStatus().name());
		rs.updateInt("retention_days", _table.getRetentionDays());
		if(isNewTable)
		{
			rs.insertRow();
		}
		else
		{
			rs.updateRow();
		}
	}
	finally
	{
		st.close();
	}
}

public void insertUpdateColumns(TO_Table _table) throws Exception
{
	PreparedStatement st = null;
	ResultSet rs = null;
	StringBuffer selectSQL = new StringBuffer();

	selectSQL.append("SELECT * " +
                     "from trafficobjects_core.table_columns ");
    selectSQL.append("WHERE ");
    selectSQL.append("table_name = ? and ");
    selectSQL.append("column_name = ? ");
    selectSQL.append("order by position");
    try
    {
    	st = conn.prepareStatement(selectSQL.toString(),
                                   ResultSet.TYPE_SCROLL_INSENSITIVE, 
                                   ResultSet.CONCUR_UPDATABLE);
    	st.setString(1, _table.getTableName());

    	// For each column
    	int rowNumber = 0;
    	for(TO_Column column : _table.getColumns())
    	{
    		boolean isNewColumn = false;
    		rowNumber ++;
    		st.setString(2, column.getName());
    		rs = st.executeQuery();
    		if(!rs.last())
    		{
    			// insert
    			isNewColumn = true;
    			rs.moveToInsertRow();
    			rs.updateString("table_name", _table.getTableName());
    			rs.updateString("column_name", column.getName());
    		}    		
    		rs.updateInt("position", rowNumber);
    		rs.updateString("column_data_type", column.getColumnDataType().name());
    		rs.updateString("column_value_type", column.getColumnValueType().name());
    		rs.updateString("column_format", column.getFormat());
    		if(isNewColumn)
    		{
    			rs.insertRow();
    		}
    		else
    		{
    			// update
    			rs.updateRow();
    		}
    	}
    }
    finally
    {
    	st.close();
    }
}

/****************************************************************************
 * Update table by:
 * -Resolve partitions by
 *   -Check if the partition table exists; create it if needed, and
 *   -Update the partition table.
 * -Return: 
 *   -Newest timestamp not in the future. OR null.
 *   -Sequence number of newest non-future timestamp.
 ****************************************************************************/
public TO_TableUpdateInfo updateData(TO_Table _table, ResultSet _rsSource) throws Exception
{
	Vector<Integer> partitionHashcodeList = new Vector<Integer>();
	int lastPartitionHashcode = 0;
	SimpleDateFormat partitionDateFormat = new SimpleDateFormat("yyyyMMdd");
	Timestamp timestampNow = new Timestamp(GregorianCalendar.getInstance().getTimeInMillis());
	
	// Prepared statement for inserts
	StringBuffer insertMasterSQL = new StringBuffer();
	String insertSQL = new String();
	
	// Prepared statement for N updates of a table
	StringBuffer updateMasterSQL = new StringBuffer();
	String updateSQL = new String();
	PreparedStatement stTargetInsert = null;
	PreparedStatement stTargetUpdate = null;
	
	String nullStringValue = new String("to_null");
	Vector<Object> dimensionValues = new Vector<Object>();
	Vector<Object> measureValues = new Vector<Object>();
	TO_TableUpdateInfo tableUpdateInfo = new TO_TableUpdateInfo(TO_TimeRange.InitOption.CRISSCROSS);
	Timestamp timeColumnTime = null;
	int timeColumnIndex = _table.getDimensions().indexOf(_table.getColumn(_table.getTimeColumnName()));
	String partitionVariable = "#part_name#";
	TO_DataSource.SequenceFormat sequenceFormat = _table.getDataSource().getSequenceFormat();
	boolean sequenceFormatIsYYYY = 
	   sequenceFormat != TO_DataSource.SequenceFormat.TIMESTAMP &&
	   sequenceFormat != TO_DataSource.SequenceFormat.NUMBER;
	int insertRowNumber = 0;
	int updateRowNumber = 0;
	
	try
	{
		//*************************
		// Prepare master insert and update SQL as templates;
		// the partition name is filled in per partition.
		//-------------------------
		insertMasterSQL.append("insert into trafficobjects_tables." + _table.getTableName() + "_" + partitionVariable + " values(");
		updateMasterSQL.append("update trafficobjects_tables." + _table.getTableName() + "_" + partitionVariable + " set (" + _table.getMeasuresCSV() + ") = ("); 
		for(int i = 0; i < _table.getMeasures().size(); i++)
		{
			if(i > 0)
			{
				updateMasterSQL.append(",");
			}
			updateMasterSQL.append("?");
		}
		updateMasterSQL.append(") where ");
		for(int i = 0; i < _table.getNumberOfColumns(); i++)
		{
			if(i > 0)
			{
				insertMasterSQL.append(",");
			}
			insertMasterSQL.append("?");
		}
		insertMasterSQL.append(")");
		
		// Add dimensions to update statements.
		// It is not needed to add dimensions to insert statements,
		// because they are provided sequentially.
		Iterator<TO_TableColumn> dimensionIter = _table.getDimensions().iterator();
		while(dimensionIter.hasNext())
		{
			TO_TableColumn dimension = dimensionIter.next();
			updateMasterSQL.append(dimension.getName() + " = ?");
			if(dimensionIter.hasNext())
			{
				updateMasterSQL.append(" and ");
			}
		}
		
		String timeZoneColumnName = _table.getTimezoneColumnName();
		TimeZone timezone = null; // Set per row when fixedTZ is false
		boolean fixedTZ = false;
		if(timeZoneColumnName == null || timeZoneColumnName.length() == 0)
		{
			timezone = TimeZone.getTimeZone("GMT");
			fixedTZ = true;
		}
		else // A timezone column is given; use the table's fixed timezone if there is one
		{
			if(_table.getTimezone() != null)
			{
				timezone = _table.getTimezone();
				fixedTZ = true;
			}
		}
		
		// Iterate over the source result set.
		int rownum = 0;
		while(_rsSource.next())
		{
			rownum ++;
			if(!fixedTZ)
			{
				// Get time zone retrieved from text column
				String timezoneSource = _rsSource.getString(timeZoneColumnName);
				if(timezoneSource.charAt(0) != '+' && timezoneSource.charAt(0) != '-')
				{
					// There exists dictionary of timezones.
					// The Java timezone is acquired by passing the timezone ID to method getTimeZone 
					timezone = TimeZone.getTimeZone(timezoneSource);
				}
				else
				{
					// The timezones in the source table are given as time offset relative to GMT
					// so we must prepend with the prefix "GMT" to result in e.g. GMT+02:00 or GMT-04:00.
					// The following formats are currently possible:
					//  RFC-822 time zone: [+- followed by four digits]
					//  UTC time zone: [+- follwed by two digits, colon, and two digits (this should be tested)
					timezone = TimeZone.getTimeZone("GMT" + timezoneSource);
				}
			}
			
			///////////////////////////////////////////////////////////////////////////////////////
			// Populate dimension and measure values lists, used with SQL update statements.
			// - Time is collected in the row based time zone
			// - Only table dimensions are included in 'dimensionValues'
			// - The dimension LOV is populated in TO_TableColumn.addValue
			// - Only table measures are included in 'measureValues'
			// - The timeColumnTime variable is updated for every row
			// Some table update info is updated, in particular 
			//  -timestamp range
			//  -highest timestamp not in the future
			//   with its corresponding sequence value
			///////////////////////////////////////////////////////////////////////////////////////
			int columnIndex = -1;
			dimensionValues.clear();
			measureValues.clear();
			for(TO_TableColumn dimension : _table.getDimensions())
			{
				columnIndex ++;
				switch(dimension.getColumnDataType())
				{
				case TIMESTAMPTZ:
					Timestamp timeValue;
					if(dimension.getName().compareTo(TO_DataSource.TO_SNAPSHOT) != 0)
					{
						timeValue = _rsSource.getTimestamp(dimension.getName(), GregorianCalendar.getInstance(timezone));
					}
					else
					{
						timeValue = timestampNow;
					}
					dimensionValues.add(timeValue);
					if(columnIndex == timeColumnIndex)
					{
						timeColumnTime = timeValue;
						if(timeValue.after(tableUpdateInfo.timeRange.endTime))
						{
							tableUpdateInfo.timeRange.endTime = timeValue;
							if(timeValue.before(timestampNow))
							{
								tableUpdateInfo.highestTimestampNotInFuture = timeValue;
								if(sequenceFormatIsYYYY)
								{
									tableUpdateInfo.highestSequenceNotInFuture = _rsSource.getLong(1);
								}
							}
						}
						if(timeValue.before(tableUpdateInfo.timeRange.startTime))
						{
							tableUpdateInfo.timeRange.startTime = timeValue;
						}
					}
					break;
				case DOUBLE:
					Double decimalValue = _rsSource.getDouble(dimension.getName());
					dimensionValues.add(decimalValue);
					dimension.addValue(decimalValue);
					break;
				case INTEGER:
					Integer intValue = _rsSource.getInt(dimension.getName());
					dimensionValues.add(intValue);
					dimension.addValue(intValue);
					break;
				case BIGINT:
					Long longValue = _rsSource.getLong(dimension.getName());
					dimensionValues.add(longValue);
					dimension.addValue(longValue);
					break;
				case VARCHAR:
					String stringValue = _rsSource.getString(dimension.getName());
					if(stringValue == null) /* Null varchar values are stored as a placeholder value */
					{
						stringValue = nullStringValue;
					}
					dimensionValues.add(stringValue);
					dimension.addValue(stringValue);
					break;
				default:
					break;
				}
			}
			
			// Measure values
			for(TO_TableColumn measure : _table.getMeasures())
			{
				Object value = _rsSource.getObject(measure.getName());
				measureValues.add(value);
			}
			
			//*****************
			// Resolve the partition table
			//-----------------
			int partitionHashcode = partitionDateFormat.format(timeColumnTime).hashCode();
			if(partitionHashcode != lastPartitionHashcode)
			{
				// New partition, either because this is the first row or because a row with a different time was encountered.
				// Make insert and update statements
				String partitionName = partitionDateFormat.format(timeColumnTime);
				if(!partitionHashcodeList.contains(partitionHashcode))
				{
					// This is the first insert  into this partition, so check for table existance 
					String partitionExtensionName = new String("_" + partitionName);
					if(!tableExists(_table.getTableName() + partitionExtensionName))
					{  
						createPhysicalTable(_table, partitionExtensionName, timeColumnTime);
					}
					partitionHashcodeList.add(partitionHashcode);
				}
				insertSQL = insertMasterSQL.toString().replaceFirst(partitionVariable, partitionName);
				if(stTargetInsert != null) /* The previous partition's statements */
				{
					stTargetInsert.close();
					stTargetUpdate.close();
				}
				stTargetInsert = conn.prepareStatement(
	            		                 insertSQL,
	            		                 ResultSet.TYPE_SCROLL_INSENSITIVE,    
	            		                 ResultSet.CONCUR_UPDATABLE);
				updateSQL = updateMasterSQL.toString().replaceFirst(partitionVariable, partitionName);
				stTargetUpdate = conn.prepareStatement(
	            		                 updateSQL,
	            		                 ResultSet.TYPE_SCROLL_INSENSITIVE,    
	            		                 ResultSet.CONCUR_UPDATABLE);
				lastPartitionHashcode = partitionHashcode; /* Statements are reused while consecutive rows fall into the same partition */
			}
		
			// Try update and insert if there was no record
			boolean doInsert = false;
			
    		//**************************
    		// First, assign measure values to the 'set' clause, then assign dimension values to the 'where' clause
    		//--------------------------
    		columnIndex = 0;
    		for(TO_TableColumn measure : _table.getMeasures())
    		{
    			columnIndex ++;
    			Object value = _rsSource.getObject(measure.getName());
				stTargetUpdate.setObject(columnIndex, value);
    		}
    		for(Object dimensionValue : dimensionValues)
    		{
    			columnIndex ++;
    			stTargetUpdate.setObject(columnIndex, dimensionValue);
    		}
       		int updateResult = stTargetUpdate.executeUpdate();
			if(updateResult == 0)
			{
				// Zero records were updated: insert needed
				doInsert = true;
			}
			else
			{
				updateRowNumber ++;
			}
			
			// If the record was not found, then create new record
    		if(doInsert)
    		{
    			insertRowNumber ++;
    			int dimensionIndex = 0;
    			int measureIndex = 0;
    			Object columnValue;
    			for(TO_TableColumn column : _table.getColumns())
    			{
    				if(column.getColumnValueType() == TO_Column.ColumnValueType.DIMENSION)
    				{
    					columnValue = dimensionValues.get(dimensionIndex ++);
    				}
    				else
    				{
    					columnValue = measureValues.get(measureIndex ++);
    				}
    				stTargetInsert.setObject(dimensionIndex + measureIndex, columnValue);
    			}
    			stTargetInsert.executeUpdate();
    		}
		} // End while table rows
	} // end try
	catch (Exception ex)
	{
		ex.printStackTrace();
		throw ex;
	}
	finally
	{
		// Close the source result set
		if(_rsSource != null)
		{
			_rsSource.close();
		}
		if(stTargetInsert != null)
		{
			stTargetInsert.close();
			stTargetUpdate.close();
		}
	}
	if (!tableUpdateInfo.timeRange.isInitialized())
	{
		tableUpdateInfo.timeRange.startTime = null;
		tableUpdateInfo.timeRange.endTime = null;
	}
	return tableUpdateInfo;
}

public void updateLOV(TO_Table _table) throws Exception
{
	// Delete old LOV from DW metadata table
	String deleteSQL = new String("delete from trafficobjects_core.table_column_lov where table_name = ?");
	
	PreparedStatement stDelete = conn.prepareStatement(deleteSQL);
	stDelete.setString(1, _table.getTableName());
	stDelete.executeUpdate();
	stDelete.close();
	
	// Add new LOV to DW metadata table
	String insertSQL = new String( 
			"insert into trafficobjects_core.table_column_lov values(?,?,?)");
	PreparedStatement insertSt = conn.prepareStatement(insertSQL);
	insertSt.setString(1, _table.getTableName());
	for(TO_TableColumn dimension : _table.getDimensionsExceptTime())
	{
		insertSt.setString(2, dimension.getName());
		for(Object value : dimension.getDimensionLOV())
		{
			insertSt.setObject(3, value);
			insertSt.executeUpdate();
		}
	}
	insertSt.close();
}

/**
 * Find & delete partition tables surpassing the retention days
 * @param _table
 * @throws Exception
 */
public void purgeTable(TO_Table _table) throws Exception
{
	String selectSQL = "select tablename from pg_tables where schemaname = 'trafficobjects_tables' and tablename like ?";
	PreparedStatement stSelect = conn.prepareStatement(selectSQL);
	stSelect.setString(1, _table.getTableName().toLowerCase() + "_%" );
	ResultSet rs = stSelect.executeQuery();
	GregorianCalendar lastDiscardDay = new GregorianCalendar();
	lastDiscardDay.add(Calendar.DAY_OF_YEAR, -_table.getRetentionDays() - 1);
	while(rs.next())
	{
		String tableName = rs.getString(1);
		// Only the day partitions "<table>_YYYYMMDD": the pattern also matches "<table>_TMP" and
		// other tables whose names start alike.
		if(!tableName.matches(java.util.regex.Pattern.quote(_table.getTableName().toLowerCase()) + "_[0-9]{8}"))
		{
			continue;
		}
		String partitionYYYYMMDD = tableName.substring(tableName.length() - 8, tableName.length());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String lastDiscardYYYYMMDD = dateFormat.format(lastDiscardDay.getTime());
		if(partitionYYYYMMDD.compareTo(lastDiscardYYYYMMDD) <= 0)
		{
			String deleteSQL = new String("DROP TABLE trafficobjects_tables." + tableName);

			Statement stDelete = conn.createStatement();
			stDelete.executeUpdate(deleteSQL);
			stDelete.close();
		}
	}
	stSelect.close();
	purgeTableUpdateLog(_table, lastDiscardDay.getTime());
}

/**
 * Delete rows in table update log and task log up to the given date
 * @param _table
 * @param _lastDiscardDay
 * @throws Exception 
 */
private void purgeTableUpdateLog(TO_Table _table, Date _lastDiscardDay) throws Exception
{
	String deleteSQL = null;
	PreparedStatement st = null;
	
	// Delete from table table_update_log
	deleteSQL = new String("DELETE from trafficobjects_core.table_update_log where table_name = ? and job_id <= ?"); 
	st = conn.prepareStatement(deleteSQL);
	st.setString(1, _table.getTableName());
	st.setLong(2, _lastDiscardDay.getTime());
	st.executeUpdate();
	st.close();
	
	// Delete from task_log
	deleteSQL = new String("DELETE from trafficobjects_core.task_log where job_name = ? and job_id <= ?");
	st = conn.prepareStatement(deleteSQL);
	st.setString(1, _table.getTableName());
	st.setLong(2, _lastDiscardDay.getTime());
	st.executeUpdate();
	st.close();
}

public void truncateTable(String _tableName) throws Exception 
{
	String truncateSQL = new String("truncate trafficobjects_tables." + _tableName);
	Statement st = conn.createStatement();
	st.executeUpdate(truncateSQL);
	st.close();
}

/***********************************************************************************************
 * Populate a data source table with one test record per minute, going back _minsBack minutes.
 * Numeric values follow a sine curve (_func == 0) or a cosine curve of the time,
 * where the function input is the time in minutes divided by 10.
 */
public void populateTestData(TO_DataSourceRDBMS _dataSource,
		                     String _indexedSequenceColumnName, 
		                     int _minsBack,
		                     int _func
                             ) throws Exception
{
	PreparedStatement st = null;
	ResultSet rs = null;
	StringBuffer selectSQL = new StringBuffer();
	Vector<TO_Column> columns = getDataSourceColumns(_dataSource);
	Hashtable<String, Object> columnValueList = new Hashtable<String, Object>();
	
	TO_DataSourceRdbmsDAO dao = (TO_DataSourceRdbmsDAO) TO_DataSourceDAOFactory.getDataSourceDAO(_dataSource);
	
	//*************************
	// Populate source table
	//-------------------------
	selectSQL.append("SELECT " + _dataSource.getDatabaseTableName() + ".* ");
	selectSQL.append("FROM " + dao.getFullTableName(_dataSource) + " ");
	selectSQL.append("WHERE " + _indexedSequenceColumnName + " = ?");
	try
	{
	    st = conn.prepareStatement(selectSQL.toString(),
	    		                   ResultSet.TYPE_FORWARD_ONLY,    
								   ResultSet.CONCUR_UPDATABLE);
		Random generator = new Random();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getDefault());
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, generator.nextInt(60));
		cal.add(Calendar.MINUTE, -_minsBack);
		
		// One record per minute
		for(int i = 0; i < _minsBack; i ++)
		{
        	double fx = cal.getTimeInMillis()/60000L/10.0;
        	cal.add(Calendar.MINUTE, 1);
			
			for(TO_Column column : columns)
			{
				if(column.getColumnDataType() == TO_Column.ColumnDataType.TIMESTAMPTZ)
				{
					Timestamp timestamp = new Timestamp(cal.getTimeInMillis());
					columnValueList.put(column.getName(), timestamp);
					if(column.getName().compareToIgnoreCase(_indexedSequenceColumnName) == 0) /* indexed column is a timestamp */
					
					{
						st.setTimestamp(1, timestamp);
					}
				}
				if(column.getColumnDataType() == TO_Column.ColumnDataType.VARCHAR)
				{
					if(column.getName().compareToIgnoreCase("ANSWER_TZ") == 0)
					{
						columnValueList.put(column.getName(), "Europe/Madrid");
					}
					else
					{
						Random rand = new Random();
						String str = column.getName() + "_" + (rand.nextInt(3) + 1);
						// the column data size may be smaller than the given string, so constrain the length
						int len = Math.min(str.length(), column.getColumnDataSize());
						columnValueList.put(column.getName(), str.substring(0, len)); 
					}
				}
				if(column.getColumnDataType() == TO_Column.ColumnDataType.DOUBLE)
				{
					if(_func == 0)
						columnValueList.put(column.getName(), new Double(Math.round(Math.sin(fx)*100+100)));
					else
						columnValueList.put(column.getName(), new Double(Math.round(Math.cos(fx)*50+100)));
				}
				if(column.getColumnDataType() == TO_Column.ColumnDataType.INTEGER)
				{
					if(_func == 0)
						columnValueList.put(column.getName(), new Integer(Math.round(new Double(Math.sin(fx)*100+100).intValue())));
					else
						columnValueList.put(column.getName(), new Integer(Math.round(new Double(Math.cos(fx)*50+100).intValue())));
				}
				if(column.getColumnDataType() == TO_Column.ColumnDataType.BIGINT)
				{
					if(_func == 0)
						columnValueList.put(column.getName(), new Long(Math.round(Math.sin(fx)*100+100)));
					else
						columnValueList.put(column.getName(), new Long(Math.round(Math.cos(fx)*50+100)));
				}
			}
	
			//***********************
			// Update table
			//-----------------------
			rs = st.executeQuery();
			
			// Insert a new record with the generated column values.
			boolean isNewRecord = false;
			isNewRecord = true;
			rs.moveToInsertRow();
			for(TO_Column column : columns)
			{
				Object value = columnValueList.get(column.getName());
				if(column.getColumnDataType() == TO_Column.ColumnDataType.TIMESTAMPTZ)
					rs.updateTimestamp(column.getName(), (Timestamp) value);
				if(column.getColumnDataType() == TO_Column.ColumnDataType.VARCHAR)
					rs.updateString(column.getName(), (String) value);
				if(column.getColumnDataType() == TO_Column.ColumnDataType.DOUBLE)
					rs.updateDouble(column.getName(), ((Double) value).doubleValue());
				if(column.getColumnDataType() == TO_Column.ColumnDataType.INTEGER)
					rs.updateInt(column.getName(), ((Integer) value).intValue());
				if(column.getColumnDataType() == TO_Column.ColumnDataType.BIGINT)
					rs.updateLong(column.getName(), ((Long) value).longValue());
			}
			if(isNewRecord)
				rs.insertRow();
			else
				rs.updateRow();
	
			rs.close();
		}
	}
	catch (SQLException ex)
	{
		throw new Exception(ex);
	}
	finally
	{
		st.close();
	}
	
}

}
