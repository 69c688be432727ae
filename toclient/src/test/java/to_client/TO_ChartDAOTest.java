/*
 * Two JUnit tests against a live repository. The first logs a user in and checks its list of users
 * whose views it shows. The second stores a view with one chart, reads both back, edits them and
 * deletes them. useRepository sets the static connection settings before any test runs, and
 * TO_SeriesMeasureTest reuses it and HOST. Names carry the current time in milliseconds, so each
 * run uses fresh owner and user names.
 */
package to_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import to_common.TO_Column;
import to_common.TO_Conn_Factory_Postgresql;
import to_common.TO_DataSourceDAOFactory.DAOType;
import to_common.TO_DataSourceRDBMS;
import to_common.TO_Static;
import to_common.TO_Table;
import to_common.TO_TableColumn;
import to_common.TO_TimeGranularity;

/**
 * Users, views and charts stored and read back as the client does, against the repository that
 * repository.sql creates (-Drepository.host points at its server).
 */
public class TO_ChartDAOTest
{
    /**
     * The repository server: localhost unless the system property is set.
     */
    static final String HOST = System.getProperty("repository.host", "localhost");

    @BeforeClass
    public static void useRepository()
    {
        TO_Static.setPlatform(DAOType.POSTGRESQL);
        TO_Static.setDatabaseIP(HOST);
        TO_Static.setDatabasePort(5432);
        TO_Static.setDatabaseName("postgres");
        TO_Static.setTablesSchemaName("trafficobjects_tables");
    }

    @Test
    public void loggedInUserKeepsItselfAmongTheUsersWhoseViewsItShows() throws Exception
    {
        // A name unique to this run, removed again in the finally block.
        String name = "user_" + System.currentTimeMillis();
        try {
            loggedInUserKeepsItself(name);
        }
        finally {
            // Cleanup runs even when an assertion fails. It opens its own connection, with port -1
            // for the default port, and deletes the user's user_views_from rows before its users
            // row.
            Connection conn = TO_Conn_Factory_Postgresql.createConnection(HOST, -1, "postgres", "to", "to");
            PreparedStatement st = conn.prepareStatement("delete from trafficobjects_core.user_views_from where user_name = ?");
            st.setString(1, name);
            st.executeUpdate();
            st = conn.prepareStatement("delete from trafficobjects_core.users where user_name = ?");
            st.setString(1, name);
            st.executeUpdate();
            conn.close();
        }
    }

    private static void loggedInUserKeepsItself(String name) throws Exception
    {
        TO_User.logIn(name);
        TO_User user = TO_User.getUserLoggedIn();
        // A freshly logged-in user shows views from itself alone, and the user list from the
        // database holds that same object.
        assertEquals(List.of(user), TO_User.getUserLoggedIn().getShowViewsFromUsers());
        assertSame(user, TO_User.getUserByName(TO_User.getUsersDB(), name));

        // The list is stored with the user second, and after logging in again it is read back with
        // the user first: "[name, other_name]".
        user.setShowViewsFromUsers(new Vector<TO_User>(List.of(new TO_User("other_" + name), new TO_User(name))));
        TO_User.updateUserDB(user);
        TO_User.logIn(name);
        TO_User again = TO_User.getUserLoggedIn();
        // Logging in again builds a new user object, and that object itself is the one found in
        // its own list and the one selected.
        assertNotSame(user, again);
        assertEquals("[" + name + ", other_" + name + "]", again.getShowViewsFromUsers().toString());
        assertSame(again, TO_User.getUserByName(again.getShowViewsFromUsers(), name));
        assertSame(again, again.getSelectedUserViews());
    }

    @Test
    public void viewWithItsChartIsStoredEditedAndDeleted() throws Exception
    {
        TO_User owner = new TO_User("owner_" + System.currentTimeMillis());
        // An in-memory table with a timestamp dimension ts and two measures, qty and amount. The
        // series description built on it becomes the only global one, and the assertSame checks
        // below show that charts read back point at these same objects.
        TO_Table table = new TO_Table("shop", new TO_DataSourceRDBMS(DAOType.POSTGRESQL, HOST, 5432, "to", "to", null, null, 0L, 60, "postgres", "s", "shop", "ts"),
            new Vector<TO_TableColumn>(Arrays.asList(new TO_TableColumn(new TO_Column("ts", TO_Column.ColumnDataType.TIMESTAMPTZ, 0, TO_Column.ColumnValueType.DIMENSION, null)),
                                                     new TO_TableColumn(new TO_Column("qty", TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE, null)),
                                                     new TO_TableColumn(new TO_Column("amount", TO_Column.ColumnDataType.DOUBLE, 8, TO_Column.ColumnValueType.MEASURE, null)))),
            "ts", null, 1, TO_Table.Status.RUN, 7);
        TO_SeriesDesc seriesDesc = new TO_SeriesDesc(table, null, null);
        TO_SeriesDesc.setGlobalSeriesDescs(List.of(seriesDesc));

        TO_View view = new TO_View("Shop", owner, 2);
        TO_SeriesMeasure qty = new TO_SeriesMeasure(seriesDesc, table.getColumn("qty"), TO_Column.MeasureFunction.MAX, Color.cyan, 3, false);
        // Chart id 0, a 300-second granularity, shown as a percentage, with a one-hour history
        // overlay and a two-hour active timespan in milliseconds; all of these are checked
        // unchanged after reading back.
        TO_Chart chart = new TO_Chart(0L, "Sales", owner, List.of(seriesDesc), new Vector<TO_SeriesMeasure>(List.of(qty)), new TO_TimeGranularity(300), true, 3600000L, 7200000L);
        view.insertUpdateChart(chart);

        // Two DAOs with separate connections, port -1 meaning the default port; each one is
        // committed on its own.
        TO_ViewDAO viewDAO = TO_ViewDAOFactory.getViewDAO(DAOType.POSTGRESQL, HOST, -1, "postgres", "to", "to");
        TO_ChartDAO chartDAO = TO_ChartDAOFactory.getChartDAO(DAOType.POSTGRESQL, HOST, -1, "postgres", "to", "to");
        try {
            viewDAO.insertUpdateView(view);
            // The chart is stored at its position in the view, 0 here.
            chartDAO.insertUpdateChart(view, chart, view.getViewChartPosition(chart));
            viewDAO.commit();
            chartDAO.commit();

            // Only this run's owner is queried, so exactly one view is expected.
            Collection<TO_View> views = viewDAO.getViews(owner);
            assertEquals(1, views.size());
            TO_View readView = views.iterator().next();
            assertEquals("Shop", readView.getViewName());
            assertEquals(2, readView.getNumberOfColumns());
            Map<TO_View, List<TO_Chart>> charts = chartDAO.getCharts(owner, views);
            // getCharts maps each view read back to the list of its charts.
            TO_Chart read = charts.get(readView).get(0);
            assertEquals(0L, read.getChartId());
            assertEquals(300, read.getTimeGranularity().getSeconds());
            assertTrue(read.getShowAsPercentage());
            assertEquals(3600000L, read.getDefaultHistoryOverlayMillis());
            assertEquals(7200000L, read.getActiveTimespanMillis());
            TO_SeriesMeasure readQty = read.getSeriesMeasures().iterator().next();
            assertSame(seriesDesc, readQty.getSeriesDesc());
            assertSame(table.getColumn("qty"), readQty.getMeasure());
            assertEquals(List.of(TO_Column.MeasureFunction.MAX, Color.cyan, 3, false),
                         List.of(readQty.getMeasureFunction(), readQty.getColor(), readQty.getGroup(), readQty.isVisible()));

            // Edited as the chart dialog's OK does: the chart's rows are written anew.
            readView.setViewName("Shop 2");
            // The new measure list is qty then amount, and the assertion below reads it back in
            // that order.
            chartDAO.deleteChart(read);
            read.setChartName("Amounts");
            read.setSeriesMeasures(new Vector<TO_SeriesMeasure>(List.of(readQty,
                new TO_SeriesMeasure(seriesDesc, table.getColumn("amount"), TO_Column.MeasureFunction.AVG, Color.red, 1, true))));
            chartDAO.insertUpdateChart(readView, read, 0);
            viewDAO.insertUpdateView(readView);
            chartDAO.commit();
            viewDAO.commit();
            views = viewDAO.getViews(owner);
            assertEquals("Shop 2", views.iterator().next().getViewName());
            TO_Chart edited = chartDAO.getCharts(owner, views).get(views.iterator().next()).get(0);
            assertEquals("Amounts", edited.getChartName());
            assertEquals("[qty, amount]", new Vector<TO_SeriesMeasure>(edited.getSeriesMeasures()).stream().map(m -> m.getMeasure().getName()).toList().toString());

            chartDAO.deleteChart(edited);
            viewDAO.deleteView(readView);
            chartDAO.commit();
            viewDAO.commit();
            // After both deletions neither DAO returns anything for this owner.
            assertTrue(viewDAO.getViews(owner).isEmpty());
            assertTrue(chartDAO.getCharts(owner, views).isEmpty());
        }
        finally {
            // Both connections close whether the test passes or fails.
            viewDAO.close();
            chartDAO.close();
        }
    }
}
