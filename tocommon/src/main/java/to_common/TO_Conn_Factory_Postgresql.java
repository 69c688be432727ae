/*
 * Fills a PGSimpleDataSource from host, port, database name and credentials, and returns a new,
 * unpooled connection that the caller must close.
 */
package to_common;

import java.sql.Connection;
import java.sql.SQLException;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Establish a connection to a Postgresql database.
 */
public class TO_Conn_Factory_Postgresql {
    public static Connection createConnection(
        String _serverName, int _databasePort, String _databaseName, String _user, String _password
    ) throws SQLException {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setServerName( _serverName );
        // A port of -1 means none was given, so the POSTGRESQL default from
        // TO_DataSource.getRdbmsDefaultPort is used.
        if( _databasePort != -1 ) {
            dataSource.setPortNumber( _databasePort );            
        } else {
            dataSource.setPortNumber( TO_DataSource.getRdbmsDefaultPort(TO_DataSourceDAOFactory.DAOType.POSTGRESQL) );
        }
        dataSource.setDatabaseName( _databaseName );
        dataSource.setUser( _user );
        dataSource.setPassword( _password );
        // A failure to connect is thrown as SQLException.
        return dataSource.getConnection();
    }
}
