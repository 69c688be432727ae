/*
 * Swing main window of the server. The constructor asks for a server in a login dialog, builds the
 * form, shares one TO_Log between the log pane and TO_Static, loads the installed tables and their
 * dimension value lists, starts TM_TaskManager with a job for each table, and adds the remaining
 * tabs. On the "Create Table from Database" tab, List Tables fills the table list from an external
 * RDBMS. Selecting a row builds selectedDataSource, reads its columns into a fresh
 * externalColumnsModel and fills the sequence, time and time zone combos. The combo handlers then
 * edit that model, and Install Table writes the table and its data source, commits both, and
 * registers the result with the global table list and the task manager.
 */
package to_server;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import to_common.TO_AboutUI;
import to_common.TO_Column;
import to_common.TO_ColumnModel;
import to_common.TO_DataSource;
import to_common.TO_DataSourceDAO;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_DataSourceDAOFactory.DAOType;
import to_common.TO_DataSourceRDBMS;
import to_common.TO_Log;
import to_common.TO_Static;
import to_common.TO_Table;
import to_common.TO_TableColumn;
import to_common.TO_TableDAO;
import to_common.TO_TableDAOFactory;

import fenrora.TM_TaskManager;

/**
 * Main server frame; it observes the shared TO_Log only so that it can keep the log pane scrolled
 * to the newest text.
 */
public class TOS_MainWindow
    extends JFrame
    implements Observer
{
    /**
     * Wraps a TimeZone so that a combo shows a readable label; getTZ tells these entries apart
     * from plain column-name strings by their class.
     */
    static class TZ
    {
        /**
         * The wrapped zone; setTimezoneModel and getTZ read it directly to compare and to report
         * zone IDs.
         */
        protected TimeZone tz = null;
        
        public TZ(TimeZone _tz)
        {
            tz = _tz;
        }
        
        /**
         * Builds "GMT±HH:MM name" from the raw offset, which leaves daylight saving out. A
         * +19800000 ms offset gives 5 hours and 330 % 60 = 30 minutes, so "GMT+05:30". A -12600000
         * ms offset gives -3 (integer division truncates toward zero), which DecimalFormat prints
         * as "-03", and abs(-210) % 60 = 30, so "GMT-03:30".
         */
        public String toString()
        {
            int hourOffset = tz.getRawOffset()/1000/60/60;
            int minutesOffset = Math.abs(tz.getRawOffset()/1000/60) % 60;
            DecimalFormat format = new DecimalFormat("00"); 
            String tzName = tz.getID();
            // Long IDs that contain a '/' lose everything up to the first slash to keep the combo
            // narrow; "America/Argentina/Buenos_Aires" (30 characters) is shown as
            // "Argentina/Buenos_Aires".
            if( tz.getID().length() > 18 && tz.getID().indexOf('/') != -1 )
                tzName = tz.getID().substring( tz.getID().indexOf('/') + 1 );
            // The " (dst)" suffix only says that the zone observes daylight saving; the printed
            // offset is still the raw one.
            return "GMT"
                     + (hourOffset >= 0?"+":"")
                     + format.format(hourOffset)
                     + ":"
                     + format.format(minutesOffset)
                     + " " + tzName
                     + (tz.useDaylightTime()?" (dst)":"");
        }
    }
    
    /**
     * Shared application log; it is created in the constructor, handed to TO_Static and to every
     * sub-UI, and its document backs logTextArea.
     */
    TO_Log log = null;
    TM_TaskManager taskManager;
    /**
     * Observes the task manager and is in turn observed by the schedule tab; it is created before
     * the jobs are loaded so that every job gets it.
     */
    TO_TaskTableUpdateLogger taskDetailsLogger;
    /**
     * Lists schema and table name pairs from the external database; selecting a row drives the
     * column view on the right.
     */
    JTable availExtTablesTable = new JTable();
    JTable selectedDataSourceColumnsTable = new JTable();
    /**
     * Built anew on each row selection with no sequence column or format; Install Table fills
     * those in before it writes the table.
     */
    TO_DataSourceRDBMS selectedDataSource = null;
    /**
     * Replaced on every row selection; the sequence, time and time zone handlers all write their
     * choices into it, and Install Table reads the selected columns from it.
     */
    TO_ColumnModel externalColumnsModel = null;
    TO_TableManagementUI tableManagementUI = null;
    TO_TextFileCreationUI textFileCreationUI = null;
    TO_ScheduleUI scheduleUI = null;
    private JScrollPane availExtDataSourcesScrollPane;
    private JPanel connectPanel;
    private JPanel createTablePanel;
    private JComboBox databaseComboBox;
    private JLabel databaseNameLabel;
    private JTextField databaseNameTextField;
    private JLabel databasePortLabel;
    private JTextField databasePortTextField;
    private JComboBox indexedSequenceColumnComboBox;
    private JComboBox indexedSequenceFormatComboBox;
    private JLabel indexedSequenceFormatLabel;
    private JButton installTableButton;
    private JLabel ipAddressLabel;
    private JTextField ipAddressTextField;
    private JButton listTablesButton;
    private JPanel logPanel;
    private JScrollPane logScrollPane;
    private JTextArea logTextArea;
    private JTabbedPane menuTabbedPane;
    private JPanel newDatabasePanel;
    private JLabel passwordLabel;
    private JTextField passwordTextField;
    private JLabel rdbmsLabel;
    private JComboBox schemaFilterComboBox;
    private JLabel schemaFilterLabel;
    private JScrollPane selectedExtDataSourceScrollPane;
    private JLabel sequenceColumnLabel;
    private JPanel tabbedPanel;
    private JComboBox timeColumnComboBox;
    private JLabel timeColumnLabel;
    private JComboBox timeGranularityComboBox;
    private JLabel timeGranularityLabel;
    private JComboBox timezoneColumnComboBox;
    private JLabel timezoneLabel;
    private JComboBox updateIntervalComboBox;
    private JLabel updateIntervalLabel;
    private JLabel userLabel;
    private JTextField userTextField;
    
    /**
     * Order matters here. The login dialog runs first and ends the process on cancel, so no form
     * is built and no DAO is opened until a server IP is stored in TO_Static. The log must exist
     * before the table load, because failures there are logged.
     */
    public TOS_MainWindow()
    {
        showLoginUI();

        initComponents();
        setTitle( TO_Static.getTrafficObjectsServerNameAndVersion() );

        log = new TO_Log( true );
        TO_Static.setLog(log);
        // The text area shares the log's document, so every log entry shows up without copying;
        // update() only has to move the caret.
        logTextArea.setDocument( log.getDocument() );
        log.addObserver( this );
        
        try {
            // On failure the global list is set to an empty vector, so getDimensionLOV and
            // loadDataIntoScheduler later iterate over nothing instead of a missing list.
            TO_Table.setGlobalTables( getTablesDB() );
        }
        catch( Exception ex ) {
            TO_Table.setGlobalTables( new Vector< TO_Table >() );
            log.add( ex );
        }
        
        // Must follow setGlobalTables, because it walks the global table list to attach the value
        // lists to each column.
        getDimensionLOV();

        // Single selection lets the listener treat the minimum selected index as the one chosen
        // row.
        availExtTablesTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        availExtDataSourcesScrollPane.setViewportView( availExtTablesTable );
        availExtTablesTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
                public void valueChanged( ListSelectionEvent e )
                {
                    //Ignore extra messages.
                    if(e.getValueIsAdjusting()) return;

                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    // An empty selection also arrives when showExternalTables swaps the table
                    // model; it is skipped here.
                    if (!lsm.isSelectionEmpty())
                    {
                        int selectedRow = lsm.getMinSelectionIndex();
                        
                        // Column 0 is the schema and column 1 is the table or view, as laid out by
                        // the headers in showExternalTables.
                        String databaseSchema = (String)availExtTablesTable.getModel().getValueAt( selectedRow, 0 );
                        String tableName = (String)availExtTablesTable.getModel().getValueAt( selectedRow, 1 );
                        String seqColName = null;
                        TO_DataSource.SequenceFormat seqColFormat = null;
                        DAOType databasePlatform = (DAOType)databaseComboBox.getSelectedItem();
                        String databaseIP      = ipAddressTextField.getText();
                        // The port text is parsed here as well as in getExternalTablesDAO, so the
                        // connection fields are read afresh on each selection rather than from the
                        // values used when listing.
                        int    databasePort    = Integer.parseInt( databasePortTextField.getText() );
                        String databaseName    = databaseNameTextField.getText();
                        String databaseUser    = userTextField.getText();
                        String databasePassword= passwordTextField.getText();
                        Integer timeGranularitySecs = (Integer)timeGranularityComboBox.getSelectedItem();
                        // Sequence column and format are passed as null here;
                        // installTableButtonActionPerformed sets both, and sets the granularity
                        // again, from the combos at install time.
                        selectedDataSource = new TO_DataSourceRDBMS(
                            databasePlatform
                            , databaseIP
                            , databasePort
                            , databaseUser
                            , databasePassword
                            , seqColFormat
                            , 3600000L
                            , 0L
                            , timeGranularitySecs
                            , databaseName
                            , databaseSchema
                            , tableName
                            , seqColName
                        );

                        TO_TableDAO tableDAO = null;
                        // Stays empty when the columns cannot be read, which clears the column view.
                        Vector<TO_Column> externalColumns = new Vector<TO_Column>();
                        try {
                            // Opens a DAO on the external database described by the data source
                            // just built, not on the server's own database.
                            tableDAO = TO_TableDAOFactory.getTableDAO(
                                selectedDataSource.getDataSourceType()
                                , selectedDataSource.getIP()
                                , selectedDataSource.getPort()
                                , selectedDataSource.getDatabaseName()
                                , selectedDataSource.getUser()
                                , selectedDataSource.getPassword()
                            );
                            // The synthetic record-count measure and snapshot-time dimension are
                            // appended after the real columns, so a table with no measure of its
                            // own can still pass isChartable, and TO_SNAPSHOT is available as a
                            // time and sequence candidate.
                            externalColumns = tableDAO.getDataSourceColumns(selectedDataSource);
                            /**
                             * A synthetic column which contains the number of records.
                             */
                            TO_Column count_column = new TO_Column(
                                TO_DataSource.TO_RECORD_COUNT
                                , TO_Column.ColumnDataType.INTEGER
                                , 4
                                , TO_Column.ColumnValueType.MEASURE
                                , null
                            );
                            externalColumns.add(count_column);
                            /**
                             * The last column of the DB view maps to the time at which the data was snapshot.
                             */
                            TO_Column timeSnapshotColumn = new TO_Column(
                                TO_DataSourceRDBMS.TO_SNAPSHOT
                                , TO_Column.ColumnDataType.TIMESTAMPTZ
                                , 0
                                , TO_Column.ColumnValueType.DIMENSION
                                , null
                            );
                            externalColumns.add(timeSnapshotColumn);
                        }
                        catch( Exception ex ) {
                            log.add( ex.toString() );
                        }
                        finally {
                            // The external connection is closed whether the column read succeeded
                            // or not.
                            if( tableDAO != null )
                                tableDAO.close();
                        }
                        
                        // Always called, even after a failure; with an empty vector it clears the
                        // column view and leaves Install Table disabled.
                        setSelectedExtDSModel(tableName, externalColumns);
                    }
                }
        });
        
        selectedExtDataSourceScrollPane.setViewportView( selectedDataSourceColumnsTable );

        // Offers every DAO type except TEXTFILE, comparing by enum name; text files are handled on
        // the "Create Table from File" tab.
        Vector<DAOType> daoList = new Vector<DAOType>();
        for( DAOType dao : DAOType.values() ) {
            if( dao.name().compareTo( DAOType.TEXTFILE.name() ) != 0 )
                daoList.add( dao );
        }
        databaseComboBox.setModel( new DefaultComboBoxModel(daoList) );

        // Runs after the database combo has its model, because it selects index 0 there, and that
        // selection fires databaseComboBoxActionPerformed to fill in the default port.
        postInitComponents();
        
        /**
         * Start the job scheduler.
         */
        taskManager = TM_TaskManager.create();
        // The logger is attached to the task manager before any job is created, so every job's
        // updates reach it from the start.
        taskDetailsLogger = new TO_TaskTableUpdateLogger(log);
        taskManager.addObserver(taskDetailsLogger);
        loadDataIntoScheduler();
        
        // Tabs are inserted in front of the form's own tab: "Table management" at 0 and "Schedule"
        // at 1 push "Create Table from Database" to 2, so the file tab goes in at 3 and About at
        // 4.
        tableManagementUI = new TO_TableManagementUI(log, taskManager);
        menuTabbedPane.insertTab("Table management", null, tableManagementUI, null, 0);
        
        scheduleUI = new TO_ScheduleUI(log);
        menuTabbedPane.insertTab("Schedule", null, scheduleUI, null, 1);
        // The schedule tab is refreshed through the task logger rather than through the task
        // manager directly.
        taskDetailsLogger.addObserver(scheduleUI);
        
        // The file tab gets the same task manager, logger and table management tab as this window,
        // so tables it creates are scheduled and listed the same way.
        textFileCreationUI = new TO_TextFileCreationUI(log, taskManager, taskDetailsLogger, tableManagementUI);
        menuTabbedPane.insertTab("Create Table from File", null, textFileCreationUI, null, 3);
        
        menuTabbedPane.insertTab("About", null, new TO_AboutUI(), null, 4);
        menuTabbedPane.setSelectedIndex(0);
    }
    
    /**
     * Get the database server the user wants to connect to.
     */
    private void showLoginUI()
    {
        // getReturnStatus is read only after setVisible returns, so the login choice is settled
        // before the main form is built.
        TO_ServerLoginUI loginWindow = new TO_ServerLoginUI(this, true);
        loginWindow.pack();
        loginWindow.setVisible(true);
        
        /**
         * If the user cancelled the selection then exit.
         */
        if( loginWindow.getReturnStatus() == TO_ServerLoginUI.ReturnValue.RET_CANCEL )
        {
            System.exit(0);
        }
        
        // The chosen server IP is stored globally for the rest of the application to use.
        TO_Static.setDatabaseIP( loginWindow.getSelectedServerIP() );
    }
    
    /**
     * Read all installed tables from the database.
     */
    protected static Collection<TO_Table> getTablesDB()
        throws Exception
    {
        // Uses the factory's no-argument DAO, unlike the external-table DAOs, which are built from
        // the form fields. Exceptions propagate to the constructor, which substitutes an empty
        // list; the DAO is closed either way.
        TO_TableDAO tableDAO = null;
        Collection<TO_Table> tables = null;
        try {
            tableDAO = TO_TableDAOFactory.getTableDAO();
            tables = tableDAO.getTables();
        }
        finally {
            if( tableDAO != null )
                tableDAO.close();
        }
        return tables;
    }
    
    /**
     * Query the dimension value lists for all columns of the installed tables.
     */
    private void getDimensionLOV()
    {
        // One DAO serves every column. The first failure ends the whole loop, so later columns
        // keep whatever value list they already had, and the error is logged with a
        // "getDimensionLOV:" prefix.
        TO_TableDAO tableDAO = null;
        try {
            tableDAO = TO_TableDAOFactory.getTableDAO();
            for( TO_Table table : TO_Table.getGlobalTables() ) {
                for( TO_TableColumn column : table.getColumns() ) {
                    Collection<Object> values = tableDAO.getDimensionLOV(table, column);
                    column.setDimensionLOV(values);
                }
            }
        }
        catch( Exception ex ) {
            log.add("getDimensionLOV: " + ex.toString() );
        }
        finally {
            if( tableDAO != null )
                tableDAO.close();
        }
    }

    /**
     * Initialise time granularity combo.
     */
    private void postInitComponents()
    {
        // Besides selecting the first platform, this fires the database combo's action handler,
        // which writes that platform's default port into the port field.
        databaseComboBox.setSelectedIndex(0);
        
        // The first item added to an empty combo becomes the selection, so 60 seconds is the
        // default granularity and 3600 seconds is the alternative.
        timeGranularityComboBox.addItem( new Integer(60) );
        timeGranularityComboBox.addItem( new Integer(60*60) );
        // Index 2 of the interval list is "3", so new tables default to a 3 minute update
        // interval.
        updateIntervalComboBox.setSelectedIndex(2);
    }
    
    /**
     * Generate implementation specific column definitions based on the common meta data
     * for each column.
     */
    private void setSelectedExtDSModel(String _tableName, Vector<TO_Column> _columns)
    {
        // Enabled only when there are columns; the two checks below disable it again when no
        // sequence or time candidate exists.
        if( _columns.size() > 0 )
            installTableButton.setEnabled(true);
        
        // The model is replaced before the combos are refilled, because the selections made below
        // fire handlers that write into externalColumnsModel.
        externalColumnsModel = new TO_ColumnModel(_columns, false);
        selectedDataSourceColumnsTable.setModel( externalColumnsModel );
        
        JComboBox valueTypeComboBox = new JComboBox(TO_Column.ColumnValueType.values());
        // Column 2 of the column table is the value type, edited with a combo of all
        // ColumnValueType values; isChartable later checks these dimension and measure choices.
        selectedDataSourceColumnsTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(valueTypeComboBox));

        TO_Static.packColumns(selectedDataSourceColumnsTable);

        DefaultComboBoxModel seqColumnModel = new DefaultComboBoxModel(
            TO_DataSourceRDBMS.getSeqColumnCandidates(_columns)
        );
        indexedSequenceColumnComboBox.setModel( seqColumnModel );

        DefaultComboBoxModel timeColumnModel = new DefaultComboBoxModel(
            TO_DataSourceRDBMS.getTimeColumnCandidates(_columns)
        );
        timeColumnComboBox.setModel( timeColumnModel );
        
        // Also selects the local time zone, which fires timezoneColumnComboBoxActionPerformed and
        // stores a "TZID:" value in the new model.
        setTimezoneModel( timezoneColumnComboBox, TO_DataSourceRDBMS.getTimezoneColumnCandidates(_columns) );
        
        try {
            // On an empty candidate list setSelectedIndex(0) throws IllegalArgumentException,
            // which serves as the "no candidate" test. On success it fires the sequence handler,
            // which builds the format list.
            indexedSequenceColumnComboBox.setSelectedIndex(0);
        }
        catch( IllegalArgumentException e ) {
            log.add("Table '" + _tableName + "' does not contain a suitable Date/Time/Integer column type. This record data is used to read the table in chronological sequence and the source table should be indexed on this column." );
            installTableButton.setEnabled( false );
        }
        
        try {
            // Runs after the sequence selection, so if the first time candidate is TO_SNAPSHOT,
            // the time handler overrides the sequence column with TO_SNAPSHOT and locks it.
            timeColumnComboBox.setSelectedIndex(0);
        }
        catch( IllegalArgumentException e ) {
            log.add("Table '" + _tableName + "' does not contain a suitable Date/Time column type. This record data is used to represent the x-axis on a chart." );
            installTableButton.setEnabled( false );
        }
    }
    
    /**
     * Fills a time zone combo with the given column names and every known zone, the local zone
     * selected. Shared with the "Create Table from File" tab.
     */
    static void setTimezoneModel( JComboBox _timezoneComboBox, Vector<String> _timezoneColumnNames )
    {
        // Builds the list as "" first, then the given column names, then every zone the JVM knows
        // about. Choosing "" later means no time zone: getTZ returns it as is, and the install
        // paths convert it to null.
        DefaultComboBoxModel timezoneColumnModel = new DefaultComboBoxModel(
            _timezoneColumnNames
        );
        timezoneColumnModel.insertElementAt("", 0);
        TZ localTZ = new TZ(SimpleTimeZone.getDefault());
        // For the local zone the very instance localTZ is added; TZ does not override equals, so
        // setSelectedItem(localTZ) below only finds that same object.
        for( String tzID : TimeZone.getAvailableIDs() ) {
            TZ tz = new TZ(SimpleTimeZone.getTimeZone(tzID));
            if( tz.tz.getID().compareTo(localTZ.tz.getID()) != 0 )
                timezoneColumnModel.addElement( tz );
            else
                timezoneColumnModel.addElement( localTZ );
        }
        _timezoneComboBox.setModel( timezoneColumnModel );
        _timezoneComboBox.setSelectedItem(localTZ);
    }
    
    /**
     * Display a list of tables.
     */
    private void showExternalTables( Vector<Vector<String>> _tables )
    {
        // Each row vector holds a schema and a table name, matching the two headers. A null row
        // list, which follows a failed query, gives an empty table.
        Vector headers = new Vector();
        headers.add( new String("Schema") );
        headers.add( new String("Table / View") );
        @SuppressWarnings("serial")
        DefaultTableModel model = new DefaultTableModel(_tables, headers)
        {
            // The listing is read-only; selecting a row is its only use.
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return false;
            }
        };
        availExtTablesTable.setModel( model );
        TO_Static.packColumns( availExtTablesTable );
    }
    
    /**
     * Reads the connection fields on each call. A bad port text throws NumberFormatException here,
     * which listExternalTablesRequest catches and logs like a connection failure.
     */
    private TO_TableDAO getExternalTablesDAO()
        throws Exception
    {
        DAOType databasePlatform = (DAOType)databaseComboBox.getSelectedItem();
        String databaseIP      = ipAddressTextField.getText();
        int    databasePort    = Integer.parseInt( databasePortTextField.getText() );
        String databaseName    = databaseNameTextField.getText();
        String databaseUser    = userTextField.getText();
        String databasePassword= passwordTextField.getText();
        
        return TO_TableDAOFactory.getTableDAO(databasePlatform, databaseIP, databasePort, databaseName, databaseUser, databasePassword);
    }

    /**
     * Assigns all table jobs to the task manager and activates run jobs.
     */
    private void loadDataIntoScheduler() {
        // Every installed table gets a job. Only RUN tables are activated; STOP tables stay
        // registered but idle. A failed activation is logged and the loop moves on to the next
        // table.
        for( TO_Table table : TO_Table.getGlobalTables() )
        {
            TO_TableJob.createTableJob(table, taskManager, taskDetailsLogger, log);
            switch( table.getStatus() )
            {
                case RUN:
                    try {
                        taskManager.activateJob(table);
                    }
                    catch( Exception ex ) {
                        log.add( ex );
                    }
                    break;
                case STOP:
                    break;
            }
        }
    }
    
    /**
     * A null schema comes from the List Tables button: it lists every schema with the "%" pattern
     * and rebuilds the schema filter. A non-null schema comes from that filter and lists only that
     * schema, where "%" again means all.
     */
    private void listExternalTablesRequest(String _schema)
    {
        Vector<Vector<String>> tables = null;
        TO_TableDAO tableDAO;
        try {
            tableDAO = getExternalTablesDAO();
        }
        catch( Exception e ) {
            log.add( e.toString() );
            showExternalTables( new Vector<Vector<String>>() );
            setSelectedExtDSModel( new String(), new Vector<TO_Column>() );
            return;
        }
        try {
            if( _schema == null ) {
                /**
                 * Get all tables for all schemas.
                 */
                tables = tableDAO.getRemoteTableList("%");
                Vector<String> schemas = new Vector<String>();
                // "%" heads the schema filter so that the user can return to the unfiltered list.
                schemas.add("%");
                schemas.addAll( tableDAO.getRemoteSchemas() );
                schemaFilterComboBox.setModel( new DefaultComboBoxModel(schemas) );
            }
            else
                /**
                 * Get all tables for selected schema. 
                 */
                tables = tableDAO.getRemoteTableList(_schema);
        }
        catch( Exception ex ) {
            // After a failed query, tables stays null, the column view is cleared, and the table
            // list below is shown empty.
            log.add( ex.toString() );
            setSelectedExtDSModel( new String(), new Vector<TO_Column>() );
        }
        finally {
            if( tableDAO != null )
                tableDAO.close();
        }
        
        showExternalTables(tables);
    }
    
    static String getTZ( JComboBox _timezoneComboBox )
    {
        // The selected entry is either a String (a column name, or "" for none) returned
        // unchanged, or a TZ encoded as "TZID:" plus its ID, such as "TZID:Europe/London".
        // Anything else yields "".
        Object timezone = _timezoneComboBox.getSelectedItem();
        String timezoneString = null;
        if( timezone.getClass() == String.class ) {
            timezoneString = (String)_timezoneComboBox.getSelectedItem();
        } 
        else if( timezone.getClass() == TZ.class ) {
            TZ tz = (TZ)_timezoneComboBox.getSelectedItem();
            timezoneString = "TZID:" + tz.tz.getID();
        }
        if( timezoneString == null )
            timezoneString = new String();
        return timezoneString;
    }
    
    /*
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        // Lays out the frame: tabs in row 0 and the log pane in row 1. The database tab holds the
        // connect panel, the available tables, the table columns and the create-table panel from
        // left to right.
        tabbedPanel = new JPanel();
        menuTabbedPane = new JTabbedPane();
        newDatabasePanel = new JPanel();
        connectPanel = new JPanel();
        userLabel = new JLabel();
        userTextField = new JTextField();
        passwordLabel = new JLabel();
        passwordTextField = new JTextField();
        databaseComboBox = new JComboBox();
        listTablesButton = new JButton();
        ipAddressTextField = new JTextField();
        databaseNameTextField = new JTextField();
        ipAddressLabel = new JLabel();
        databaseNameLabel = new JLabel();
        rdbmsLabel = new JLabel();
        databasePortLabel = new JLabel();
        databasePortTextField = new JTextField();
        schemaFilterComboBox = new JComboBox();
        schemaFilterLabel = new JLabel();
        availExtDataSourcesScrollPane = new JScrollPane();
        selectedExtDataSourceScrollPane = new JScrollPane();
        createTablePanel = new JPanel();
        indexedSequenceFormatLabel = new JLabel();
        indexedSequenceFormatComboBox = new JComboBox();
        sequenceColumnLabel = new JLabel();
        indexedSequenceColumnComboBox = new JComboBox();
        updateIntervalLabel = new JLabel();
        updateIntervalComboBox = new JComboBox();
        installTableButton = new JButton();
        timeColumnLabel = new JLabel();
        timeColumnComboBox = new JComboBox();
        timeGranularityLabel = new JLabel();
        timezoneLabel = new JLabel();
        timezoneColumnComboBox = new JComboBox();
        timeGranularityComboBox = new JComboBox();
        logPanel = new JPanel();
        logScrollPane = new JScrollPane();
        logTextArea = new JTextArea();

        // Window listeners run before the exit-on-close handling, so formWindowClosing shuts the
        // task manager down before the process ends.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        tabbedPanel.setLayout(new GridBagLayout());

        newDatabasePanel.setMinimumSize(new Dimension(332, 200));
        newDatabasePanel.setLayout(new GridBagLayout());

        connectPanel.setBorder(BorderFactory.createTitledBorder("Connect"));
        connectPanel.setLayout(new GridBagLayout());

        // Connect panel rows: platform and port in rows 0 to 1, IP and database name in rows 2 to
        // 3, user and password in rows 4 to 5, the List Tables button in row 6, and the schema
        // filter in rows 7 to 8.
        userLabel.setText("User");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(userLabel, gridBagConstraints);

        userTextField.setColumns(10);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(userTextField, gridBagConstraints);

        passwordLabel.setText("Password");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(passwordLabel, gridBagConstraints);

        passwordTextField.setColumns(10);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(passwordTextField, gridBagConstraints);

        // Changing the platform rewrites the port field with that platform's default, overwriting
        // any port the user typed.
        databaseComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                databaseComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(databaseComboBox, gridBagConstraints);

        listTablesButton.setText("List Tables");
        listTablesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                listTablesButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new Insets(20, 0, 20, 2);
        connectPanel.add(listTablesButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(ipAddressTextField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(databaseNameTextField, gridBagConstraints);

        ipAddressLabel.setText("IP address");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(ipAddressLabel, gridBagConstraints);

        databaseNameLabel.setText("Database name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(databaseNameLabel, gridBagConstraints);

        rdbmsLabel.setText("RDBMS");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(rdbmsLabel, gridBagConstraints);

        databasePortLabel.setText("Port");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(databasePortLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(databasePortTextField, gridBagConstraints);

        // Any selection in the schema filter, including "%", re-queries the external table list
        // for that schema.
        schemaFilterComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                schemaFilterComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(schemaFilterComboBox, gridBagConstraints);

        schemaFilterLabel.setText("Schema filter");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        connectPanel.add(schemaFilterLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        newDatabasePanel.add(connectPanel, gridBagConstraints);

        availExtDataSourcesScrollPane.setBorder(BorderFactory.createTitledBorder("Available Tables"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        newDatabasePanel.add(availExtDataSourcesScrollPane, gridBagConstraints);

        selectedExtDataSourceScrollPane.setBorder(BorderFactory.createTitledBorder("Table Columns"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        newDatabasePanel.add(selectedExtDataSourceScrollPane, gridBagConstraints);

        createTablePanel.setBorder(BorderFactory.createTitledBorder("Create Table"));
        createTablePanel.setLayout(new GridBagLayout());

        // Create-table panel rows: sequence column 0 to 1, sequence format 2 to 3, time column 4
        // to 5, time zone 6 to 7, granularity 8, interval 9, and the Install button 10.
        indexedSequenceFormatLabel.setText("Indexed seq. prefix format");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(8, 2, 0, 0);
        createTablePanel.add(indexedSequenceFormatLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 0);
        createTablePanel.add(indexedSequenceFormatComboBox, gridBagConstraints);

        sequenceColumnLabel.setText("Indexed sequence column");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 0, 2);
        createTablePanel.add(sequenceColumnLabel, gridBagConstraints);

        indexedSequenceColumnComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                indexedSequenceColumnComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 0);
        createTablePanel.add(indexedSequenceColumnComboBox, gridBagConstraints);

        updateIntervalLabel.setText("Update interval (mins)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 2, 2, 2);
        createTablePanel.add(updateIntervalLabel, gridBagConstraints);

        // The intervals are minute strings; installTableButtonActionPerformed parses the chosen
        // one into an Integer.
        updateIntervalComboBox.setModel(new DefaultComboBoxModel(new String[] { "1", "2", "3", "4", "5", "10", "15", "30", "60" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 2, 2, 0);
        createTablePanel.add(updateIntervalComboBox, gridBagConstraints);

        installTableButton.setText("Install Table");
        // Stays disabled until a selected table yields columns with both a sequence candidate and
        // a time candidate.
        installTableButton.setEnabled(false);
        installTableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                installTableButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(20, 0, 2, 2);
        createTablePanel.add(installTableButton, gridBagConstraints);

        timeColumnLabel.setText("Time column");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 2, 0, 0);
        createTablePanel.add(timeColumnLabel, gridBagConstraints);

        timeColumnComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                timeColumnComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 0, 0);
        createTablePanel.add(timeColumnComboBox, gridBagConstraints);

        timeGranularityLabel.setText("Time granularity (secs)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 2, 2, 2);
        createTablePanel.add(timeGranularityLabel, gridBagConstraints);

        timezoneLabel.setText("Time zone (nil for TZ-aware DB)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(6, 2, 0, 0);
        createTablePanel.add(timezoneLabel, gridBagConstraints);

        timezoneColumnComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                timezoneColumnComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 0, 0);
        createTablePanel.add(timezoneColumnComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 0, 2, 0);
        createTablePanel.add(timeGranularityComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        newDatabasePanel.add(createTablePanel, gridBagConstraints);

        // This form-defined tab starts at index 0; the constructor later inserts tabs ahead of it
        // and after it.
        menuTabbedPane.addTab("Create Table from Database", newDatabasePanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        tabbedPanel.add(menuTabbedPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(tabbedPanel, gridBagConstraints);

        logPanel.setLayout(new GridBagLayout());

        // The log pane takes the second grid row under the tabs and shares their vertical weight.
        logScrollPane.setAutoscrolls(true);
        logTextArea.setEditable(false);
        logScrollPane.setViewportView(logTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        logPanel.add(logScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(logPanel, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void timeColumnComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_timeColumnComboBoxActionPerformed
    {//GEN-HEADEREND:event_timeColumnComboBoxActionPerformed
        // Records the chosen time column in the model. Choosing the synthetic TO_SNAPSHOT ties the
        // sequence column to it with TIMESTAMP format, clears the time zone and locks those three
        // combos. Any other choice unlocks them.
        String timeColumnName = (String)timeColumnComboBox.getSelectedItem();
        TO_Column timeColumn = TO_Column.getColumnByName(
            timeColumnName
            , externalColumnsModel.getColumns()
        );
        externalColumnsModel.setTimeColumnName( timeColumnName );
        
        if( timeColumnName.compareTo(TO_DataSourceRDBMS.TO_SNAPSHOT) == 0 )
        {
            // Selecting the sequence entry fires indexedSequenceColumnComboBoxActionPerformed,
            // which rebuilds the format list before TIMESTAMP is selected on the next lines.
            indexedSequenceColumnComboBox.setSelectedItem(TO_DataSourceRDBMS.TO_SNAPSHOT);
            indexedSequenceColumnComboBox.setEnabled( false );
            indexedSequenceFormatComboBox.setSelectedItem( TO_DataSource.SequenceFormat.TIMESTAMP );
            indexedSequenceFormatComboBox.setEnabled( false );
            timezoneColumnComboBox.setSelectedItem("");
            timezoneColumnComboBox.setEnabled( false );
            // The snapshot column is forced into use when it is the time column and dropped again
            // otherwise.
            externalColumnsModel.setUseColumn( TO_DataSource.TO_SNAPSHOT, true );
        } else {
            // The chosen time column is forced to be a dimension, whatever value type the user
            // gave it in the column table.
            timeColumn.setColumnValueType(TO_Column.ColumnValueType.DIMENSION);
            indexedSequenceColumnComboBox.setEnabled( true );
            indexedSequenceFormatComboBox.setEnabled( true );
            timezoneColumnComboBox.setEnabled( true );
            externalColumnsModel.setUseColumn( TO_DataSource.TO_SNAPSHOT, false );
        }
    }//GEN-LAST:event_timeColumnComboBoxActionPerformed

    private void schemaFilterComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_schemaFilterComboBoxActionPerformed
    {//GEN-HEADEREND:event_schemaFilterComboBoxActionPerformed
        // Passes the selected schema on, so a non-null schema takes the filtered path of
        // listExternalTablesRequest.
        listExternalTablesRequest((String)schemaFilterComboBox.getSelectedItem());
    }//GEN-LAST:event_schemaFilterComboBoxActionPerformed

    private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        System.out.println("Closing application...");
        //Stop the task manager.
        try {
            // Shutdown failures are logged only; closing goes on and the process still exits.
            taskManager.shutdown();
        } catch (Exception ex) {
            log.add( ex.getMessage() );
        }
    }//GEN-LAST:event_formWindowClosing

    private void indexedSequenceColumnComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_indexedSequenceColumnComboBoxActionPerformed
    {//GEN-HEADEREND:event_indexedSequenceColumnComboBoxActionPerformed
        DefaultComboBoxModel seqFormatModel = null;
        // Null means the sequence combo is empty; the model then gets an empty sequence column
        // name and the format list is left as it was.
        String seqColumnName = (String)indexedSequenceColumnComboBox.getSelectedItem();
        TO_Column seqColumn = null;
        /**
         * No sequence column selected.
         */
        if( seqColumnName == null ) {
            externalColumnsModel.setSequenceColumn( new String() );
            return;
        }
        
        // Keeps the two combos paired: a TO_SNAPSHOT sequence column also selects TO_SNAPSHOT as
        // the time column, which locks the related combos.
        if( seqColumnName.compareTo(TO_DataSourceRDBMS.TO_SNAPSHOT) == 0 ) {
            timeColumnComboBox.setSelectedItem(TO_DataSourceRDBMS.TO_SNAPSHOT);
        }
        
        seqColumn = TO_Column.getColumnByName(
            seqColumnName
            , externalColumnsModel.getColumns()
        );
        
        // A sequence column is always made a dimension, as the time column is.
        seqColumn.setColumnValueType(TO_Column.ColumnValueType.DIMENSION);
        
        /**
         * A timestamp sequence column only allows the TIMESTAMP format, any other
         * column allows every format except TIMESTAMP.
         */
        if( seqColumn.getColumnDataType() == TO_Column.ColumnDataType.TIMESTAMPTZ )
        {
            seqFormatModel = new DefaultComboBoxModel();
            seqFormatModel.addElement(TO_DataSource.SequenceFormat.TIMESTAMP);
        }
        else {
            seqFormatModel = new DefaultComboBoxModel(
                TO_DataSource.SequenceFormat.values()
            );
            seqFormatModel.removeElement(
                TO_DataSource.SequenceFormat.TIMESTAMP
            );
        }
        indexedSequenceFormatComboBox.setModel( seqFormatModel );
        // The first allowed format becomes the selection, so a sequence column never has a format
        // it does not allow.
        indexedSequenceFormatComboBox.setSelectedIndex(0);
        externalColumnsModel.setSequenceColumn( seqColumnName );
    }//GEN-LAST:event_indexedSequenceColumnComboBoxActionPerformed

    private void installTableButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_installTableButtonActionPerformed
    {//GEN-HEADEREND:event_installTableButtonActionPerformed
        TO_Table table = null;
        TO_TableDAO tableDAO = null;
        TO_DataSourceDAO dataSourceDAO = null;

        /**
         * Get selected columns to base table definition on.
         */
        Vector<TO_Column> selectedColumns = externalColumnsModel.getSelectedColumns();
        
        // The check runs before anything is read or written, so a table without both a dimension
        // and a measure changes neither selectedDataSource nor the database.
        if( !isChartable( selectedColumns, log ) )
            return;

        /**
         * Get the sequence column selected.
         */
        String seqColName = (String)indexedSequenceColumnComboBox.getSelectedItem();
        TO_DataSource.SequenceFormat seqColFormat = 
            (TO_DataSource.SequenceFormat)indexedSequenceFormatComboBox.getSelectedItem();
        
        // These fill in the sequence settings that were left null when the data source was built
        // on row selection, and the granularity chosen since.
        selectedDataSource.setSequenceColumnName( seqColName );
        selectedDataSource.setSequenceFormat( seqColFormat );
        selectedDataSource.setTimeGranularitySecs( (Integer)timeGranularityComboBox.getSelectedItem() );
        
        
        /**
         * Get the time column selected.
         */
        String timeColumnName = (String)timeColumnComboBox.getSelectedItem();
        
        // getTZ returns "" when no zone or column is chosen; that is turned into null so the table
        // is stored without a time zone.
        String timezoneColumnName = getTZ( timezoneColumnComboBox );
        timezoneColumnName = (timezoneColumnName.length() > 0?timezoneColumnName:null);
        
        /**
         * Get the update interval in minutes.
         */
        Integer updateIntervalMins = Integer.parseInt((String)updateIntervalComboBox.getSelectedItem());
         
        /**
         * Create the table.
         */
        try {
            tableDAO = TO_TableDAOFactory.getTableDAO(); 
            dataSourceDAO = TO_DataSourceDAOFactory.getDataSourceDAO();
            // New tables are created with STOP status, so createTableJob below registers a job but
            // nothing activates it, unlike RUN tables in loadDataIntoScheduler.
            table = tableDAO.createTable(
                selectedDataSource.getDatabaseTableName()
                , selectedDataSource
                , selectedColumns
                , timeColumnName
                , timezoneColumnName
                , updateIntervalMins
                , TO_Table.Status.STOP
                , 7
            );
            
            /**
             * Write the data source of the table to the data source reference table.
             */
            dataSourceDAO.insertUpdateDataSource( table.getTableName(), table.getDataSource() );
            
            // Both DAOs commit only after the table row and its data source row are written, and
            // before the table is made available. Any exception rolls back both.
            tableDAO.commit();
            dataSourceDAO.commit();

            /**
             * Make the new table available to the local runtime.
             */
            TO_Table.addTable( table, TO_Table.getGlobalTables() );
            
            TO_TableJob.createTableJob(table, taskManager, taskDetailsLogger, log);

            log.add( "Table " + table.getTableName() + " installed succesfully." );
            
            /**
             * Update table model.
             */
            tableManagementUI.updateInstalledTableModel();
        }
        catch( Exception ex ) {
            // Both DAOs are created at the start of the try, so either may still be null when the
            // exception comes from the factories.
            if( tableDAO != null )
                tableDAO.rollback();
            if( dataSourceDAO != null )
                dataSourceDAO.rollback();
            log.add( ex.getMessage() );
        }
        finally {
            if( tableDAO != null )
                tableDAO.close();
            if( dataSourceDAO != null )
                dataSourceDAO.close();
        }
    }//GEN-LAST:event_installTableButtonActionPerformed

    /**
     * Check that the table is applicable for charting. It needs at least one dimension
     * and one measure column. Shared with the "Create Table from File" tab.
     */
    static boolean isChartable( Vector<TO_Column> _selectedColumns, TO_Log _log )
    {
        boolean hasDimension = false;
        boolean hasMeasure = false;
        for( TO_Column column : _selectedColumns ) {
            if( column.getColumnValueType() == TO_Column.ColumnValueType.DIMENSION )
                hasDimension = true;
            if( column.getColumnValueType() == TO_Column.ColumnValueType.MEASURE )
                hasMeasure = true;
        }
        if( !hasDimension || !hasMeasure ) {
            _log.add("Table must have at least one Dimension and one Measure");
            return false;
        }
        return true;
    }

    private void databaseComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_databaseComboBoxActionPerformed
    {//GEN-HEADEREND:event_databaseComboBoxActionPerformed
        // Fires on every selection, including the programmatic one in postInitComponents, so the
        // port field always starts with the platform's default.
        DAOType databasePlatform = (DAOType)databaseComboBox.getSelectedItem();
        Integer port = TO_DataSourceRDBMS.getRdbmsDefaultPort(databasePlatform);
        databasePortTextField.setText(port.toString());
    }//GEN-LAST:event_databaseComboBoxActionPerformed

    private void listTablesButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_listTablesButtonActionPerformed
    {//GEN-HEADEREND:event_listTablesButtonActionPerformed
        listExternalTablesRequest(null);
    }//GEN-LAST:event_listTablesButtonActionPerformed

    private void timezoneColumnComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_timezoneColumnComboBoxActionPerformed
    {//GEN-HEADEREND:event_timezoneColumnComboBoxActionPerformed
        // Stores "" for none, a column name, or "TZID:" plus a zone ID, as encoded by getTZ, as
        // the model's time zone column.
        String tzName = getTZ( timezoneColumnComboBox );
        externalColumnsModel.setTimezoneColumnName(tzName);
    }//GEN-LAST:event_timezoneColumnComboBoxActionPerformed
    
    @Override
    public void update( Observable o, Object arg )
    {
        // Only log notifications matter. Because the text area already shares the log's document,
        // moving the caret to the document's end is enough to scroll the newest entry into view.
        if( o.getClass() == TO_Log.class )
        {
            logTextArea.setCaretPosition( log.getDocument().getLength() );
        }
    }
}
