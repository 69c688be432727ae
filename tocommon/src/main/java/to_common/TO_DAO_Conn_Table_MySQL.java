package to_common;

import java.sql.SQLException;

/**
 * Concrete layer over TO_DAO_Conn_Table that hides the complexity of connecting TO to MySQL
 *  
 *
 */
public class TO_DAO_Conn_Table_MySQL  extends TO_DAO_Conn_Table {

	public TO_DAO_Conn_Table_MySQL(String _serverName, int _port, String _databaseName, String _user, String _password) throws SQLException{
		conn = TO_Conn_Factory_MySQL.createConnection(_serverName, _port, _databaseName, _user, _password);
		conn.setAutoCommit(false);
	}
	



}
