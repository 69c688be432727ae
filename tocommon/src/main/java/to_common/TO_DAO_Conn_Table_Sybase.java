/*
 * Opens a Sybase connection through TO_Conn_Factory_Sybase and turns auto-commit off, which leaves
 * commit and rollback to the caller.
 */
package to_common;

import java.sql.SQLException;

public class TO_DAO_Conn_Table_Sybase extends TO_DAO_Conn_Table{
	
	public TO_DAO_Conn_Table_Sybase(String _serverName, int _port, String _databaseName, String _user, String _password) throws SQLException{
		super();		
		this.conn = TO_Conn_Factory_Sybase.createConnection(_serverName, _port, _databaseName, _user, _password);		
		this.conn.setAutoCommit(false);
	}
	
}
