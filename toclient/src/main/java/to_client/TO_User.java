package to_client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Vector;

import to_common.TO_Conn_Factory_Postgresql;
import to_common.TO_Static;

/**
 * A client user: its name, the users whose views it may show (always including itself, as this
 * same object) and the user whose views it shows now.
 */
public class TO_User
{
    private static TO_User userLoggedIn = null;

    private String name;
    private Vector<TO_User> showViewsFromUsers = new Vector<TO_User>();
    private TO_User selectedUserViews;

    public TO_User(String _name)
    {
        name = _name;
        selectedUserViews = this;
        showViewsFromUsers.add(this);
    }

    public static TO_User getUserLoggedIn()
    {
        return userLoggedIn;
    }

    public String getName()
    {
        return name;
    }

    public Vector<TO_User> getShowViewsFromUsers()
    {
        return showViewsFromUsers;
    }

    /**
     * An entry named as this user is replaced by this object, which is added when missing.
     */
    public void setShowViewsFromUsers(Vector<TO_User> _users)
    {
        showViewsFromUsers = new Vector<TO_User>();
        for (TO_User user : _users)
            if (user.getName().compareTo(name) != 0)
                showViewsFromUsers.add(user);
        showViewsFromUsers.add(0, this);
    }

    public TO_User getSelectedUserViews()
    {
        return selectedUserViews;
    }

    public void setSelectedUserViews(TO_User _user)
    {
        selectedUserViews = _user;
    }

    /**
     * Returns the first user with that exact name, or null.
     */
    public static TO_User getUserByName(Collection<TO_User> _users, String _name)
    {
        for (TO_User user : _users)
            if (user.getName().compareTo(_name) == 0)
                return user;
        return null;
    }

    private static Connection connect() throws Exception
    {
        return TO_Conn_Factory_Postgresql.createConnection(TO_Static.getDatabaseIP(), TO_Static.getDatabasePort(), TO_Static.getDatabaseName(), TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
    }

    /**
     * Loads the user of that name with the users whose views it may show, stores it when it is
     * new, and makes it the logged-in user.
     */
    public static void logIn(String _name) throws Exception
    {
        TO_User user = new TO_User(_name);
        Connection conn = connect();
        try {
            PreparedStatement st = conn.prepareStatement("select user_name from trafficobjects_core.users where user_name = ?");
            st.setString(1, _name);
            boolean isNewUser = !st.executeQuery().next();

            st = conn.prepareStatement("select views_user_name from trafficobjects_core.user_views_from where user_name = ? order by views_user_name");
            st.setString(1, _name);
            ResultSet rs = st.executeQuery();
            Vector<TO_User> users = new Vector<TO_User>();
            while (rs.next())
                users.add(new TO_User(rs.getString(1)));
            user.setShowViewsFromUsers(users);

            if (isNewUser)
                updateUserDB(user);
        }
        finally {
            conn.close();
        }
        userLoggedIn = user;
    }

    /**
     * All stored users by name; the logged-in user is this same object.
     */
    public static Vector<TO_User> getUsersDB() throws Exception
    {
        Vector<TO_User> users = new Vector<TO_User>();
        Connection conn = connect();
        try {
            ResultSet rs = conn.createStatement().executeQuery("select user_name from trafficobjects_core.users order by user_name");
            while (rs.next()) {
                String userName = rs.getString(1);
                users.add(userLoggedIn != null && userLoggedIn.getName().compareTo(userName) == 0 ? userLoggedIn : new TO_User(userName));
            }
        }
        finally {
            conn.close();
        }
        return users;
    }

    /**
     * Stores the user and the users whose views it may show.
     */
    public static void updateUserDB(TO_User _user) throws Exception
    {
        Connection conn = connect();
        try {
            conn.setAutoCommit(false);
            PreparedStatement st = conn.prepareStatement("insert into trafficobjects_core.users (user_name) values (?) on conflict do nothing");
            st.setString(1, _user.getName());
            st.executeUpdate();

            st = conn.prepareStatement("delete from trafficobjects_core.user_views_from where user_name = ?");
            st.setString(1, _user.getName());
            st.executeUpdate();

            st = conn.prepareStatement("insert into trafficobjects_core.user_views_from (user_name, views_user_name) values (?, ?)");
            st.setString(1, _user.getName());
            for (TO_User user : _user.getShowViewsFromUsers()) {
                st.setString(2, user.getName());
                st.executeUpdate();
            }
            conn.commit();
        }
        finally {
            conn.close();
        }
    }

    @Override
    public String toString()
    {
        return name;
    }
}
