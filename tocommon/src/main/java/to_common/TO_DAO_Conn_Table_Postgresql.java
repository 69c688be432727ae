/*
 * Opens a PostgreSQL connection through TO_Conn_Factory_Postgresql with auto-commit off, so
 * callers must commit or roll back, and builds schema-qualified table names from the table's RDBMS
 * data source.
 */
package to_common;

import java.sql.SQLException;

public class TO_DAO_Conn_Table_Postgresql extends TO_DAO_Conn_Table{
	
	public TO_DAO_Conn_Table_Postgresql(String _serverName, int _port, String _databaseName, String _user, String _password) throws SQLException{
		super();
		this.conn = TO_Conn_Factory_Postgresql.createConnection(_serverName, _port, _databaseName, _user, _password);	
		this.conn.setAutoCommit(false);
	}

	public String getFullTableName(TO_Table _table) {
		TO_DataSourceRDBMS dataSource = (TO_DataSourceRDBMS) _table.getDataSource();
		return dataSource.getDatabaseSchemaName() + "." + _table.getTableName();
	}

}
