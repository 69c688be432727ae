/*
 * Builds DAOs for the task and table-update logs. The no-argument method reads connection settings
 * from TO_Static and passes them to the parameterised method, which picks an implementation by DAO
 * type. For POSTGRESQL the constructor opens a connection with auto-commit off, so a failed
 * connection surfaces as the thrown exception.
 */
package to_common;

/**
 * Static methods only; the private constructor prevents instances.
 */
public class TO_TableUpdateLogDAOFactory
{     
    private TO_TableUpdateLogDAOFactory(){}
    
    /**
     * Takes platform, host, port, database name and account from TO_Static.
     */
    public static TO_TableUpdateLogDAO getTaskTableUpdateLogDAO() throws Exception
    {
    	return getTaskTableUpdateLogDAO(TO_Static.getPlatform(), 
    			TO_Static.getDatabaseIP(), 
    			TO_Static.getDatabasePort(), 
    			TO_Static.getDatabaseName(),
				TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
    }
    
    public static TO_TableUpdateLogDAO getTaskTableUpdateLogDAO(TO_DataSourceDAOFactory.DAOType   daoType   ,
                                                                           String  _serverName, 
                                                                           int    _port,
                                                                           String  _databaseName,
                                                                           String  _user,
                                                                           String  _password) throws Exception
    {
        // A null daoType throws NullPointerException here, because a switch on an enum
        // dereferences it.
        switch (daoType)
        {
            case POSTGRESQL:
                // Each call opens a new connection. The caller owns it and must call commit()
                // before close() to keep writes.
                return new TO_TableUpdateLogDAO_Postgresql(_serverName,
                                                                  _port,
                                                                  _databaseName,
                                                                  _user,
                                                                  _password);
            // Any platform other than POSTGRESQL yields null, so callers must check the result
            // before use.
            default:
                return null;
        }
    }
}
