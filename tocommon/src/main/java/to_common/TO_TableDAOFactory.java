/*
 * Static factory choosing a table DAO by database platform type. Each overload narrows to the last
 * one, which builds the matching connection class from server, port, database name, user and
 * password.
 */
package to_common;

public class TO_TableDAOFactory {
	private TO_TableDAOFactory() {

	}
	
	/**
	 * Uses the repository connection settings and account from TO_Static.
	 */
	public static TO_TableDAO getTableDAO() throws Exception {
		return getTableDAO(TO_Static.getPlatform(), TO_Static.getDatabaseIP(), TO_Static.getDatabasePort(), TO_Static.getDatabaseName(), TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
	}

	/**
	 * Reads the connection settings from a data source definition, so the DAO connects to that
	 * source rather than the repository.
	 */
	public static TO_TableDAO getTableDAO(TO_DataSourceRDBMS _ds) throws Exception {
		TO_DataSourceDAOFactory.DAOType daoType = _ds.getDataSourceType();
		String serverName = _ds.getIP();
		int databasePort = _ds.getPort();
		String databaseName = _ds.getDatabaseName();
		String user = _ds.getUser();
		String password = _ds.getPassword();

		return getTableDAO(daoType, serverName, databasePort, databaseName, user, password);
	}

	/**
	 * Returns null for any DAOType without a case here, so callers must check the result.
	 */
	public static TO_TableDAO getTableDAO(TO_DataSourceDAOFactory.DAOType daoType, String _serverName, int _databasePort, String _databaseName, String _user, String _password) throws Exception {
		switch (daoType) {
		case POSTGRESQL:
			return new TO_DAO_Conn_Table_Postgresql(_serverName, _databasePort, _databaseName, _user, _password);

		case ORACLE:
			return new TO_DAO_Conn_Table_Oracle(_serverName, _databasePort, _databaseName, _user, _password);

		case SQLSERVER:
			return new TO_DAO_Conn_Table_MSSQLServer(_serverName, _databasePort, _databaseName, _user, _password);

		case SYBASE:
			return new TO_DAO_Conn_Table_Sybase(_serverName, _databasePort, _databaseName, _user, _password);

		case MYSQL:
			return new TO_DAO_Conn_Table_MySQL(_serverName, _databasePort, _databaseName, _user, _password);

		}
		
		return null;
	}
}
