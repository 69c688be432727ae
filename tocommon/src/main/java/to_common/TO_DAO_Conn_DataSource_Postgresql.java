/*
 * Supplies the PostgreSQL specifics: schema-qualified table names, date_trunc for minute or hour
 * buckets, and a text file import that runs a COPY into a table of the trafficobjects_core schema.
 */
package to_common;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Concrete layer over TO_DAO_Conn_DataSource that hides the complexity of connecting TO to Postgresql
 *  
 *
 */
public class TO_DAO_Conn_DataSource_Postgresql  extends TO_DAO_Conn_DataSource {

	public TO_DAO_Conn_DataSource_Postgresql(String _serverName, int _port, String _databaseName, String _user, String _password) throws SQLException{
		conn = TO_Conn_Factory_Postgresql.createConnection(_serverName, _port, _databaseName, _user, _password);
		conn.setAutoCommit(false);
	}
	
	@Override
	public String getFullTableName(TO_DataSourceRDBMS _ds){
		return _ds.getDatabaseSchemaName() + "." + _ds.getDatabaseTableName();
	}
	
	@Override
	public String getTimeSQL(TO_Table _table){

		String timeSQL = null;
		// Any granularity other than 60 seconds falls to the hour bucket.
		switch (_table.getDataSource().getTimeGranularitySecs()) {
		case 60:
			timeSQL = "date_trunc('minute'," + _table.getTimeColumnName() + ")";
			break;
		default: // default = 3600 hour
			timeSQL = "date_trunc('hour',"+ _table.getTimeColumnName() + ")";
			break;
		}
		
		return timeSQL;
	}

	/**
	 * Builds and runs one COPY ... FROM statement that names a file path, so the database server
	 * reads the file. The delimiter and quote are single characters from the source settings. A
	 * failure is rethrown with the table name and the original cause, and the statement is closed
	 * either way.
	 */
	@Override
	public void importTextFile(TO_DataSourceTextFile ds, String _tableName,	String _columnsCSV, String _sourcePathAndFilename) throws Exception {
		StringBuffer copyFunc = new StringBuffer();
		Statement st = conn.createStatement();
		
		copyFunc.append("COPY trafficobjects_core." + _tableName + "(" + _columnsCSV + ") ");
		copyFunc.append("FROM " + toStringLiteral(String.valueOf(_sourcePathAndFilename)) + " ");
		copyFunc.append("DELIMITER " + toStringLiteral(String.valueOf(ds.getOneColumnDelimiter())) + " CSV QUOTE " + toStringLiteral(String.valueOf(ds.getOneColumnQuote())));
		

		try {
			st.executeUpdate(copyFunc.toString());
		}
		catch (Exception ex){
			throw new Exception("Failed to import file for table '" + _tableName  + "'. "+ ex.getMessage(),ex);
		}
		finally {
			st.close();
		}
		
	}

	/**
	 * Quotes a value as an escape-string literal. Backslashes are doubled first and single quotes
	 * after, so a\b becomes E'a\\b' and it's becomes E'it''s'.
	 */
	private static String toStringLiteral(String _value) {
		return "E'" + _value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
