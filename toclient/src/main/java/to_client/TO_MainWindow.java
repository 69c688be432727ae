/*
 * Swing main window of a traffic charting client: it runs a login dialog, then loads tables,
 * views, series descriptions and charts from a PostgreSQL database into global collections and
 * shows the charts of one view in a grid. A row of toggle buttons picks the active view; the
 * selected button's action command holds the view id, and getActiveView resolves it against
 * TO_View.getGlobalViews() on every call. Chart changes are built as TO_ChartCommand lists and
 * handed to a TO_ChartWorker that runs on a single-thread executor. The commands come from the
 * hour/day buttons, the time dialog, the chart filter dialog and a 30-second timer. Each database
 * step opens its own DAO, commits or rolls back, and closes it in a finally block.
 */
package to_client;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.Timer;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

import to_common.TO_AboutUI;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_DataSourceRDBMS;
import to_common.TO_Static;
import to_common.TO_Table;
import to_common.TO_TableDAO;
import to_common.TO_TableDAOFactory;

public class TO_MainWindow extends javax.swing.JFrame {
    private enum UpdateType { ON_DEMAND, SCHEDULED }

    /**
     * Shared "current time" of the window: the timer overwrites it in place on each tick, and the
     * time dialog and live commands read it, so commands take a copy rather than this instance.
     */
    private Date now = new Date();
    /**
     * Chart filter dialog that is open now; the OK and cancel listeners reach it through this
     * field, so opening a new one replaces the reference to the previous one.
     */
    private TO_ChartFilterWindow filter = null;
    private TO_ViewManagementWindow viewManagementWindow = null;
    private TO_UserViewsWindow userViewsWindow = null;
    /**
     * Set on every chart click before the click is dispatched, so the edit and delete items of the
     * right-click popup can map it back to a TO_Chart.
     */
    private JFreeChart selectedJFreeChart = null;
    private TO_ChartWorker chartWorker = null;
    /**
     * Charts toggled by left clicks. When it is not empty, the hour and day buttons shift only
     * these charts; selecting a view button clears it.
     */
    private List<TO_Chart> selectedCharts = new Vector<TO_Chart>();

    //<editor-fold defaultstate="collapsed" desc="listeners">
    private ActionListener timerListener = new ActionListener() {
        // Fires on the Swing timer: it refreshes now and queues one command for every live chart
        // in every global view, not just the active one, so hidden live charts keep moving too.
        public void actionPerformed(ActionEvent e) {
            List<TO_ChartCommand> chartCommands = new Vector<TO_ChartCommand>();

            now.setTime(System.currentTimeMillis());
            for(TO_View view : TO_View.getGlobalViews()) {
                for(TO_Chart chart : view.getCharts()) {
                    if(chart.isLive() == true) {
                        TO_ChartCommand chartCommand = new TO_ChartCommand(chart);
                        // Each command gets its own Date copy because now is changed in place by
                        // the next tick while the command may still be queued.
                        chartCommand.activeMainTime = new Date(now.getTime());
                        chartCommands.add(chartCommand);
                    }
                }
            }

            // Passed through the priority sort, so live charts of the visible view are updated
            // before those of other views.
            executeCommandsOnCharts(chartCommands);
        }
    };

    /**
     * Attached to every chart loaded from the database or created in the filter dialog, which is
     * how chart clicks reach this window.
     */
    private ChartMouseListener chartMouseListener = new ChartMouseListener() {
        public void chartMouseClicked(ChartMouseEvent event) {
            MouseEvent mouseEvent = event.getTrigger();
            // Stored before the switch so the popup actions started by a right click can still
            // find the clicked chart afterwards.
            selectedJFreeChart = event.getChart();

            // Left click toggles the chart's selection, right click opens the chart popup; any
            // other button is ignored.
            switch(mouseEvent.getButton()) {
            case MouseEvent.BUTTON1:
                chartLeftMouseClickedPerformed(event);
                break;
            case MouseEvent.BUTTON3:
                chartRightMouseClickedPerformed(event);
                break;
            default: break;
            }
        }

        public void chartMouseMoved(ChartMouseEvent event) {
        }
    };

    private ActionListener viewToggleButtonActionListener = new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            viewToggleButtonActionPerformed(evt);
        }
    };
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="constructors & init">
    public TO_MainWindow() {
        // Components are built first because the login dialog is owned by this frame and the later
        // steps fill menus and panels that must already exist.
        initComponents();

        TO_LoginWindow loginWindow = new TO_LoginWindow(this, true);
        loginWindow.pack();
        loginWindow.setVisible(true);

        // Cancelling the login ends the whole process; nothing after this point runs without a
        // logged-in user.
        if(loginWindow.getReturnStatus() == TO_LoginWindow.ReturnValue.RET_CANCEL) {
            System.exit(0);
        }

        // Both calls read TO_User.getUserLoggedIn(), so they must follow a successful login.
        // Building the menu also selects the radio item of the currently chosen user, and that
        // item's listener loads the views and fills the view bar.
        updateUserViewsMenu();
        updateWindowTitle();

        // The worker is started once and lives for the whole session; every command list built in
        // this window goes to it through put.
        chartWorker = new TO_ChartWorker();
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(chartWorker);

        this.pack();

        // Swing timer, so ticks run on the event thread: the first after 500 ms, then every 30 000
        // ms (30 s).
        Timer timer = new Timer(30 * 1000, timerListener);
        timer.setInitialDelay(500);
        timer.start();
    }

    private void updateUserViewsMenu() {
        // Rebuilds the "Views" submenu from the users whose views the logged-in user may show; it
        // is called again after that list changes.
        availableUserViewsMenu.removeAll();
        for(TO_User user : TO_User.getUserLoggedIn().getShowViewsFromUsers()) {
            JRadioButtonMenuItem userViewRadioButton = new JRadioButtonMenuItem();
            userViewRadioButton.setText(user.getName());
            userViewsButtonGroup.add(userViewRadioButton);
            availableUserViewsMenu.add(userViewRadioButton);

            userViewRadioButton.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent evt) {
                    if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                        JRadioButtonMenuItem selectedUserViewRadioButton = (JRadioButtonMenuItem) evt.getSource();
                        String selectedUserName = selectedUserViewRadioButton.getText();
                        // The menu item only carries the user's name, so the user object is found
                        // again by name in the same list the menu was built from.
                        TO_User selectedUser = TO_User.getUserByName(TO_User.getUserLoggedIn().getShowViewsFromUsers(), selectedUserName);

                        // Switching the selected user changes whose views are loaded; the title
                        // shows that user, then views and charts are reloaded and the bar rebuilt.
                        TO_User.getUserLoggedIn().setSelectedUserViews(selectedUser);
                        updateWindowTitle();
                        getViewsDB(TO_User.getUserLoggedIn().getSelectedUserViews());
                        updateViewsBar(TO_View.getGlobalViews());
                    }
                }
            });

            // Marks the item of the currently chosen user. The item listener was added above, so
            // this selection fires it and triggers the initial load of views and charts.
            if(user.getName().compareTo(TO_User.getUserLoggedIn().getSelectedUserViews().getName()) == 0) {
                userViewRadioButton.setSelected(true);
            }
        }
    }
    //</editor-fold>

    private void updateViewsBar(Collection<TO_View> _views) {
        // ********** configuring viewbar begin *****************************
        // Enumerates a copy, as removing buttons from the group shifts the group's own list.
        Enumeration<AbstractButton> chartViewButtonEnum = Collections.enumeration(Collections.list(chartViewButtonGroup.getElements()));

        // Every old view button is taken out of the group and the panel before the data is
        // reloaded, so no button points at a view id that is no longer loaded.
        if(chartViewButtonEnum != null) {
            while (chartViewButtonEnum.hasMoreElements()) {
                JToggleButton viewButton = (JToggleButton)chartViewButtonEnum.nextElement();
                chartViewButtonGroup.remove(viewButton);
            }

            viewButtonsPanel.removeAll();
        }

        // Order matters: views must be loaded before charts, because getChartsDB attaches charts
        // to the views now in the global list.
        getTablesDB();
        getViewsDB(TO_User.getUserLoggedIn().getSelectedUserViews());
        getSeriesDB();
        getChartsDB(TO_User.getUserLoggedIn().getSelectedUserViews(), TO_View.getGlobalViews());

        // adds all tabs on the viewButtonsPanel
        boolean isFirst = true;
        for(TO_View view : TO_View.getGlobalViews()) {
            createViewButton(view, isFirst);
            isFirst = false;
        }

        viewButtonsPanel.repaint();
        // ********** configuring viewbar done! *****************************

        paintChartView();

    }
    
    private void updateWindowTitle() {
        // Title shows the client name and version, the logged-in user and the user whose views are
        // shown.
        this.setTitle(TO_Static.getTrafficObjectsClientNameAndVersion() + "           User: " + TO_User.getUserLoggedIn().getName() + "   Views: " + TO_User.getUserLoggedIn().getSelectedUserViews().getName());
    }

    /**
     * Inserts or updates one view in its own transaction. A failure rolls back and only prints the
     * message, so the in-memory view can differ from the stored one.
     */
    private void createUpdateViewInDB(TO_View _view) {
        TO_ViewDAO viewDAO = null;
        try {
            viewDAO = TO_ViewDAOFactory.getViewDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
            viewDAO.insertUpdateView(_view);
            viewDAO.commit();
        }
        catch (Exception ex) {
            if(viewDAO != null) {
                viewDAO.rollback();
            }
            System.out.println(ex.getMessage());
        }
        finally {
            if(viewDAO != null) {
                viewDAO.close();
            }
        }
    }

    /**
     * Deletes one view in its own transaction; on failure it rolls back and prints the message,
     * leaving the caller to go on regardless.
     */
    private void deleteViewInDB(TO_View _view) {
        TO_ViewDAO viewDAO = null;
        try {
            viewDAO = TO_ViewDAOFactory.getViewDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
            viewDAO.deleteView(_view);
            viewDAO.commit();
        }
        catch (Exception ex) {
            if(viewDAO != null) {
                viewDAO.rollback();
            }
            System.out.println(ex.getMessage());
        }
        finally {
            if(viewDAO != null) {
                viewDAO.close();
            }
        }
    }

    /**
     * Replaces the global table list with the database contents. If the DAO cannot be created or
     * the query fails, setGlobalTables is never reached and the previous list stays.
     */
    protected static void getTablesDB() {
        TO_TableDAO tableDAO = null;
        try {
            tableDAO = TO_TableDAOFactory.getTableDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
            Collection<TO_Table> tables = tableDAO.getTables();
            TO_Table.setGlobalTables(tables);
        }
        catch (Exception ex) {
            System.out.println(ex);
        } 
        finally {
            if(tableDAO != null) {
                tableDAO.close();
            }
        }
    }

    /**
     * Loads the views visible for _user and replaces the global view list; on failure the previous
     * global views stay in place.
     */
    private void getViewsDB(TO_User _user) {
        TO_ViewDAO viewDAO = null;
        try {
            viewDAO = TO_ViewDAOFactory.getViewDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
            Collection<TO_View> views = viewDAO.getViews(_user);
            TO_View.setGlobalViews(views);
        }
        catch (Exception ex) {
            System.out.println("getViewsDB: " + ex);
        }
        finally {
            if(viewDAO != null) {
                viewDAO.close();
            }
        }
    }

    /**
     * Replaces the global series descriptions with the database contents; a failure leaves the
     * previous ones in place.
     */
    private void getSeriesDB() {
        TO_SeriesDescDAO seriesDescDAO = null;
        try {
            seriesDescDAO = TO_SeriesDescDAOFactory.getTimeSeriesDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
            Collection<TO_SeriesDesc> seriesDescs = seriesDescDAO.getSeries();
            TO_SeriesDesc.setGlobalSeriesDescs(seriesDescs);
        }
        catch (Exception ex) {
            System.out.println("getSeriesDB: " + ex);
        }
        finally {
            if(seriesDescDAO != null) {
                seriesDescDAO.close();
            }
        }
    }

    /** gets all charts for the user and global views and adds them to their views.
     * 
     * @param _user
     * @param _views
     */
    private void getChartsDB(TO_User _user, Collection<TO_View> _views) {
        // Stays null when the DAO or query fails, which ends the method below without touching any
        // view.
        Map<TO_View, List<TO_Chart>> viewChartsMap = null;
        TO_ChartDAO chartDAO = null;
        try {
            chartDAO = TO_ChartDAOFactory.getChartDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
            // The charts are grouped by view in the returned map, keyed by the views of the
            // current global list.
            viewChartsMap = chartDAO.getCharts(_user, TO_View.getGlobalViews());
        }
        catch (Exception ex) {
            System.out.println("getChartsDB: " + ex);
        }
        finally {
            if(chartDAO != null) {
                chartDAO.close();
            }
        }

        if(viewChartsMap == null) { return; }

        // iterate views with associated charts and add charts to their views 
        for (TO_View view : viewChartsMap.keySet()) {
            for(TO_Chart chart : viewChartsMap.get(view)) {
                // Every loaded chart gets the shared click listener before it is put into its
                // view, so clicks on it work as soon as it is painted.
                chart.addChartMouseListener(chartMouseListener);
                view.insertUpdateChart(chart);
            }
        }
    }

    private void createViewButton(TO_View _view, boolean _isSelected) {
        JToggleButton jToggleButton = new JToggleButton();
        // The view id is stored as a decimal string; getActiveViewId parses it back, so this is
        // the only link from a button to its view.
        jToggleButton.setActionCommand(Long.toString(_view.getViewId()));
        jToggleButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12)); // NOI18N
        jToggleButton.setForeground(new java.awt.Color(200, 0, 100));
        jToggleButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jToggleButton.setSelected(_isSelected);
        jToggleButton.setText(_view.getViewName());

        // this is nasty, but you cannot deselect a button in a ButtonGroup otherwise
        chartViewButtonGroup.add(jToggleButton);
        // Registers this button as the group's selection when _isSelected is true, so a new view
        // created from the dialog becomes the active one.
        chartViewButtonGroup.setSelected(jToggleButton.getModel(), _isSelected);

        viewButtonsPanel.add(jToggleButton);
        // The listener is added after the button joins the group, so selecting it only clears the
        // chart selection and repaints; it does not reload anything.
        jToggleButton.addActionListener(viewToggleButtonActionListener);

        viewButtonsPanel.validate();
        barPanel.validate();
        mainPanel.validate();
    }

    private void deleteViewButton() {
        // Removes the button that is selected now; afterwards no button is selected, so
        // getActiveView returns null until another view button is clicked.
        JToggleButton viewButton = getSelection(chartViewButtonGroup);
        chartViewButtonGroup.remove(viewButton);
        viewButtonsPanel.remove(viewButton);
        
        viewButtonsPanel.validate();
        viewButtonsPanel.repaint();
    }

    private void updateViewButton() {
        // Assumes a selected button whose view is still in the global list; it copies the possibly
        // renamed view name onto it.
        JToggleButton viewButton = getSelection(chartViewButtonGroup);
        viewButton.setText(getActiveView().getViewName());

        viewButtonsPanel.validate();
        viewButtonsPanel.repaint();
    }

    /**
     * Deletes the chart in its own transaction, then removes it from the active view and repaints
     * even if the database step failed.
     */
    private void deleteChart(TO_Chart _chart) {
        TO_ChartDAO chartDAO = null;
        try {
            chartDAO = TO_ChartDAOFactory.getChartDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
            chartDAO.deleteChart(_chart);
            chartDAO.commit();
        }
        catch(Exception ex) {
            if(chartDAO != null) {
                chartDAO.rollback();
            }
            System.out.println(ex);
        }
        finally {
            if(chartDAO != null) {
                chartDAO.close();
            }
        }
        
        // The chart is taken from the active view, so this expects the clicked chart to belong to
        // the view on screen.
        getActiveView().removeChart(_chart);
        paintChartView();
    }

    private
    void createEditViewUI(TO_ViewManagementWindow.Action _action, String _viewName, int _numberOfColumns) {

        // The dialog opens with the given name and column count as defaults: no name and one
        // column when creating, the active view's values when editing.
        try {
            viewManagementWindow = new TO_ViewManagementWindow( this, _action, _viewName, _numberOfColumns);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        viewManagementWindow.setVisible(true);

        // The chosen action is read right after setVisible returns; CANCEL leaves views, buttons
        // and layout unchanged.
        TO_ViewManagementWindow.Action action = viewManagementWindow.getExecutedAction();
        if(action == TO_ViewManagementWindow.Action.CANCEL) {
            return;
        }

        String viewName = viewManagementWindow.getViewName();
        int numberOfColumns = viewManagementWindow.getNumberOfColumns();
        
        switch(action) {
            // new View
            case CREATE_VIEW: {
                // A new view is added to the global list, stored, given a selected button and
                // painted; it is empty, so only the grid is cleared.
                if (viewName != null) {
                    TO_View newView = new TO_View(viewName, TO_User.getUserLoggedIn(), numberOfColumns);
                    TO_View.addGlobalView(newView);
                    createUpdateViewInDB(newView);
                    createViewButton(newView, true);
                    paintChartView();
                }

                break;
            }
            // change View
            case EDIT_VIEW: {
                // Editing changes the active view in place, stores it and renames its button; the
                // chart panels are kept and only the column count changes below.
                if (viewName != null) {
                    getActiveView().setViewName(viewName);
                    getActiveView().setNumberOfColumns(numberOfColumns);
                    createUpdateViewInDB(getActiveView());
                    updateViewButton();
                }

                break;
            }
            default:
                break;
        }

        // Applies the dialog's column count to the grid for both create and edit, so the new
        // layout is visible without a full repaint.
        GridLayout layout = (GridLayout)mainPanel.getLayout();
        layout.setColumns(numberOfColumns);
        layout.layoutContainer(mainPanel);
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // The static database and schema settings are set on the event thread before the window is
        // built, because the constructor's login and loading steps read them.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                TO_Static.setRuntimePath(TO_MainWindow.class);
                TO_Static.setPlatform(TO_DataSourceDAOFactory.DAOType.POSTGRESQL);
                TO_Static.setDatabasePort(TO_DataSourceRDBMS.getRdbmsDefaultPort(TO_DataSourceDAOFactory.DAOType.POSTGRESQL));
                TO_Static.setDatabaseName("postgres");
                TO_Static.setCoreSchemaName("trafficobjects_core");
                TO_Static.setTablesSchemaName("trafficobjects_tables");

                TO_MainWindow window = new TO_MainWindow();
                window.setSize(1200, 600);
                window.setVisible(true);
            }
        });
    }

    // ********** my private methods begin ****************************************

    private long getActiveViewId() {
        // Returns 0 when no view button is selected, for example after a view was deleted or when
        // the user has no views.
        JToggleButton selectedViewButton = getSelection(chartViewButtonGroup);
        if(selectedViewButton == null) { return 0; }

        return Long.parseLong(selectedViewButton.getActionCommand());
    }

    /** It searches the GlobalViews set for the currently active view,
     * which is defined by the selected view tab on the bar.
     *
     * @return the active view, or null if no view tab is selected
     */
    private TO_View getActiveView() {
        // Looked up again on each call, so it always follows the selected button; callers check
        // for null before using the result.
        return TO_View.getView(TO_View.getGlobalViews(), getActiveViewId());
    }

    private
    void filterOkButtonActionPerformed(ActionEvent evt) {
        // The filter dialog returns null here when it was opened to create a chart and the edited
        // chart otherwise; that decides between the two branches below.
        TO_Chart chart = filter.getChart();

        //store chart in db.
        TO_ChartDAO chartDAO = null;
        try {
            chartDAO = TO_ChartDAOFactory.getChartDAO(TO_DataSourceDAOFactory.DAOType.POSTGRESQL, TO_Static.getDatabaseIP(), -1, "postgres", TO_Static.getDatabaseUser(), TO_Static.getDatabasePassword());
        }
        catch(Exception ex) {
            // Nothing can be stored: the dialog stays open and the chart unchanged.
            System.out.println("filterOkButtonActionPerformed: " + ex);
            return;
        }

        if (filter.getChart() == null) {
            // A new chart gets the click listener here; charts being edited already have it from
            // loading or creation.
            chart = new TO_Chart(filter.getChartName(), TO_User.getUserLoggedIn(),
                                 filter.getSeriesDescs(), filter.getChartSeriesMeasures());
            chart.addChartMouseListener(chartMouseListener);
        } else {
            try {
                // The existing row is deleted first and written again by insertUpdateChart below;
                // both only take effect with the commit further down.
                chartDAO.deleteChart(chart);
                chart.setChartName(filter.getChartName());
                chart.setSeriesDescs(filter.getSeriesDescs());
                chart.setSeriesMeasures(filter.getChartSeriesMeasures());
            }
            catch(Exception ex) {
                System.out.println("filterOkButtonActionPerformed: " + ex);
            }
        }

        chart.setTimeGranularity(filter.getTimeGranularity());
        chart.setShowAsPercentage(filter.showAsPercentage());
        // Default and active values get the same setting, so after saving, the chart's current
        // overlay and timespan match the values it reverts to.
        chart.setDefaultOverlayOffsetMillis(filter.getHistoryOverlayMillis());
        chart.setActiveOverlayOffsetMillis(filter.getHistoryOverlayMillis());

        chart.setDefaultTimespan(filter.getTimespan());
        chart.setActiveTimespan(filter.getTimespan());
        
        // The dialog is closed before storing, so a database error below does not keep it open.
        filter.close();

        try {
            // gui...
            getActiveView().insertUpdateChart(chart);

            // The chart's index within the active view is stored with it, so the order of charts
            // in the grid is kept in the database.
            int viewChartPosition = getActiveView().getViewChartPosition(chart);
            //updating or inserting chart into db
            chartDAO.insertUpdateChart(getActiveView(), chart, viewChartPosition);
            chartDAO.commit();

            // Only the saved chart is queued, so it is redrawn with its new series and time
            // settings.
            executeCommandsOnChart(new TO_ChartCommand(chart));
        }
        catch(Exception ex) {
            chartDAO.rollback();
            System.out.println("filterOkButtonActionPerformed: " + ex);
        }
        finally {
            chartDAO.close();
        }

        paintChartView();
    }

    /**
     * Queues one command directly, without the priority sorting of the list variant.
     */
    private void executeCommandsOnChart(TO_ChartCommand _chartCommand) {
        List<TO_ChartCommand> chartCommands = new Vector<TO_ChartCommand>();
        chartCommands.add(_chartCommand);
        chartWorker.put(chartCommands);
    }
    
    /**
     * Orders commands so charts of the active view go first, keeping the original order inside
     * each group. Example: commands for A (other view), B and C (both active view) are queued as
     * B, C, A. With no active view every command lands in the low-priority list and the order
     * stays as given.
     */
    private void executeCommandsOnCharts(List<TO_ChartCommand> _chartCommands) {
        List<TO_ChartCommand> chartsPriorityHigh = new Vector<TO_ChartCommand>();
        List<TO_ChartCommand> chartsPriorityLow = new Vector<TO_ChartCommand>();

        for(TO_ChartCommand chartCommand : _chartCommands) {
            if(getActiveView() != null && getActiveView().getCharts().contains(chartCommand.getChart())) {
                chartsPriorityHigh.add(chartCommand);
            } else {
                chartsPriorityLow.add(chartCommand);
            }
        }

        // The high-priority list itself becomes the result; the low-priority commands are appended
        // after it.
        List<TO_ChartCommand> chartsSorted = chartsPriorityHigh;
        chartsSorted.addAll(chartsPriorityLow);
        chartWorker.put(chartsSorted);
    }

    /**
     * Shifts chart times by _amount units; the less buttons pass -1 and the more buttons +1.
     * Nothing happens without an active view.
     */
    private void incrementTime(TO_Static.TimeUnitEnum _timeUnit, int _amount) {
        if(getActiveView() == null) { return; }

        long millis = TO_Static.convertTimeUnitToMillis(_timeUnit, _amount);
        List<TO_ChartCommand> chartCommands = new Vector<TO_ChartCommand>();
        List<TO_Chart> affectedCharts = null;

        // Scope rule: selected charts win; otherwise the "Scroll View" radio item limits the shift
        // to the active view, and "Scroll Global" shifts the charts of all loaded views.
        if(selectedCharts.size() > 0) {
            affectedCharts = selectedCharts;
        }
        else {
            affectedCharts = new Vector<TO_Chart>();

            if(scrollViewRadioButtonMenuItem.isSelected() == true) {
                for(TO_Chart chart : getActiveView().getCharts()) {
                    affectedCharts.add(chart);
                }
            }
            else {
                for(TO_View view : TO_View.getGlobalViews()) {
                    for(TO_Chart chart : view.getCharts()) {
                        affectedCharts.add(chart);
                    }
                }
            }
        }

        for(TO_Chart chart : affectedCharts) {
            TO_ChartCommand chartCommand = new TO_ChartCommand(chart);

            // With "Scroll History only" checked only the overlay (history) time moves; otherwise
            // the main time moves.
            if (historyOnlyCheckBoxMenuItem.isSelected() == true) {
                chartCommand.incrementOverlayTimeMillis = millis;
            } else {
                chartCommand.incrementMainTimeMillis = millis;
            }

            chartCommands.add(chartCommand);
        }

        executeCommandsOnCharts(chartCommands);
    }

    // ********** my private methods end ************************************************

    ActionListener filterOkButtonActionListener = new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            filterOkButtonActionPerformed(evt);
        }
    };

    ActionListener filterCancelButtonActionListener = new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            filterCancelButtonActionPerformed(evt);
        }
    };

    private void initComponents() {
        // Builds the whole window: the main popup menu, the chart popup menu, the top bar with
        // time and view controls, and the scrollable chart grid.
        chartViewButtonGroup = new javax.swing.ButtonGroup();
        userViewsButtonGroup = new javax.swing.ButtonGroup();
        scrollSelectionButtonGroup = new javax.swing.ButtonGroup();
        menuPopupMenu = new javax.swing.JPopupMenu();
        availableUserViewsMenu = new javax.swing.JMenu();
        editMenu = new javax.swing.JMenu();
        createChartMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        createViewMenuItem = new javax.swing.JMenuItem();
        editViewMenuItem = new javax.swing.JMenuItem();
        deleteViewMenuItem = new javax.swing.JMenuItem();
        changeUserViewsMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        historyOnlyCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        jSeparator7 = new javax.swing.JSeparator();
        scrollViewRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
        scrollGlobalRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
        jSeparator6 = new javax.swing.JSeparator();
        exportMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        aboutMenuItem = new javax.swing.JMenuItem();
        chartRightMousePopupMenu = new javax.swing.JPopupMenu();
        editChartMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        deleteMenu = new javax.swing.JMenu();
        deleteChartMenuItem = new javax.swing.JMenuItem();
        barPanel = new javax.swing.JPanel();
        timePanel = new javax.swing.JPanel();
        menuButton = new javax.swing.JButton();
        timeButton = new javax.swing.JButton();
        hourPanel = new javax.swing.JPanel();
        hourLabel = new javax.swing.JLabel();
        hourLessButton = new javax.swing.JButton();
        hourMoreButton = new javax.swing.JButton();
        dayPanel = new javax.swing.JPanel();
        dayLabel = new javax.swing.JLabel();
        dayLessButton = new javax.swing.JButton();
        dayMoreButton = new javax.swing.JButton();
        viewScrollPane = new javax.swing.JScrollPane();
        viewButtonsPanel = new javax.swing.JPanel();
        viewArrowsPanel = new javax.swing.JPanel();
        left = new javax.swing.JButton();
        right = new javax.swing.JButton();
        mainScrollPane = new javax.swing.JScrollPane();
        mainPanel = new javax.swing.JPanel();

        availableUserViewsMenu.setText("Views");
        menuPopupMenu.add(availableUserViewsMenu);

        editMenu.setText("Edit");

        createChartMenuItem.setText("Create chart...");
        createChartMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createChartMenuItemActionPerformed(evt);
            }
        });

        editMenu.add(createChartMenuItem);
        editMenu.add(jSeparator2);

        createViewMenuItem.setText("Create view...");
        createViewMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createViewMenuItemActionPerformed(evt);
            }
        });

        editMenu.add(createViewMenuItem);

        editViewMenuItem.setText("Edit view...");
        editViewMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editViewMenuItemActionPerformed(evt);
            }
        });

        editMenu.add(editViewMenuItem);

        deleteViewMenuItem.setText("Delete view");
        deleteViewMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteViewMenuItemActionPerformed(evt);
            }
        });

        editMenu.add(deleteViewMenuItem);

        changeUserViewsMenuItem.setText("Activate external views...");
        changeUserViewsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeUserViewsMenuItemActionPerformed(evt);
            }
        });

        editMenu.add(changeUserViewsMenuItem);

        menuPopupMenu.add(editMenu);
        menuPopupMenu.add(jSeparator3);

        historyOnlyCheckBoxMenuItem.setText("Scroll History only");
        historyOnlyCheckBoxMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                historyOnlyCheckBoxMenuItemItemStateChanged(evt);
            }
        });

        menuPopupMenu.add(historyOnlyCheckBoxMenuItem);
        menuPopupMenu.add(jSeparator7);

        // Both scroll radio items share one group; "Scroll View" starts selected, so the time
        // buttons act on the active view by default.
        scrollSelectionButtonGroup.add(scrollViewRadioButtonMenuItem);
        scrollViewRadioButtonMenuItem.setSelected(true);
        scrollViewRadioButtonMenuItem.setText("Scroll View");
        menuPopupMenu.add(scrollViewRadioButtonMenuItem);

        scrollSelectionButtonGroup.add(scrollGlobalRadioButtonMenuItem);
        scrollGlobalRadioButtonMenuItem.setText("Scroll Global");
        menuPopupMenu.add(scrollGlobalRadioButtonMenuItem);
        menuPopupMenu.add(jSeparator6);

        exportMenuItem.setText("Export...");
        exportMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportMenuItemActionPerformed(evt);
            }
        });

        menuPopupMenu.add(exportMenuItem);
        menuPopupMenu.add(jSeparator4);

        aboutMenuItem.setText("About...");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });

        menuPopupMenu.add(aboutMenuItem);

        editChartMenuItem.setText("Edit chart...");
        editChartMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editChartMenuItemActionPerformed(evt);
            }
        });

        chartRightMousePopupMenu.add(editChartMenuItem);
        chartRightMousePopupMenu.add(jSeparator1);

        deleteMenu.setText("Delete chart");

        deleteChartMenuItem.setText("Delete chart (permanently)");
        deleteChartMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteChartMenuItemActionPerformed(evt);
            }
        });

        deleteMenu.add(deleteChartMenuItem);

        chartRightMousePopupMenu.add(deleteMenu);

        // Closing the window exits the process through exitForm.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        barPanel.setLayout(new javax.swing.BoxLayout(barPanel, javax.swing.BoxLayout.LINE_AXIS));

        timePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        menuButton.setText("Menu");
        menuButton.setFocusPainted(false);
        menuButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        menuButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuButtonActionPerformed(evt);
            }
        });

        timePanel.add(menuButton);

        timeButton.setText("Time");
        timeButton.setFocusPainted(false);
        timeButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        timeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                timeButtonActionPerformed(evt);
            }
        });

        timePanel.add(timeButton);

        hourPanel.setBackground(new java.awt.Color(211, 211, 255));
        hourPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        hourPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0));

        hourLabel.setText("Hour");
        hourPanel.add(hourLabel);

        hourLessButton.setText("<");
        hourLessButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        hourLessButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hourLessButtonActionPerformed(evt);
            }
        });

        hourPanel.add(hourLessButton);

        hourMoreButton.setText(">");
        hourMoreButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        hourMoreButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hourMoreButtonActionPerformed(evt);
            }
        });

        hourPanel.add(hourMoreButton);

        timePanel.add(hourPanel);

        dayPanel.setBackground(new java.awt.Color(211, 211, 255));
        dayPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        dayPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0));

        dayLabel.setText("Day");
        dayPanel.add(dayLabel);

        dayLessButton.setText("<");
        dayLessButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        dayLessButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dayLessButtonActionPerformed(evt);
            }
        });

        dayPanel.add(dayLessButton);

        dayMoreButton.setText(">");
        dayMoreButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        dayMoreButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dayMoreButtonActionPerformed(evt);
            }
        });

        dayPanel.add(dayMoreButton);

        timePanel.add(dayPanel);

        barPanel.add(timePanel);

        // The view button strip shows no scroll bars; it is moved only by the arrow buttons
        // through scrollViews.
        viewScrollPane.setBorder(null);
        viewScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        viewScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        viewScrollPane.setAutoscrolls(true);

        // View buttons are right-aligned in one row, with no horizontal gap and a vertical gap of
        // 1.
        viewButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 1));
        viewScrollPane.setViewportView(viewButtonsPanel);

        barPanel.add(viewScrollPane);

        viewArrowsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 3));

        left.setText("<");
        left.setMargin(new java.awt.Insets(0, 0, 0, 0));
        left.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                leftActionPerformed(evt);
            }
        });

        viewArrowsPanel.add(left);

        right.setText(">");
        right.setMargin(new java.awt.Insets(0, 0, 0, 0));
        right.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rightActionPerformed(evt);
            }
        });

        viewArrowsPanel.add(right);

        barPanel.add(viewArrowsPanel);

        getContentPane().add(barPanel, java.awt.BorderLayout.NORTH);

        mainScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        mainPanel.setBackground(new java.awt.Color(255, 255, 255));
        mainPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        // Fixed preferred size; the grid columns are set later per view from its number of
        // columns.
        mainPanel.setPreferredSize(new java.awt.Dimension(100, 500));
        // Zero rows means the GridLayout adds rows as needed for the column count set in
        // paintChartView; for example 5 charts in 2 columns give 3 rows.
        mainPanel.setLayout(new java.awt.GridLayout(0, 1));
        mainScrollPane.setViewportView(mainPanel);

        getContentPane().add(mainScrollPane, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>

    private
    void aboutMenuItemActionPerformed(ActionEvent evt) {
        // Shows the shared about panel inside a message window owned by this frame.
        TO_MessageWindow aboutWindow = new TO_MessageWindow(this, true);
        aboutWindow.setTitle("About");
        aboutWindow.setPanel(new TO_AboutUI());
        aboutWindow.pack();
        aboutWindow.setVisible(true);
    }

    private
    void dayMoreButtonActionPerformed(ActionEvent evt) {
        // One day forward for the charts chosen by incrementTime's scope rules.
        incrementTime(TO_Static.TimeUnitEnum.DAY, 1);
    }

    private
    void dayLessButtonActionPerformed(ActionEvent evt) {
        incrementTime(TO_Static.TimeUnitEnum.DAY, -1);
    }

    private
    void hourMoreButtonActionPerformed(ActionEvent evt) {
        incrementTime(TO_Static.TimeUnitEnum.HOUR, 1);
    }

    private
    void hourLessButtonActionPerformed(ActionEvent evt) {
        incrementTime(TO_Static.TimeUnitEnum.HOUR, -1);
    }

    private
    void editChartMenuItemActionPerformed(ActionEvent evt) {
        // Finds the chart by the JFreeChart of the last click, searching all global views.
        TO_Chart chart = TO_View.getChart(TO_View.getGlobalViews(), selectedJFreeChart);

        // Opens the filter on the existing chart; saving and cancelling are handled by the
        // listeners attached below.
        filter = new TO_ChartFilterWindow(this, false, chart);
        filter.setOkEventListener(filterOkButtonActionListener);
        filter.setCancelEventListener(filterCancelButtonActionListener);
        filter.setVisible(true);
    }

    private
    void createViewMenuItemActionPerformed(ActionEvent evt) {
        // Starts the view dialog in create mode with no name and one column.
        createEditViewUI(TO_ViewManagementWindow.Action.CREATE_VIEW, null, 1);
    }

    private
    void viewToggleButtonActionPerformed(ActionEvent evt) {
        JToggleButton viewButtonSel = (JToggleButton)evt.getSource();


        // Only a button that becomes selected reacts: chart selections belong to the previous
        // view, so their highlight is reset and the list cleared before the new view is painted.
        if(viewButtonSel.isSelected() == true) {
            for(TO_Chart chart : selectedCharts) {
                chart.setPanelBackgroundColorNormal();
            }

            selectedCharts.clear();

            paintChartView();
        }
        
    }

    private
    void scrollViews(int _direction) {
        // Each arrow click moves the view strip 40 pixels.
        int translation = 40;

        JViewport viewport = viewScrollPane.getViewport();
        Point point = viewport.getViewPosition();
        
        if (_direction == javax.swing.SwingConstants.WEST) {
            point.translate(-translation, 0);
            // Left moves stop at the strip's start; for example x = 20 becomes max(-20, 0) = 0.
            point.x = Math.max(point.x, 0);
        } else {
            point.translate(translation, 0);
            // Right moves stop where the strip's right edge meets the viewport. Example: strip 500
            // px wide, viewport 300 px, x = 180 becomes min(220, 200) = 200.
            point.x = Math.min(point.x, viewButtonsPanel.getWidth() - (viewport.getViewRect().width));
        }

        viewport.setViewPosition(point);
    }
    
    private
    void chartRightMouseClickedPerformed(ChartMouseEvent evt) {
        // Editing and deleting are allowed only with an active view and while the logged-in user
        // shows their own views; the users are compared by object reference.
        editChartMenuItem.setEnabled(getActiveView() != null && TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());
        deleteChartMenuItem.setEnabled(getActiveView() != null && TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());

        // The popup opens at the mouse position inside the clicked chart panel.
        chartRightMousePopupMenu.show(evt.getTrigger().getComponent(), evt.getTrigger().getX(), evt.getTrigger().getY());
    }

    private
    void chartLeftMouseClickedPerformed(ChartMouseEvent evt) {
        JFreeChart jFreeChart = evt.getChart();
        // Clicking toggles membership in selectedCharts and switches the panel background to
        // match, so the highlight always shows whether the chart is selected.
        TO_Chart chart = TO_View.getChart(TO_View.getGlobalViews(), jFreeChart);

        if(selectedCharts.contains(chart) == true) {
            selectedCharts.remove(chart);
            chart.setPanelBackgroundColorNormal();
        } else {
            selectedCharts.add(chart);
            chart.setPanelBackgroundColorSelected();
        }
    }

    private
    void createChartMenuItemActionPerformed(ActionEvent evt) {
        // Without an active view a new chart would have no view to go into, so the click only
        // beeps.
        if (getActiveView() == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // Opens the filter with no chart; filterOkButtonActionPerformed then sees a null chart and
        // creates a new one.
        filter = new TO_ChartFilterWindow(this, false);
        filter.setOkEventListener(filterOkButtonActionListener);
        filter.setCancelEventListener(filterCancelButtonActionListener);
        filter.setVisible(true);
    }

    private
    void menuButtonActionPerformed(ActionEvent evt) {
        javax.swing.JButton button = (javax.swing.JButton) evt.getSource();

        // Changing views and charts is allowed only on the user's own views (same object
        // reference); deleting a view also needs an active view that holds no charts.
        createChartMenuItem.setEnabled(getActiveView() != null && TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());
        createViewMenuItem.setEnabled(TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());
        editViewMenuItem.setEnabled(getActiveView() != null && TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());
        deleteViewMenuItem.setEnabled(getActiveView() != null && getActiveView().getCharts().size() == 0 && TO_User.getUserLoggedIn() == TO_User.getUserLoggedIn().getSelectedUserViews());

        // The popup opens just below the menu button.
        menuPopupMenu.show(button, 0, button.getHeight());
    }

    private
    javax.swing.JMenuItem aboutMenuItem;
    private
    javax.swing.JMenu availableUserViewsMenu;
    private
    javax.swing.JPanel barPanel;
    private
    javax.swing.JMenuItem changeUserViewsMenuItem;
    private
    javax.swing.JPopupMenu chartRightMousePopupMenu;
    /**
     * Group of the view toggle buttons; its selection defines the active view for the whole
     * window.
     */
    private
    javax.swing.ButtonGroup chartViewButtonGroup;
    private
    javax.swing.JMenuItem createChartMenuItem;
    private
    javax.swing.JMenuItem createViewMenuItem;
    private
    javax.swing.JLabel dayLabel;
    private
    javax.swing.JButton dayLessButton;
    private
    javax.swing.JButton dayMoreButton;
    private
    javax.swing.JMenuItem deleteChartMenuItem;
    private
    javax.swing.JMenu deleteMenu;
    private
    javax.swing.JMenuItem deleteViewMenuItem;
    private
    javax.swing.JMenuItem editChartMenuItem;
    private
    javax.swing.JMenu editMenu;
    private
    javax.swing.JMenuItem editViewMenuItem;
    private
    javax.swing.JMenuItem exportMenuItem;
    private
    javax.swing.JCheckBoxMenuItem historyOnlyCheckBoxMenuItem;
    private
    javax.swing.JLabel hourLabel;
    private
    javax.swing.JButton hourLessButton;
    private
    javax.swing.JButton hourMoreButton;
    private
    javax.swing.JPanel hourPanel;
    private
    javax.swing.JPanel dayPanel;
    private
    javax.swing.JSeparator jSeparator1;
    private
    javax.swing.JSeparator jSeparator2;
    private
    javax.swing.JSeparator jSeparator3;
    private
    javax.swing.JSeparator jSeparator4;
    private
    javax.swing.JSeparator jSeparator6;
    private
    javax.swing.JSeparator jSeparator7;
    private
    javax.swing.JButton left;
    /**
     * Grid that holds the chart panels of the active view; paintChartView refills it.
     */
    private
    javax.swing.JPanel mainPanel;
    private
    javax.swing.JScrollPane mainScrollPane;
    private
    javax.swing.JButton menuButton;
    private
    javax.swing.JPopupMenu menuPopupMenu;
    private
    javax.swing.JButton right;
    private
    javax.swing.JRadioButtonMenuItem scrollGlobalRadioButtonMenuItem;
    private
    javax.swing.ButtonGroup scrollSelectionButtonGroup;
    private
    javax.swing.JRadioButtonMenuItem scrollViewRadioButtonMenuItem;
    private
    javax.swing.JButton timeButton;
    private
    javax.swing.JPanel timePanel;
    private
    javax.swing.ButtonGroup userViewsButtonGroup;
    private
    javax.swing.JPanel viewArrowsPanel;
    /**
     * Strip that holds one toggle button per loaded view.
     */
    private
    javax.swing.JPanel viewButtonsPanel;
    private
    javax.swing.JScrollPane viewScrollPane;

    private
    void filterCancelButtonActionPerformed(ActionEvent evt) {
        // Closes the dialog without changing or storing the chart.
        filter.close();
    }

    private void paintChartView() {
        // Cleared first so no panels from the previous view remain.
        mainPanel.removeAll();

        TO_View view = getActiveView();
        // With no active view the grid is shown empty.
        if(view == null) {
            mainPanel.repaint();
            return;
        }

        GridLayout layout = (GridLayout)mainPanel.getLayout();
        // The column count comes from the view, so switching views changes the grid width.
        layout.setColumns(view.getNumberOfColumns());
        layout.layoutContainer(mainPanel);

        for (TO_Chart chart : view.getCharts()) {
            // Panels are added in the view's chart order, which fills the grid row by row.
            ChartPanel chartPanel = chart.getChartPanel();
            mainPanel.add(chartPanel);
        }

        // Validation is needed after adding components so the layout places the new panels before
        // painting.
        mainPanel.validate();
        mainPanel.repaint();
    }

    /**
     * Returns the button whose model is the group's current selection, or null when nothing is
     * selected or the group is empty.
     */
    public javax.swing.JToggleButton getSelection(javax.swing.ButtonGroup group) {
        Enumeration e = group.getElements();

        while (e.hasMoreElements()) {
            javax.swing.JToggleButton b = (JToggleButton) e.nextElement();
            if (b.getModel() == group.getSelection()) {
                return b;
            }
        }

        return null;
    }

    private
    void exitForm(WindowEvent evt) {
        // Ends the process at once; the worker thread and any open DAOs are not stopped first.
        System.exit(0);
    }

    private
    void deleteChartMenuItemActionPerformed(ActionEvent evt) {
        // Hides the popup before the delete, which repaints the grid.
        chartRightMousePopupMenu.setVisible(false);

        // The chart comes from the last clicked JFreeChart, recorded by the mouse listener.
        TO_Chart chart = TO_View.getChart(TO_View.getGlobalViews(), selectedJFreeChart);
        deleteChart(chart);
    }

    private
    void changeUserViewsMenuItemActionPerformed(ActionEvent evt) {
        try {
            // The dialog lets the user choose whose views may be shown; its return status is read
            // right after setVisible returns.
            userViewsWindow = new TO_UserViewsWindow( this );
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        userViewsWindow.setVisible(true);
        TO_UserViewsWindow.ReturnStatus returnStatus = userViewsWindow.getReturnStatus();

        switch(returnStatus) {
            case OK:
                // On OK the chosen users become the show-views list and the user's own views
                // become the selected ones before the user is saved.
                TO_User.getUserLoggedIn().setShowViewsFromUsers(new Vector<TO_User>(userViewsWindow.getSelectedUsers()));
                TO_User.getUserLoggedIn().setSelectedUserViews(TO_User.getUserLoggedIn());
                
                try {
                    TO_User.updateUserDB(TO_User.getUserLoggedIn());
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
                
                // Rebuilding the menu selects the item whose name matches the selected user, and
                // that item's listener reloads views and charts.
                updateUserViewsMenu();
                updateWindowTitle();
                break;
            default:
                break;
        }
    }
    
    private
    void leftActionPerformed(ActionEvent evt) {
        scrollViews(javax.swing.SwingConstants.WEST);
    }
    
    private
    void rightActionPerformed(ActionEvent evt) {
        scrollViews(javax.swing.SwingConstants.EAST);
    }
    
    private
    void editViewMenuItemActionPerformed(ActionEvent evt) {
        // The dialog is prefilled with the active view's name and columns; the menu only enables
        // this item when a view is active.
        createEditViewUI(TO_ViewManagementWindow.Action.EDIT_VIEW, getActiveView().getViewName(), getActiveView().getNumberOfColumns());
    }

    /** Removes the active view from the gui and from the database,
     * then stores all remaining views in the database again.
     *
     */
    private
    void deleteViewMenuItemActionPerformed(ActionEvent evt) {
        // Order matters: getActiveView still resolves while the view is in the global list and its
        // button is selected, so the database delete runs first. deleteViewButton runs last and
        // works from the selected button, not from the view.
        deleteViewInDB(getActiveView());
        TO_View.deleteGlobalView(getActiveView());

        for(TO_View view : TO_View.getGlobalViews()) {
            createUpdateViewInDB(view);
        }

        deleteViewButton();
    }

    private void historyOnlyCheckBoxMenuItemItemStateChanged(ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.DESELECTED) {
        }
    }

    private void timeButtonActionPerformed(ActionEvent evt) {
        // Nothing happens without an active view, because the dialog needs it.
        if(getActiveView() == null) { return; }

        JButton button = (JButton)evt.getSource();

        Point point = button.getLocationOnScreen();
        // The dialog is placed just below the time button.
        point.translate(0, button.getHeight());

        // The dialog gets the active view, the shared now and the selected charts; on OK it
        // reports which charts are affected and what changes were chosen.
        TO_TimeUI dialog = new TO_TimeUI(this, true, getActiveView(), now, selectedCharts);
        dialog.setLocation(point);
        dialog.setVisible(true);

        if(dialog.getReturnStatus() == TO_TimeUI.ReturnStatus.RET_OK) {
            List<TO_ChartCommand> chartCommands = new Vector<TO_ChartCommand>();

            Date mainTime = dialog.getMainTime();
            Date overlayTime = dialog.getOverlayTime();
            Long timespan = dialog.getTimeSpanMillis();

            for(TO_Chart chart : dialog.getAffectedCharts()) {
                TO_ChartCommand chartCommand = new TO_ChartCommand(chart);

                // Live mode puts the chart back on the current time, with a copy of now as its
                // main time.
                if(dialog.isLive() == true) {
                    chartCommand.live = true;
                    chartCommand.activeMainTime = new Date(now.getTime());
                }
                else if(mainTime != null) {
                    // A chosen main time keeps its date and hour but takes the minute from now, so
                    // it lines up with the live refresh. Example: now at minute 37, chosen 09:00
                    // becomes 09:37.
                    Calendar calNow = Calendar.getInstance();
                    calNow.setTime(now);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(mainTime);
                    cal.set(Calendar.MINUTE, calNow.get(Calendar.MINUTE));

                    chartCommand.live = false;
                    chartCommand.activeMainTime = new Date(cal.getTimeInMillis());
                }

                if(dialog.isRevertOverlayTime() == true) {
                    chartCommand.revertOverlayTime = true;
                }
                else if(overlayTime != null) {
                    // have the overlaytime always have the same hour & minute offset as the maintime
                    Date chartMainTime = chart.getActiveMainTime();

                    // Whole days between overlay and the chart's main time, cut toward zero by
                    // long division. Example: an overlay 6 days and 14 h before the main time
                    // gives -6.6, which becomes -6.
                    long daysOffset = ((overlayTime.getTime() - chartMainTime.getTime()) / 1000 / 60 / 60 / 24);

                    // An overlay after the main time is moved one more day. Example: 2 days and 3
                    // h later gives 2, then 3.
                    if (overlayTime.after(chartMainTime) == true) {
                        daysOffset += 1;
                    }

                    // The overlay is set a whole number of days from the main time, so it keeps
                    // the main time's hour and minute. For example -6 days gives the main time's
                    // clock time 6 days earlier.
                    Date fullDayAdjustedTime = new Date(chartMainTime.getTime() + (daysOffset * 24 * 60 * 60 * 1000));
                    chartCommand.activeOverlayTime = fullDayAdjustedTime;
                }

                if(dialog.isRevertTimespan() == true) {
                    chartCommand.revertTimespan = true;
                }
                else if(timespan != null) {
                    chartCommand.timespanMillis = timespan;
                }

                // A chart is queued only if the dialog changed something for it; commands with
                // every field still null are dropped.
                if(chartCommand.activeMainTime != null
                    || chartCommand.revertOverlayTime != null || chartCommand.activeOverlayTime != null
                    || chartCommand.revertTimespan != null || chartCommand.timespanMillis != null) {
                    
                    chartCommands.add(chartCommand);
                }
            }

            executeCommandsOnCharts(chartCommands);
        }
    }

    private void exportMenuItemActionPerformed(ActionEvent evt) {
        // The export file is named after the current time to the minute and placed in a data
        // folder under the runtime path.
        SimpleDateFormat timeFileFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
        String directoryName = TO_Static.getRuntimePath() + "/" + "data";
        String fileName = "trafficobjects_export_" + timeFileFormat.format(new java.util.Date()) + ".csv";
        String fullPath = directoryName + "/" + fileName;

        // The export dialog chooses the charts and shows the path; it is owned by a new JFrame
        // rather than this window.
        TO_ExportUI exportUI = new TO_ExportUI(new JFrame(), true, getActiveView(), fullPath);
        exportUI.setVisible(true);
        // Any return status other than RET_OK leaves without creating a directory or file.
        if(exportUI.getReturnStatus() != TO_ExportUI.RET_OK) {
            return;
        }
        
        try {
            File file = new File(directoryName);
            if(file.exists() == false) {
                // mkdir creates only the last folder level; if it fails the export ends without a
                // message.
                if(file.mkdir() == false) {
                    return;
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            // The worker is paused before series data is read; the finally block calls its run
            // method whether writing succeeds or fails.
            chartWorker.pause();

            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fullPath));

            for(TO_Chart chart : exportUI.getAffectedCharts()) {
                Iterator<TO_SeriesMeasure> iterSeriesMeasure = null;
                TO_SeriesMeasure seriesMeasureMaster = null;
                iterSeriesMeasure = chart.getSeriesMeasures().iterator();

                // A chart without measures, or whose first measure has no series, is left out;
                // later charts in the list are still written.
                if(iterSeriesMeasure.hasNext() == true) {
                    seriesMeasureMaster = iterSeriesMeasure.next();
                } else {
                    continue;
                }

                if(seriesMeasureMaster.getTimeSeriesCount() == 0) { continue; }

                // Each chart writes a header row: "Chart: name", then the key of the first time
                // series of every measure that has one.
                bufferedWriter.write("Chart: " + chart.getChartName());

                for(TO_SeriesMeasure seriesMeasure : chart.getSeriesMeasures()) {
                    if(seriesMeasure.getTimeSeriesCount() > 0) {
                        TimeSeries timeSeries = seriesMeasure.getTimeSeries(0);
                        bufferedWriter.write("," + timeSeries.getKey());
                    }
                }
                bufferedWriter.newLine();

                // The first measure's first series is the master: its periods drive the rows, and
                // the other series are looked up by those periods.
                TimeSeries timeSeriesMaster = seriesMeasureMaster.getTimeSeries(0);

                for(int itemIndexMaster = 0; itemIndexMaster < timeSeriesMaster.getItemCount(); itemIndexMaster++) {
                    TimeSeriesDataItem dataItemMaster = timeSeriesMaster.getDataItem(itemIndexMaster);

                    RegularTimePeriod periodMaster = dataItemMaster.getPeriod();
                    // Each row starts with the master period's start time in "yyyy-MM-dd HH:mm"
                    // form.
                    bufferedWriter.write(dateFormat.format(dataItemMaster.getPeriod().getStart()));

                    for(TO_SeriesMeasure seriesMeasure : chart.getSeriesMeasures()) {
                        if(seriesMeasure.getTimeSeriesCount() > 0) {
                            TimeSeries timeSeries = seriesMeasure.getTimeSeries(0);
                            // The master measure is part of this loop too, so the first value
                            // column is its own value. A series with no item for the master period
                            // gives a null value, which the string concatenation writes as "null".
                            bufferedWriter.write("," + timeSeries.getValue(periodMaster));
                        }
                    }
                    bufferedWriter.newLine();
                }
            }

            bufferedWriter.close();
        }
        catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
        finally {
            chartWorker.run();
        }
    }

}
