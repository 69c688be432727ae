package to_common;

import java.sql.SQLException;

/**
 * Concrete layer over TO_DAO_Conn_DataSource that hides the complexity of connecting TO to Oracle
 *  
 *
 */
public class TO_DAO_Conn_DataSource_Oracle  extends TO_DAO_Conn_DataSource {

	public TO_DAO_Conn_DataSource_Oracle(String _serverName, int _port, String _databaseName, String _user, String _password) throws SQLException{
		conn = TO_Conn_Factory_Oracle.createConnection(_serverName, _port, _databaseName, _user, _password);
		conn.setAutoCommit(false);
	}
	
	/**
	 * Returns the table name only, without a database or schema prefix.
	 */
	@Override
	public String getFullTableName(TO_DataSourceRDBMS _ds){
		return  _ds.getDatabaseTableName();
	}
	
	@Override
	public String getTimeSQL(TO_Table _table){

		String timeSQL = null;
		switch (_table.getDataSource().getTimeGranularitySecs()) {
		case 60:
			timeSQL = "cast (trunc(" + _table.getTimeColumnName() + ",'mi') as timestamp)";
			break;
		default: // default = 3600 hour
			timeSQL = "cast (trunc(" + _table.getTimeColumnName() + ",'hh24') as timestamp)";
			break;
		}
		
		return timeSQL;
	}

	@Override
	public void importTextFile(TO_DataSourceTextFile ds, String _tableName,	String _columnsCSV, String _sourceFilename) {
		
	}

}
