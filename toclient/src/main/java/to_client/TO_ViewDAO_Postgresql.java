/*
 * Reads, upserts and deletes rows of trafficobjects_core.views over a PostgreSQL connection kept
 * in the inherited conn field. Auto-commit is turned off, so each write stays pending until that
 * connection commits.
 */
package to_client;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Vector;

import to_common.TO_Conn;
import to_common.TO_Conn_Factory_Postgresql;

public class TO_ViewDAO_Postgresql extends TO_Conn implements TO_ViewDAO
{
	public TO_ViewDAO_Postgresql(String _serverName, int _port, String _databaseName, String _user, String _password) throws Exception
	{
		conn = TO_Conn_Factory_Postgresql.createConnection(_serverName, _port, _databaseName, _user, _password);
		conn.setAutoCommit(false);
	}

	@Override
	public Collection<TO_View> getViews(TO_User _owner) throws Exception
	{
		Vector<TO_View> views = new Vector<TO_View>();
		// Ordered by view_id, so views come back in id order; each one gets the owner object
		// passed in rather than one built from owner_name.
		PreparedStatement st = conn.prepareStatement("select view_id, view_name, number_of_columns from trafficobjects_core.views where owner_name = ? order by view_id");
		try
		{
			st.setString(1, _owner.getName());
			ResultSet rs = st.executeQuery();
			while (rs.next())
				views.add(new TO_View(rs.getLong(1), rs.getString(2), _owner, rs.getInt(3)));
		}
		finally
		{
			// Closing the statement also closes its result set.
			st.close();
		}
		return views;
	}

	@Override
	public void insertUpdateView(TO_View _view) throws Exception
	{
		// For an existing view_id only the name and column count are rewritten; owner_name keeps
		// the value it was first stored with.
		PreparedStatement st = conn.prepareStatement("insert into trafficobjects_core.views (view_id, view_name, owner_name, number_of_columns) values (?, ?, ?, ?) "
		                                           + "on conflict (view_id) do update set view_name = excluded.view_name, number_of_columns = excluded.number_of_columns");
		try
		{
			st.setLong(1, _view.getViewId());
			st.setString(2, _view.getViewName());
			st.setString(3, _view.getViewOwner().getName());
			st.setInt(4, _view.getNumberOfColumns());
			st.executeUpdate();
		}
		finally
		{
			st.close();
		}
	}

	@Override
	public void deleteView(TO_View _view) throws Exception
	{
		PreparedStatement st = conn.prepareStatement("delete from trafficobjects_core.views where view_id = ?");
		try
		{
			st.setLong(1, _view.getViewId());
			st.executeUpdate();
		}
		finally
		{
			st.close();
		}
	}
}
