/*
 * Fills a jTDS data source from host, port, database name and credentials, and returns a new
 * connection that the caller owns and must close.
 */
package to_common;

import java.sql.Connection;
import java.sql.SQLException;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

/**
 * Establish a connection to a MS SQL Server through the jTDS data source.
 */
public class TO_Conn_Factory_MSSQLServer {
    public static Connection createConnection(
        String _serverName, int _databasePort, String _databaseName, String _user, String _password
    ) throws SQLException {
        JtdsDataSource dataSource = new JtdsDataSource();
        dataSource.setServerName( _serverName );
        // A port of -1 means none was given, so the SQLSERVER default from
        // TO_DataSource.getRdbmsDefaultPort is used.
        if( _databasePort != -1 ) {
            dataSource.setPortNumber( _databasePort );            
        } else {
            dataSource.setPortNumber( TO_DataSource.getRdbmsDefaultPort(TO_DataSourceDAOFactory.DAOType.SQLSERVER) );
        }
        dataSource.setDatabaseName( _databaseName );
        dataSource.setUser( _user );
        dataSource.setPassword( _password );
        // Each call opens a separate connection, and a failure to connect is thrown as
        // SQLException.
        return dataSource.getConnection();
    }
}
