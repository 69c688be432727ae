package to_common;

import java.sql.SQLException;

/**
 * Concrete layer over TO_DAO_Conn_DataSource that hides the complexity of connecting TO to MySQL
 *  
 *
 */
public class TO_DAO_Conn_DataSource_MySQL  extends TO_DAO_Conn_DataSource {

	public TO_DAO_Conn_DataSource_MySQL(String _serverName, int _port, String _databaseName, String _user, String _password) throws SQLException{
		conn = TO_Conn_Factory_MySQL.createConnection(_serverName, _port, _databaseName, _user, _password);
		conn.setAutoCommit(false);
	}
	
	@Override
	public String getFullTableName(TO_DataSourceRDBMS _ds){
		return _ds.getDatabaseName() + "." + _ds.getDatabaseTableName();
	}
	
	/**
	 * Truncates the time column to the minute or to the hour, depending on the data source's time granularity
	 */
	@Override
	public String getTimeSQL(TO_Table _table){

		String timeSQL = null;
		switch (_table.getDataSource().getTimeGranularitySecs()) {
		case 60:
			timeSQL = "timestamp(date_format(" + _table.getTimeColumnName() + ",'%Y-%m-%d %H:%i'))";
			break;
		default: // default = 3600 hour
			timeSQL = "timestamp(date_format(" + _table.getTimeColumnName() + ", '%Y-%m-%d %H'))";
			break;
		}
		
		return timeSQL;
	}

	@Override
	public void importTextFile(TO_DataSourceTextFile ds, String _tableName,	String _columnsCSV, String _sourceFilename) throws Exception {
		
	}

}
