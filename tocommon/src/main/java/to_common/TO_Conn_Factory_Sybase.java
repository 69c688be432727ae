/*
 * Opens a Sybase connection through the jTDS data source, filled from host, port, database name
 * and credentials; the caller owns the returned connection.
 */
package to_common;

import java.sql.Connection;
import java.sql.SQLException;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

public class TO_Conn_Factory_Sybase {
    public static Connection createConnection(
        String _serverName, int _databasePort, String _databaseName, String _user, String _password
    ) throws SQLException {
        JtdsDataSource dataSource = new JtdsDataSource();
        dataSource.setServerName( _serverName );
        // A port of -1 means none was given, so the SYBASE default from
        // TO_DataSource.getRdbmsDefaultPort is used.
        if( _databasePort != -1 ) {
            dataSource.setPortNumber( _databasePort );            
        } else {
            dataSource.setPortNumber( TO_DataSource.getRdbmsDefaultPort(TO_DataSourceDAOFactory.DAOType.SYBASE) );
        }
        dataSource.setDatabaseName( _databaseName );
        dataSource.setUser( _user );
        dataSource.setPassword( _password );
        return dataSource.getConnection();
    }
}
