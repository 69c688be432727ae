/*
 * Builds the Swing form for a table fed by text files on an FTP server, and turns what the user
 * enters into a text-file data source, a repository table and a scheduled job. The user fills in
 * connection and file settings and may pick the folder from a tree that is read over FTP as it is
 * expanded. The columns are then read from the newest matching file into an editable column table,
 * and the time and time zone choices are rebuilt from those columns whenever they change. Each FTP
 * action opens its own connection and closes it before returning.
 */
package to_server;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.net.ftp.FTPFile;

import to_common.TO_Column;
import to_common.TO_ColumnModel;
import to_common.TO_DAO_ApacheFTP_DataSource;
import to_common.TO_DataSource;
import to_common.TO_DataSourceDAO;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_DataSourceDAOFactory.DAOType;
import to_common.TO_DataSourceTextFile;
import to_common.TO_Log;
import to_common.TO_Static;
import to_common.TO_Table;
import to_common.TO_TableColumn;
import to_common.TO_TableDAO;
import to_common.TO_TableDAOFactory;

import fenrora.TM_TaskManager;

/**
 * The "Create Table from File" tab: a table whose rows come from text files on an FTP server. The
 * columns are read from the newest file matching the file name pattern; files are loaded through
 * the temporary table "<name>_TMP".
 */
public class TO_TextFileCreationUI extends JPanel
{
    private TO_Log log;
    private TM_TaskManager taskManager;
    private TO_TaskTableUpdateLogger taskDetailsLogger;
    private TO_TableManagementUI tableManagementUI;
    /**
     * Replaced, not edited in place, each time columns are set; the combo listeners and the
     * install action read whichever instance is current.
     */
    private TO_ColumnModel columnsModel = null;

    public TO_TextFileCreationUI(TO_Log _log, TM_TaskManager _taskManager, TO_TaskTableUpdateLogger _taskDetailsLogger, TO_TableManagementUI _tableManagementUI)
    {
        log = _log;
        taskManager = _taskManager;
        taskDetailsLogger = _taskDetailsLogger;
        tableManagementUI = _tableManagementUI;
        // initComponents must run first, because setColumnsModel uses the table, the install
        // button and the time combos it creates. Starting with an empty column list leaves Install
        // disabled until columns are read.
        initComponents();
        setColumnsModel(new Vector<TO_Column>());
    }

    private Frame getFrame()
    {
        // Null while the panel is not yet inside a window; the result is only used as the owner of
        // the dialogs opened below.
        return (Frame) SwingUtilities.getWindowAncestor(this);
    }

    private TO_DAO_ApacheFTP_DataSource openFTP() throws Exception
    {
        // Opens a new connection from the form on every call. A non-numeric port throws
        // NumberFormatException before any network work, and the callers' catch blocks log it. The
        // caller owns the returned connection and closes it in finally.
        return new TO_DAO_ApacheFTP_DataSource(ipAddressTextField.getText(), Integer.parseInt(portTextField.getText()),
                                               userTextField.getText(), passwordTextField.getText());
    }

    /**
     * The data source described by the form, read as timestamps in windows of an hour, as the
     * database tab does.
     */
    private TO_DataSourceTextFile createDataSource()
    {
        // Also parses the port, data start line and header line fields, so a non-numeric value in
        // any of them fails the caller before a connection or DAO is opened. Granularity comes
        // from the combo in seconds, 60 or 3600.
        return new TO_DataSourceTextFile(DAOType.TEXTFILE, ipAddressTextField.getText(), Integer.parseInt(portTextField.getText()),
            userTextField.getText(), passwordTextField.getText(), TO_DataSource.SequenceFormat.TIMESTAMP, 3600000L, 0L,
            (Integer) timeGranularityComboBox.getSelectedItem(), fileNameTextField.getText(), pathTextField.getText(),
            (TO_DataSourceTextFile.ParserType) parserTypeComboBox.getSelectedItem(), columnDelimitersTextField.getText(),
            columnQuotesTextField.getText(), Integer.parseInt(dataStartLineTextField.getText()), Integer.parseInt(headerLineTextField.getText()),
            (TO_DataSourceTextFile.FileActionAfterProcessed) fileActionComboBox.getSelectedItem(), fileExtensionTextField.getText());
    }

    private void setColumnsModel(Vector<TO_Column> _columns)
    {
        columnsModel = new TO_ColumnModel(_columns, true);
        columnsTable.setModel(columnsModel);
        // setModel rebuilds the JTable's columns from the new model and drops their editors, so
        // the value-type combo editor on column 2 must be attached again on each call.
        columnsTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(TO_Column.ColumnValueType.values())));
        if (_columns.size() > 0)
            TO_Static.packColumns(columnsTable);
        // Install is possible only while at least one column exists; an empty list, as when no
        // file matches, disables it again.
        installTableButton.setEnabled(_columns.size() > 0);
        // The time and time zone choices derive from the columns, so they are rebuilt after the
        // model is in place.
        updateTimeColumnModels();
    }

    /**
     * Time columns are the Date/Time dimensions, time zone columns the text dimensions.
     */
    private void updateTimeColumnModels()
    {
        // Selecting index 0 fires the combo's action listener, which passes the chosen name to the
        // column model. With no candidates nothing is selected.
        timeColumnComboBox.setModel(new DefaultComboBoxModel(TO_DataSource.getTimeColumnCandidates(columnsModel.getColumns())));
        if (timeColumnComboBox.getItemCount() > 0)
            timeColumnComboBox.setSelectedIndex(0);
        TOS_MainWindow.setTimezoneModel(timezoneComboBox, TO_DataSource.getTimezoneColumnCandidates(columnsModel.getColumns()));
    }

    private void browseButtonActionPerformed(ActionEvent evt)
    {
        TO_DAO_ApacheFTP_DataSource ftpDAO = null;
        try {
            ftpDAO = openFTP();
            // The anonymous listener needs a final variable, but ftpDAO is reassigned, so the open
            // connection is copied here and shared with the listener.
            final TO_DAO_ApacheFTP_DataSource directoryDAO = ftpDAO;
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("/");
            // Only the root's children are listed up front; deeper levels are listed when they are
            // expanded.
            directoryDAO.getDirectoryNodes(root);
            final TO_PathSelectorUI pathSelector = new TO_PathSelectorUI(getFrame(), true, new DefaultTreeModel(root));
            // A folder's children are read when it is expanded.
            pathSelector.getJTree().addTreeWillExpandListener(new TreeWillExpandListener() {
                public void treeWillExpand(TreeExpansionEvent event) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                    try {
                        directoryDAO.getDirectoryNodes(node);
                        pathSelector.updateModel(node);
                    }
                    catch (Exception ex) {
                        // A listing failure is only logged; the listener does not veto, so the
                        // expansion still goes ahead.
                        log.add(ex);
                    }
                }

                public void treeWillCollapse(TreeExpansionEvent event) {
                }
            });
            pathSelector.setLocationRelativeTo(this);
            // The return status is read after setVisible, which for a modal dialog returns only
            // once it closes. The connection has to stay open until then because expansions use
            // it.
            pathSelector.setVisible(true);
            // Cancelling leaves the path field unchanged.
            if (pathSelector.getReturnStatus() == TO_PathSelectorUI.RET_OK)
                pathTextField.setText(pathSelector.getPath());
        }
        catch (Exception ex) {
            log.add(ex);
        }
        finally {
            // Closing here, after the dialog is gone, ends the connection whether the user
            // confirmed, cancelled or an error occurred.
            if (ftpDAO != null)
                ftpDAO.close();
        }
    }

    private void readColumnsButtonActionPerformed(ActionEvent evt)
    {
        TO_DAO_ApacheFTP_DataSource ftpDAO = null;
        try {
            TO_DataSourceTextFile dataSource = createDataSource();
            ftpDAO = openFTP();
            FTPFile newestFile = ftpDAO.getNewestFileDescriptor(dataSource.getFilePath(), dataSource.getFileName());
            // A descriptor with a null name means no file matched. The column list is cleared so
            // that Install is disabled rather than left working on columns from an earlier read.
            if (newestFile.getName() == null) {
                log.add("No file matching '" + dataSource.getFileName() + "' in " + dataSource.getFilePath());
                setColumnsModel(new Vector<TO_Column>());
                return;
            }
            // Path and file name are joined with no separator, so the path field must end in '/':
            // '/in/' and 'calls_1.csv' give '/in/calls_1.csv'. The data source supplies the
            // parser, delimiters, quotes and header line used to read the header.
            Vector<TO_Column> columns = ftpDAO.getTableColumns(dataSource.getFilePath() + newestFile.getName(), dataSource);
            // The synthetic column which contains the number of records, as on the database tab.
            columns.add(new TO_Column(TO_DataSource.TO_RECORD_COUNT, TO_Column.ColumnDataType.INTEGER, 4, TO_Column.ColumnValueType.MEASURE, null));
            setColumnsModel(columns);
            log.add("Columns read from " + dataSource.getFilePath() + newestFile.getName());
        }
        catch (Exception ex) {
            log.add(ex);
        }
        finally {
            if (ftpDAO != null)
                ftpDAO.close();
        }
    }

    private void dataTypeButtonActionPerformed(ActionEvent evt)
    {
        // Single selection mode makes this the only chosen row; -1 means none is selected.
        int row = columnsTable.getSelectedRow();
        if (row < 0) {
            log.add("Select the column whose data type to set.");
            return;
        }
        TO_DataTypeSelectorUI dataTypeSelector = new TO_DataTypeSelectorUI(getFrame(), true);
        dataTypeSelector.setLocationRelativeTo(this);
        dataTypeSelector.setVisible(true);
        // Any outcome other than OK leaves the column untouched.
        if (dataTypeSelector.getReturnStatus() != TO_DataTypeSelectorUI.RET_OK)
            return;

        TO_Column column = columnsModel.getColumn(row);
        TO_Column.ColumnDataType dataType = dataTypeSelector.getColumnType();
        // Numbers become measures and everything else dimensions, as for database columns.
        TO_Column.ColumnValueType valueType = (dataType == TO_Column.ColumnDataType.INTEGER || dataType == TO_Column.ColumnDataType.BIGINT
            || dataType == TO_Column.ColumnDataType.DOUBLE) ? TO_Column.ColumnValueType.MEASURE : TO_Column.ColumnValueType.DIMENSION;
        // The column is replaced, keeping its name and size and taking the chosen format, such as
        // a timestamp pattern. For example, INTEGER becomes MEASURE and VARCHAR becomes DIMENSION.
        columnsModel.setColumn(row, new TO_Column(column.getName(), dataType, column.getColumnDataSize(), valueType, dataTypeSelector.getFormat()));
        // Tells the table to repaint just this row.
        columnsModel.fireTableRowsUpdated(row, row);
        // A new type can add or remove time and time zone candidates. The rebuild also moves the
        // time column choice back to the first candidate.
        updateTimeColumnModels();
    }

    private void installTableButtonActionPerformed(ActionEvent evt)
    {
        // A cell still being edited, such as a value type picked in column 2 but not yet
        // confirmed, is committed first so that the selected columns include it.
        if (columnsTable.isEditing())
            columnsTable.getCellEditor().stopCellEditing();
        Vector<TO_Column> selectedColumns = columnsModel.getSelectedColumns();
        // The check is given the log. When it fails, install stops here before anything touches
        // the repository.
        if (!TOS_MainWindow.isChartable(selectedColumns, log))
            return;

        String tableName = tableNameTextField.getText().trim();
        String timeColumnName = (String) timeColumnComboBox.getSelectedItem();
        String timezoneColumnName = TOS_MainWindow.getTZ(timezoneComboBox);
        // An empty time zone choice is stored as null, which means no time zone column.
        timezoneColumnName = (timezoneColumnName.length() > 0 ? timezoneColumnName : null);
        // Every item of the interval combo is a whole number of minutes, so this parse cannot
        // fail.
        int updateIntervalMins = Integer.parseInt((String) updateIntervalComboBox.getSelectedItem());

        TO_TableDAO tableDAO = null;
        TO_DataSourceDAO dataSourceDAO = null;
        try {
            TO_DataSourceTextFile dataSource = createDataSource();
            tableDAO = TO_TableDAOFactory.getTableDAO();
            dataSourceDAO = TO_DataSourceDAOFactory.getDataSourceDAO();
            // The table receives only the columns marked selected and starts in status STOP.
            // Nothing in this method activates its job.
            TO_Table table = tableDAO.createTable(tableName, dataSource, selectedColumns, timeColumnName, timezoneColumnName,
                                                  updateIntervalMins, TO_Table.Status.STOP, 7);

            // The files are parsed into "<name>_TMP", which holds the file's columns in file order.
            Vector<TO_TableColumn> fileColumns = new Vector<TO_TableColumn>();
            // Selection is ignored here: every read column goes in except the synthetic record
            // count, which the file does not contain.
            for (TO_Column column : columnsModel.getColumns()) {
                if (column.getName().compareTo(TO_DataSource.TO_RECORD_COUNT) != 0)
                    fileColumns.add(new TO_TableColumn(column));
            }
            tableDAO.createPhysicalTable(new TO_Table(tableName, dataSource, fileColumns, timeColumnName, timezoneColumnName,
                                                      updateIntervalMins, TO_Table.Status.STOP, 7), "_TMP", null);

            dataSourceDAO.insertUpdateDataSource(table.getTableName(), table.getDataSource());
            // The two DAOs commit separately, the table DAO first. Only after both commits is the
            // table added to the global list and given a job.
            tableDAO.commit();
            dataSourceDAO.commit();
            TO_Table.addTable(table, TO_Table.getGlobalTables());
            TO_TableJob.createTableJob(table, taskManager, taskDetailsLogger, log);

            log.add("Table " + table.getTableName() + " installed succesfully.");
            tableManagementUI.updateInstalledTableModel();
        }
        catch (Exception ex) {
            // A failure rolls back whichever DAOs were opened. Only the exception's message is
            // logged, not the exception itself.
            if (tableDAO != null)
                tableDAO.rollback();
            if (dataSourceDAO != null)
                dataSourceDAO.rollback();
            log.add(ex.getMessage());
        }
        finally {
            // Both DAOs are closed on every path, success or failure.
            if (tableDAO != null)
                tableDAO.close();
            if (dataSourceDAO != null)
                dataSourceDAO.close();
        }
    }

    /**
     * Adds a label and its field as one row of a two-column form.
     */
    private static void addRow(JPanel _panel, int _row, String _label, JComponent _field)
    {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = _row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        _panel.add(new JLabel(_label), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = _row;
        // Only the field column grows horizontally, so the labels keep their natural width.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        _panel.add(_field, gridBagConstraints);
    }

    private static JButton createButton(String _text, ActionListener _listener)
    {
        JButton button = new JButton(_text);
        button.addActionListener(_listener);
        return button;
    }

    private void initComponents()
    {
        ipAddressTextField = new JTextField(10);
        // The port starts at the default that TO_DataSource reports for the text-file type.
        portTextField = new JTextField(TO_DataSource.getRdbmsDefaultPort(DAOType.TEXTFILE).toString());
        userTextField = new JTextField();
        passwordTextField = new JTextField();
        pathTextField = new JTextField("/", 10);
        fileNameTextField = new JTextField(".*\\.csv");
        parserTypeComboBox = new JComboBox(TO_DataSourceTextFile.ParserType.values());
        columnDelimitersTextField = new JTextField("[,\\r\\n]");
        columnQuotesTextField = new JTextField("\"");
        headerLineTextField = new JTextField("1");
        dataStartLineTextField = new JTextField("2");
        fileActionComboBox = new JComboBox(TO_DataSourceTextFile.FileActionAfterProcessed.values());
        fileExtensionTextField = new JTextField(".done");
        columnsTable = new JTable();
        timeColumnComboBox = new JComboBox();
        timezoneComboBox = new JComboBox();
        // Granularity is in seconds: one minute or one hour.
        timeGranularityComboBox = new JComboBox(new Integer[] { 60, 60 * 60 });
        updateIntervalComboBox = new JComboBox(new String[] { "1", "2", "3", "4", "5", "10", "15", "30", "60" });
        tableNameTextField = new JTextField();
        installTableButton = createButton("Install Table", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                installTableButtonActionPerformed(evt);
            }
        });

        JPanel connectPanel = new JPanel(new GridBagLayout());
        connectPanel.setBorder(BorderFactory.createTitledBorder("FTP server"));
        addRow(connectPanel, 0, "IP address", ipAddressTextField);
        addRow(connectPanel, 1, "Port", portTextField);
        addRow(connectPanel, 2, "User", userTextField);
        addRow(connectPanel, 3, "Password", passwordTextField);
        JPanel pathPanel = new JPanel(new BorderLayout());
        pathPanel.add(pathTextField, BorderLayout.CENTER);
        pathPanel.add(createButton("Browse...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        }), BorderLayout.EAST);
        addRow(connectPanel, 4, "Path", pathPanel);

        JPanel filePanel = new JPanel(new GridBagLayout());
        filePanel.setBorder(BorderFactory.createTitledBorder("File"));
        addRow(filePanel, 0, "File name (regex)", fileNameTextField);
        addRow(filePanel, 1, "Parser type", parserTypeComboBox);
        addRow(filePanel, 2, "Delimiters (regex)", columnDelimitersTextField);
        addRow(filePanel, 3, "Quotes", columnQuotesTextField);
        addRow(filePanel, 4, "Header line", headerLineTextField);
        addRow(filePanel, 5, "Data start line", dataStartLineTextField);
        addRow(filePanel, 6, "After processing", fileActionComboBox);
        addRow(filePanel, 7, "Extension to add", fileExtensionTextField);
        addRow(filePanel, 8, "", createButton("Read Columns", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                readColumnsButtonActionPerformed(evt);
            }
        }));

        JPanel createTablePanel = new JPanel(new GridBagLayout());
        createTablePanel.setBorder(BorderFactory.createTitledBorder("Create Table"));
        addRow(createTablePanel, 0, "Time column", timeColumnComboBox);
        addRow(createTablePanel, 1, "Time zone", timezoneComboBox);
        addRow(createTablePanel, 2, "Granularity (secs)", timeGranularityComboBox);
        addRow(createTablePanel, 3, "Interval (mins)", updateIntervalComboBox);
        // Index 2 makes 3 minutes the default interval.
        updateIntervalComboBox.setSelectedIndex(2);
        addRow(createTablePanel, 4, "Table name", tableNameTextField);
        addRow(createTablePanel, 5, "", installTableButton);

        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Default constraints place each panel one cell to the right of the one before, so
        // connection, file, columns and create-table panels form a single row.
        add(connectPanel, gridBagConstraints);
        add(filePanel, gridBagConstraints);

        JPanel columnsPanel = new JPanel(new BorderLayout());
        columnsPanel.setBorder(BorderFactory.createTitledBorder("Table Columns"));
        columnsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        columnsTable.setPreferredScrollableViewportSize(new Dimension(250, 150));
        columnsPanel.add(new JScrollPane(columnsTable), BorderLayout.CENTER);
        JPanel columnButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        columnButtonPanel.add(createButton("Data type...", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dataTypeButtonActionPerformed(evt);
            }
        }));
        columnsPanel.add(columnButtonPanel, BorderLayout.SOUTH);
        gridBagConstraints = new GridBagConstraints();
        // Only the columns panel takes extra space in both directions.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(columnsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(createTablePanel, gridBagConstraints);

        timeColumnComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The selection is null while the combo's model is empty; the column model then
                // keeps its previous time column.
                if (timeColumnComboBox.getSelectedItem() != null)
                    columnsModel.setTimeColumnName((String) timeColumnComboBox.getSelectedItem());
            }
        });
        timezoneComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Every time zone change is copied to the model, including a change to an empty
                // value.
                columnsModel.setTimezoneColumnName(TOS_MainWindow.getTZ(timezoneComboBox));
            }
        });
    }

    // Variables declaration
    private JTextField columnDelimitersTextField;
    private JTextField columnQuotesTextField;
    private JTable columnsTable;
    private JTextField dataStartLineTextField;
    private JComboBox fileActionComboBox;
    private JTextField fileExtensionTextField;
    private JTextField fileNameTextField;
    private JTextField headerLineTextField;
    private JButton installTableButton;
    private JTextField ipAddressTextField;
    private JComboBox parserTypeComboBox;
    private JTextField passwordTextField;
    private JTextField pathTextField;
    private JTextField portTextField;
    private JTextField tableNameTextField;
    private JComboBox timeColumnComboBox;
    private JComboBox timeGranularityComboBox;
    private JComboBox timezoneComboBox;
    private JComboBox updateIntervalComboBox;
    private JTextField userTextField;
    // End of variables declaration
}
