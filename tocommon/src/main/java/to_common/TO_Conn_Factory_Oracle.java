/*
 * Fills an OracleDataSource from host, port, database name and credentials, and hands back a new
 * JDBC connection that the caller must close.
 */
package to_common;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

/**
 * Establish a connection to a Oracle database using the thin driver type.
 */
public class TO_Conn_Factory_Oracle {
    public static Connection createConnection(
        String _serverName, int _databasePort, String _databaseName, String _user, String _password
    ) throws SQLException {
        OracleDataSource dataSource = new OracleDataSource();
        // The thin type is the pure-Java driver, so no native Oracle client is needed on the
        // machine.
        dataSource.setDriverType( "thin" );
        dataSource.setServerName( _serverName );
        // A port of -1 means none was given, so the ORACLE default from
        // TO_DataSource.getRdbmsDefaultPort is used.
        if( _databasePort != -1 ) {
            dataSource.setPortNumber( _databasePort );            
        } else {
            dataSource.setPortNumber( TO_DataSource.getRdbmsDefaultPort(TO_DataSourceDAOFactory.DAOType.ORACLE) );
        }
        dataSource.setDatabaseName( _databaseName );
        dataSource.setUser( _user );
        dataSource.setPassword( _password );
        return dataSource.getConnection();
    }
}
