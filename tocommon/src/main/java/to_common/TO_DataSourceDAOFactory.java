/*
 * Chooses a TO_DataSourceDAO implementation. A text-file source gets TO_DAO_ApacheFTP_DataSource,
 * and every other source is treated as RDBMS and dispatched by DAOType to a connection DAO. The
 * no-argument overload targets the application database configured in TO_Static. Unsupported type
 * combinations throw an Exception.
 */
package to_common;

public class TO_DataSourceDAOFactory {
	/**
	 * These values also key the default-port table in TO_DataSource.
	 */
	public enum DAOType{POSTGRESQL, ORACLE, SQLSERVER, SYBASE, MYSQL, TEXTFILE};


    // There is no need to instantiate this class.
    private TO_DataSourceDAOFactory() {
    }

    
    /*
     * Get connecting app database
     */
    public static TO_DataSourceDAO getDataSourceDAO() throws Exception{
		// Points at the application's own database with the repository account, as
		// createInternalDataSource does.
		return TO_DataSourceDAOFactory.getDataSourceDAO(TO_Static.getPlatform(), TO_Static.getDatabaseIP(), TO_Static.getDatabasePort(), TO_Static.getDatabaseName(), TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
	}
    
    /**
     * The exact class is compared, so a subclass of TO_DataSourceTextFile does not match here and
     * reaches the RDBMS cast.
     */
    public static TO_DataSourceDAO getDataSourceDAO(TO_DataSource _ds) throws Exception{
    	if (_ds.getClass() == TO_DataSourceTextFile.class)
    		return new TO_DAO_ApacheFTP_DataSource(_ds.getIP(), _ds.getPort(), _ds.getUser(), _ds.getPassword());
    	
    	// Any source that is not a TO_DataSourceRDBMS fails this cast with ClassCastException.
    	TO_DataSourceRDBMS dsDB = (TO_DataSourceRDBMS) _ds;
    	return getDataSourceDAO(dsDB.getDataSourceType(), dsDB.getIP(), dsDB.getPort(), dsDB.getDatabaseName(), dsDB.getUser(), dsDB.getPassword());
    	
    };


    /**
     * The overload without a database name handles only TEXTFILE; every database type throws.
     */
    public static TO_DataSourceDAO getDataSourceDAO(DAOType daoType, String _serverName, int _port, String _user, String _password) throws Exception {
        switch (daoType) {
        case TEXTFILE: return new TO_DAO_ApacheFTP_DataSource(_serverName, _port, _user, _password);            
                                      
        default:
        	throw new Exception("Specified DAO type not found fir dataSource creation.");
        }
    }
    
    /**
     * TEXTFILE is not handled here and falls to the default branch, which throws.
     */
    public static TO_DataSourceDAO getDataSourceDAO(DAOType daoType, String _serverName, int _port, String _databaseName, String _user, String _password) throws Exception {
        switch (daoType) {
        case POSTGRESQL: return new TO_DAO_Conn_DataSource_Postgresql(_serverName, _port, _databaseName, _user, _password);            
        case ORACLE: return new TO_DAO_Conn_DataSource_Oracle(_serverName, _port, _databaseName, _user, _password);
        case SQLSERVER: return new TO_DAO_Conn_DataSource_MSSQLServer(_serverName, _port, _databaseName, _user, _password);
        case SYBASE: return new TO_DAO_Conn_DataSource_Sybase(_serverName, _port, _databaseName, _user, _password);
        case MYSQL: return new TO_DAO_Conn_DataSource_MySQL(_serverName, _port, _databaseName, _user, _password);                          
        default:
        	throw new Exception("Specified DAO type not found for dataSource creation.");
        }
    }

}
