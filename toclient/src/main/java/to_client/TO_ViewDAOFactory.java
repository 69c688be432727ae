package to_client;

import to_common.TO_DataSourceDAOFactory;

public class TO_ViewDAOFactory
{
	private TO_ViewDAOFactory()
	{
	}

	/**
	 * Any platform other than POSTGRESQL yields null. A port of -1 uses the default port.
	 */
	public static TO_ViewDAO getViewDAO(TO_DataSourceDAOFactory.DAOType _daoType, String _serverName, int _port, String _databaseName,
	                                    String _user, String _password) throws Exception
	{
		switch (_daoType)
		{
			case POSTGRESQL:
				return new TO_ViewDAO_Postgresql(_serverName, _port, _databaseName, _user, _password);
			default:
				return null;
		}
	}
}
