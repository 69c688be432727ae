/*
 * Supplies the Sybase specifics for the data source reader: a JDBC connection with auto-commit
 * off, schema-qualified table names, and SQL that truncates the time column.
 */
package to_common;

import java.sql.SQLException;

/**
 * Concrete layer over TO_DAO_Conn_DataSource that hides the complexity of connecting TO to Sybase Enterprise Server
 *  
 *
 */
public class TO_DAO_Conn_DataSource_Sybase  extends TO_DAO_Conn_DataSource {

	public TO_DAO_Conn_DataSource_Sybase(String _serverName, int _port, String _databaseName, String _user, String _password) throws SQLException{
		conn = TO_Conn_Factory_Sybase.createConnection(_serverName, _port, _databaseName, _user, _password);
		conn.setAutoCommit(false);
	}
	
	@Override
	public String getFullTableName(TO_DataSourceRDBMS _ds){
		return _ds.getDatabaseSchemaName() + "." + _ds.getDatabaseTableName();
	}
	
	/**
	 * Converts the time column to text with style 23 and keeps its first 16 characters for the
	 * minute or 13 for the hour; the hour form appends ':00' before converting back to DATETIME.
	 * Any granularity other than 60 truncates to the hour.
	 */
	@Override
	public String getTimeSQL(TO_Table _table){

		String timeSQL = null;
		switch (_table.getDataSource().getTimeGranularitySecs()) {
		case 60:
			timeSQL = "CONVERT(DATETIME,CONVERT(CHAR(16)," + _table.getTimeColumnName() + ",23))";
			break;
		default: // default = 3600 hour
			timeSQL = "CONVERT(DATETIME,CONVERT(CHAR(13)," + _table.getTimeColumnName() + ",23)+':00')";
			break;
		}
		
		return timeSQL;
	}

	@Override
	public void importTextFile(TO_DataSourceTextFile ds, String _tableName,	String _columnsCSV, String _sourceFilename) throws Exception {
		
	}

}
