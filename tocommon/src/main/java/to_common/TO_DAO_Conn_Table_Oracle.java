package to_common;

import java.sql.SQLException;

/**
 * Concrete layer over TO_DAO_Conn_Table that hides the complexity of connecting TO to Oracle
 *  
 *
 */
public class TO_DAO_Conn_Table_Oracle  extends TO_DAO_Conn_Table {

	public TO_DAO_Conn_Table_Oracle(String _serverName, int _port, String _databaseName, String _user, String _password) throws SQLException{
		conn = TO_Conn_Factory_Oracle.createConnection(_serverName, _port, _databaseName, _user, _password);
		conn.setAutoCommit(false);
	}
}
