/*
 * Reads and writes the definitions of external data sources and runs the aggregate query that
 * pulls data from an RDBMS source. A definition is a parent row in trafficobjects_core.datasources
 * plus one child row in datasources_rdbms or datasources_textfile, both keyed by table_name.
 * getDataSource joins the two tables, while the insert/update and delete methods pick the child
 * table from the source's exact class. readExternalData builds SQL from the table's time,
 * dimension and measure columns, binds parameters in the order their placeholders were appended,
 * and leaves the open result set on the handler. The concrete subclasses supply the full table
 * name and the time truncation SQL.
 */
package to_common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Abstract layer over TO_Conn that specializes in reading data source records from the trafficobjects_core.datasource_* tables 
 *  
 *
 */
public abstract class TO_DAO_Conn_DataSource extends TO_Conn implements TO_DataSourceDAO, TO_DataSourceRdbmsDAO {
	
	public TO_DAO_Conn_DataSource() throws SQLException {
		super();
		
	}
	
	/**
	 * Builds one grouped query over the source table. Each group returns its highest sequence
	 * value, the time column truncated by getTimeSQL, the dimensions, a count(*) for the
	 * record-count measure and a sum for every other measure. Snapshot sources have no sequence or
	 * time condition, label time with a constant and group by dimensions only. The handler
	 * receives the result set before its first row, the row count and the highest sequence. The
	 * statement is not closed here because closing it would also close the result set the caller
	 * goes on to read.
	 */
	@SuppressWarnings({ "resource", "deprecation" })
	@Override
	public void readExternalData(TO_Table _table, TO_DataSource _ds, Long _startSequence, Long _endSequence, Date _startTimestamp, TO_TableRetrieveHandler _queryHandler ) throws Exception{
		TO_DataSourceRDBMS ds = (TO_DataSourceRDBMS)_ds;
		StringBuffer sourceSQL = new StringBuffer();
		PreparedStatement st_source = null;
		ResultSet rs_source = null;
		
		sourceSQL.append ("select ");
		// A sequence column name equal to TO_SNAPSHOT marks a source with no sequence; this same
		// test gates every sequence-related part below.
		if (ds.getSequenceColumnName().compareTo(TO_DataSource.TO_SNAPSHOT) != 0) {
			sourceSQL.append("max(" + ds.getSequenceColumnName() + ") as max_sequence, " + getTimeSQL(_table) + " as "+ _table.getTimeColumnName() + _table.getDimensionsExceptTimeCSV(true));
		}
		else {
			sourceSQL.append("'TIME_SNAPSHOT' as "+ _table.getTimeColumnName() + _table.getDimensionsExceptTimeCSV(true));
		}
		
		for (TO_TableColumn column : _table.getMeasures()){
			// Example: measures TO_RECORD_COUNT and volume append a count(*) aliased with that
			// name, then ',sum(volume) as volume'.
			if (column.getName().compareTo(TO_DataSource.TO_RECORD_COUNT) == 0)
				sourceSQL.append(",count(*) as " + TO_DataSource.TO_RECORD_COUNT);
			else // sum all other measures
				sourceSQL.append(",sum(" + column.getName() + ") as " + column.getName());
		}

		
		sourceSQL.append(" from " + getFullTableName(ds));
		if (ds.getSequenceColumnName().compareTo(TO_DataSource.TO_SNAPSHOT) != 0) {
			// The placeholder order here must match the binding order below: start sequence, then
			// the optional end sequence, then the optional start time.
			sourceSQL.append(" where " + ds.getSequenceColumnName() + " >= ?");
			if (_endSequence != null)
				sourceSQL.append(" and " + ds.getSequenceColumnName() + " <= ?");
			
			if (_startTimestamp != null && ds.getSequenceFormat() != TO_DataSource.SequenceFormat.TIMESTAMP) // if sequence is a timestamp, time condition was applied in sequence so no need to also apply for time
				sourceSQL.append(" and " + _table.getTimeColumnName() + " >= ?");
			
		
			// Grouping on the same truncated-time expression as the select list collapses rows
			// into minute or hour buckets for each combination of dimensions.
			sourceSQL.append(" group by " + getTimeSQL(_table) + _table.getDimensionsExceptTimeCSV(true));
		}
		else { // group by dimensions only without time 
			String dimensionsExceptTimeCSV = _table.getDimensionsExceptTimeCSV(false);
			// With no dimensions, no group by is appended, so the aggregates run over the whole
			// table and return a single row.
			if (dimensionsExceptTimeCSV.length() > 0)
				sourceSQL.append(" group by " +  _table.getDimensionsExceptTimeCSV(false));
			
		}
		// Ordering by each group's max sequence puts the highest sequence on the last row, which
		// the rs.last() read below relies on.
		if (ds.getSequenceColumnName().compareTo(TO_DataSource.TO_SNAPSHOT) != 0)
			sourceSQL.append(" order by max(" + ds.getSequenceColumnName() + ")");

		// create a scrollable, read-only statement
		st_source = conn.prepareStatement(sourceSQL.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		// The executing statement is kept in the inherited runningStatement field; it is replaced
		// on each call and not cleared here.
		runningStatement = st_source;
		
		// set parameters in order of where clause
		TimeZone timezone = _table.getTimezone();
		// Without a table time zone, timestamps are bound as GMT; the calendar tells the driver
		// which zone to use when converting the Timestamp values.
		if (timezone == null)
		   timezone = TimeZone.getTimeZone("GMT");
		Calendar timezoneCalendar = Calendar.getInstance(timezone);
		    
		// Timestamp sequences are epoch milliseconds bound as timestamps; no time condition was
		// added for them, so there are at most two parameters.
		if (ds.getSequenceFormat() == TO_DataSource.SequenceFormat.TIMESTAMP) {
			if (ds.getSequenceColumnName().compareTo(TO_DataSource.TO_SNAPSHOT) != 0) {
				// _startSequence must be non-null for any non-snapshot source, since it is unboxed
				// to a long here and below.
				st_source.setTimestamp(1,new Timestamp(_startSequence),timezoneCalendar);
				if (_endSequence != null)
					st_source.setTimestamp(2,new Timestamp(_endSequence),timezoneCalendar);
			}
		}
		else if (ds.getSequenceColumnName().compareTo(TO_DataSource.TO_SNAPSHOT) != 0) { // a snapshot query has no parameters
			// Example: with a null end sequence and a set start time, the SQL reads 'where seq >=
			// ? and time >= ?', so the start sequence binds to 1 and the timestamp to 2 as
			// questionNumber advances.
			int questionNumber = 1;
			st_source.setLong(questionNumber++,_startSequence); // from
			if (_endSequence != null)
				st_source.setLong(questionNumber++,_endSequence); // until
			if (_startTimestamp != null && ds.getSequenceFormat() != TO_DataSource.SequenceFormat.TIMESTAMP) // if sequence is a timestamp, time condition was applied in sequence so no need to also apply for time
				st_source.setTimestamp(questionNumber,new Timestamp(_startTimestamp.getTime()),timezoneCalendar); // from timestamp
		}
		try {
			rs_source = st_source.executeQuery();
		}
		catch (Exception ex){
			// The generated SQL is appended to the message so the failing statement is visible,
			// and the original exception is kept as the cause.
			throw new Exception(ex.getMessage() + ". " + sourceSQL,ex);
		}

		
		// last() returns false on an empty result; otherwise it leaves the cursor on the final
		// row, which holds the highest sequence because of the order by.
		if (rs_source.last()){
			if (ds.getSequenceColumnName().compareTo(TO_DataSource.TO_SNAPSHOT) != 0 && ds.getSequenceFormat() != TO_DataSource.SequenceFormat.TIMESTAMP){
				_queryHandler.highestRetrievedSequence = rs_source.getLong("max_sequence");
				// Only numeric sequences report a highest sequence; wasNull turns a SQL NULL max,
				// which getLong reads as 0, into null.
				if (rs_source.wasNull())
					_queryHandler.highestRetrievedSequence = null;
			}
			else
				_queryHandler.highestRetrievedSequence = null;
			
			// On the last row, the row number equals the number of grouped rows returned.
			_queryHandler.retrievedRecordsCount =  rs_source.getRow();
			rs_source.beforeFirst(); // reset current row to 0 so next() will refer to first row
		}
		else {
			_queryHandler.highestRetrievedSequence = null;
			_queryHandler.retrievedRecordsCount =  0;
		}
		
		_queryHandler.resultSet = rs_source;
	}

	/**
	 * Deletes only the child row for the given source's exact class and leaves the parent row in
	 * trafficobjects_core.datasources in place. An SQLException is rethrown as a plain Exception
	 * that carries its message but not its cause.
	 */
	@Override
	public void deleteDataSource(String _tableName, TO_DataSource _ds) throws Exception{
		PreparedStatement st = null;
		String deleteSQL = null;
		
		if (_ds.getClass() == TO_DataSourceRDBMS.class)
			deleteSQL = new String("DELETE from trafficobjects_core.datasources_rdbms where table_name = ?");
		else if (_ds.getClass() == TO_DataSourceTextFile.class)
			deleteSQL = new String("DELETE from trafficobjects_core.datasources_textfile where table_name = ?");
		try {
			st = conn.prepareStatement(deleteSQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			st.setString(1, _tableName);
			st.executeUpdate();
		} catch (SQLException ex) {
			throw new Exception("Could not delete data source definition for table " + _tableName + ". " + ex.getMessage());
		}
		finally {
			if (st != null)
				st.close();
		}
		
	}
	
	/**
	 * Builds an RDBMS source from the current row of the parent/child join, so the caller must
	 * have positioned the cursor on a row. Enum columns are resolved with valueOf, which throws if
	 * the stored text is not an exact constant name.
	 */
	private TO_DataSourceRDBMS makeDataSourceRDBMS(ResultSet _rs) throws Exception{

		String data_source_type = _rs.getString("data_source_type_name");
		String ip = _rs.getString("data_source_ip");
		int port = _rs.getInt("data_source_port");		
		String user = _rs.getString("data_source_user");		
		String password = _rs.getString("data_source_password");	
		
		String sequenceFormat = _rs.getString("sequence_format");
		
		// The range limit is optional, so a SQL NULL becomes null; sweep_amount has no such check,
		// so a NULL there reads as 0.
		Long maxSequenceRangeUpdate = _rs.getLong("max_sequence_range_retrieval");
		if (_rs.wasNull())
			maxSequenceRangeUpdate = null;
		
		Long sweepAmount = _rs.getLong("sweep_amount");
		
		// time_granularity_secs drives getTimeSQL in the subclasses: 60 truncates to the minute
		// and any other value to the hour.
		int timeGranularitySecs = _rs.getInt("time_granularity_secs");
		
		String databaseName = _rs.getString("database_name");
		String databaseSchemaName = _rs.getString("database_schema_name");
		String dataSourceTableName = _rs.getString("database_table_name");
		String seqColumnName = _rs.getString("sequence_column_name");
		
		
		 TO_DataSourceRDBMS dataSource = new TO_DataSourceRDBMS(TO_DataSourceDAOFactory.DAOType.valueOf(data_source_type), ip,port,user,password,
        		 			                                     TO_DataSource.SequenceFormat.valueOf(sequenceFormat),maxSequenceRangeUpdate,sweepAmount,
        		 			                                     timeGranularitySecs,
        		 			                                     databaseName,databaseSchemaName,dataSourceTableName,
        		 			                                     seqColumnName
        		 			                                     );
		 return dataSource;
	}
	
/**
 * Reads the same shared columns as the RDBMS mapping, plus the file location, the parser settings
 * and the action to take on a file once it is processed.
 */
private TO_DataSourceTextFile makeDataSourceTextFile(ResultSet _rs) throws Exception{

		String data_source_type = _rs.getString("data_source_type_name");
		String ip = _rs.getString("data_source_ip");
		int port = _rs.getInt("data_source_port");		
		String user = _rs.getString("data_source_user");		
		String password = _rs.getString("data_source_password");	
		
		String seqColumnFormat = _rs.getString("sequence_format");
		
		Long maxSequenceRangeUpdate = _rs.getLong("max_sequence_range_retrieval");
		if (_rs.wasNull())
			maxSequenceRangeUpdate = null;
		
		Long sweepAmount = _rs.getLong("sweep_amount");
		
		int timeGranularitySecs = _rs.getInt("time_granularity_secs");
		
		String fileName = _rs.getString("file_name");
		String filePath = _rs.getString("file_path");
		
		// parser_type is resolved at once, so a NULL or unknown value throws before the object is
		// built.
		TO_DataSourceTextFile.ParserType parserType = TO_DataSourceTextFile.ParserType.valueOf(_rs.getString("parser_type"));
		String columnDelimiters = _rs.getString("column_delimiters");
		String columnQuotes = _rs.getString("column_quotes");
		int dataStartLine = _rs.getInt("data_start_line");
		// getInt reads SQL NULL as 0, so a missing data start line or header line becomes 0.
		int headerLine = _rs.getInt("header_line");
		
		String fileActionAfterProcessed = _rs.getString("file_action_after_processed");
		String fileExtensionAfterProcessed = _rs.getString("file_extension_after_processed");
		
		 TO_DataSourceTextFile dataSource = new TO_DataSourceTextFile(TO_DataSourceDAOFactory.DAOType.valueOf(data_source_type), ip,port,user,password,
        		 			                                        TO_DataSource.SequenceFormat.valueOf(seqColumnFormat),maxSequenceRangeUpdate,sweepAmount,
        		 			                                        timeGranularitySecs,
        		 			                                        fileName,filePath,
        		 			                                        parserType,columnDelimiters,columnQuotes,
        		 			                                        dataStartLine, headerLine,
        		 			                                        TO_DataSourceTextFile.FileActionAfterProcessed.valueOf(fileActionAfterProcessed),fileExtensionAfterProcessed
        		 			                                        );
		 return dataSource;
	}
	
	/**
	 * Tries the RDBMS join first and the text-file join only if that found nothing, so a table
	 * name present in both child tables resolves as RDBMS. Only the first joined row is used, and
	 * an Exception is thrown instead of returning null when neither join matches.
	 */
	@Override
	public TO_DataSource getDataSource(String _tableName) throws Exception{
		TO_DataSource dataSource = null;

		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			if (dataSource == null) { // table is external database table
				st = conn.prepareStatement("SELECT * FROM trafficobjects_core.datasources top, trafficobjects_core.datasources_rdbms child where top.table_name = ? and child.table_name = top.table_name",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
				st.setString(1, _tableName);
				rs = st.executeQuery();
				if (rs.first())
					dataSource = makeDataSourceRDBMS(rs);
			}
			
			
			if (dataSource == null) { // table is external  text file
				// The first statement is closed before st is reassigned, because the finally block
				// closes only the statement st holds at that point.
				st.close();
				st = conn.prepareStatement("SELECT * FROM trafficobjects_core.datasources top, trafficobjects_core.datasources_textfile child where top.table_name = ? and child.table_name = top.table_name",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
				st.setString(1, _tableName);
				rs = st.executeQuery();
				if (rs.first())
					dataSource = makeDataSourceTextFile(rs);
			}
			
			
			
		} catch (SQLException ex) {
			throw new Exception("Could not read data source definition for table " + _tableName + ". " + ex.getMessage());
		}
		finally {
			st.close();
		}
		if (dataSource == null)
			throw new Exception("No datasource found for table " + _tableName);
		
		return dataSource;
		
	}
	
	/**
	 * Writes the shared parent row first, then the child row for the source's exact class. Each
	 * write is its own select followed by an insert or update, and no commit is issued here.
	 */
	@Override
	public void insertUpdateDataSource(String _tableName, TO_DataSource _ds)  throws Exception{

		insertUpdateDataSourceTop(_tableName,_ds);
			
		if (_ds.getClass() == TO_DataSourceRDBMS.class)
			insertUpdateDataSourceRDBMS(_tableName,(TO_DataSourceRDBMS)_ds);
		else if (_ds.getClass() == TO_DataSourceTextFile.class)
			insertUpdateDataSourceTextFile(_tableName,(TO_DataSourceTextFile)_ds);
		
	}
	
	/**
	 * Upserts the parent row for _tableName through an updatable scrollable cursor. If last()
	 * returns false, no row matched, so the cursor moves to the insert row and the key is set;
	 * otherwise the matched row is updated in place. The same fields are written in both cases.
	 */
	public void insertUpdateDataSourceTop(String _tableName, TO_DataSource _ds)  throws Exception{
		boolean isNewRecord = false;
		PreparedStatement st = null;
		ResultSet rs = null;
		String selectSQL = null;
		selectSQL = new String("SELECT * from trafficobjects_core.datasources where table_name = ?");
	
		try {
			st = conn.prepareStatement(selectSQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			st.setString(1, _tableName);
			rs = st.executeQuery();
			isNewRecord = !rs.last();
			
			if (isNewRecord){
				rs.moveToInsertRow();
				rs.updateString("table_name",_tableName);
			}
			rs.updateString("data_source_type_name", _ds.getDataSourceType().name());
			rs.updateString("data_source_ip", _ds.getIP());
			rs.updateInt("data_source_port", _ds.getPort());
			rs.updateString("data_source_user", _ds.getUser());
			rs.updateString("data_source_password", _ds.getPassword());
		
			rs.updateString("sequence_format", _ds.getSequenceFormat().name());
		
			// A null range limit is stored as SQL NULL, which the make methods read back as null.
			if (_ds.getMaxSequenceRangeRetrieval() != null)
				rs.updateLong("max_sequence_range_retrieval", _ds.getMaxSequenceRangeRetrieval());
			else
				rs.updateNull("max_sequence_range_retrieval");
		
			rs.updateLong("sweep_amount", _ds.getSweepAmount());
		
			rs.updateInt("time_granularity_secs", _ds.getTimeGranularitySecs());
			
			// insertRow is valid only on the insert row and updateRow only on a current row, so
			// the choice follows isNewRecord.
			if (isNewRecord)
				rs.insertRow();
			else
				rs.updateRow();
		} 
		finally {
			st.close();
		}
	}
	
	/**
	 * Uses the same upsert pattern for the RDBMS child row, storing where the source table lives
	 * and which column holds its sequence.
	 */
	public void insertUpdateDataSourceRDBMS(String _tableName, TO_DataSourceRDBMS  _ds)  throws Exception{
		boolean isNewRecord = false;
		PreparedStatement st = null;
		ResultSet rs = null;
		String selectSQL = null;
		selectSQL = new String("SELECT * from trafficobjects_core.datasources_rdbms where table_name = ?");
	
		try {
			st = conn.prepareStatement(selectSQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			st.setString(1, _tableName);
			rs = st.executeQuery();
			isNewRecord = !rs.last();
			
			if (isNewRecord){
				rs.moveToInsertRow();
				rs.updateString("table_name",_tableName);
			}
			rs.updateString("database_name",  _ds.getDatabaseName());
			rs.updateString("database_schema_name", _ds.getDatabaseSchemaName());
			rs.updateString("database_table_name", _ds.getDatabaseTableName());
			rs.updateString("sequence_column_name", _ds.getSequenceColumnName());
			
			if (isNewRecord)
				rs.insertRow();
			else
				rs.updateRow();
			
			
		}
		finally {
			st.close();
		}
	}
	
	public void insertUpdateDataSourceTextFile(String _tableName, TO_DataSourceTextFile _ds)  throws Exception{
		
		boolean isNewRecord = false;
		PreparedStatement st = null;
		ResultSet rs = null;
		String selectSQL = null;
		selectSQL = new String("SELECT * from trafficobjects_core.datasources_textfile where table_name = ?");
	
		try {
			st = conn.prepareStatement(selectSQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			st.setString(1, _tableName);
			rs = st.executeQuery();
			isNewRecord = !rs.last();
			
			if (isNewRecord){
				rs.moveToInsertRow();
				rs.updateString("table_name",_tableName);
			}
			rs.updateString("file_name",  _ds.getFileName());
			rs.updateString("file_path", _ds.getFilePath());
			rs.updateString("parser_type", _ds.getParserType().name());
			rs.updateString("column_delimiters", _ds.getColumnDelimiters());
			// A null or empty quote string is stored as SQL NULL.
			if (_ds.getColumnQuotes() != null && _ds.getColumnQuotes().length() > 0)
					rs.updateString("column_quotes", _ds.getColumnQuotes());
			else
				rs.updateNull("column_quotes");
			rs.updateInt("data_start_line", _ds.getDataStartLine());
			rs.updateInt("header_line", _ds.getHeaderLine());
			rs.updateString("file_action_after_processed", _ds.getFileActionAfterProcessed().name());
			rs.updateString("file_extension_after_processed", _ds.getFileExtensionAfterProcessed());
			
			if (isNewRecord)
				rs.insertRow();
			else
				rs.updateRow();
		} finally {
			st.close();
		}
	}
}
