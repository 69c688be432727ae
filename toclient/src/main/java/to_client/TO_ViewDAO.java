package to_client;

import java.util.Collection;

/**
 * View data access object (DAO) interface
 */
public interface TO_ViewDAO
{
	/**
	 * The views of the owner, oldest first.
	 */
	Collection<TO_View> getViews(TO_User _owner) throws Exception;

	void insertUpdateView(TO_View _view) throws Exception;

	void deleteView(TO_View _view) throws Exception;

	void commit() throws Exception;

	void rollback();

	void close();
}
