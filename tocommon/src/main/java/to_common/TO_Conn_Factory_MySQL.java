/*
 * Opens a MySQL connection through the driver's MysqlDataSource, filled from host, port, database
 * name and credentials; the returned connection belongs to the caller.
 */
package to_common;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import java.sql.Connection;
import java.sql.SQLException;

public class TO_Conn_Factory_MySQL {
    public static Connection createConnection(
        String _serverName, int _databasePort, String _databaseName, String _user, String _password
    ) throws SQLException {
        MysqlDataSource dataSource = new MysqlDataSource();
        dataSource.setServerName( _serverName );
        // A port of -1 means none was given, so the MYSQL default from
        // TO_DataSource.getRdbmsDefaultPort is used.
        if( _databasePort != -1 ) {
            dataSource.setPortNumber( _databasePort );            
        } else {
            dataSource.setPortNumber( TO_DataSource.getRdbmsDefaultPort( TO_DataSourceDAOFactory.DAOType.MYSQL) );
        }
        dataSource.setDatabaseName( _databaseName );
        dataSource.setUser( _user );
        dataSource.setPassword( _password );
        return dataSource.getConnection();
    }
}
