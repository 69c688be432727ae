/*
 * The Table management tab lists the tables in TO_Table's global list in an editable grid.
 * Selecting a row turns on Save and Delete and tells the model and the renderer which row is
 * selected. Save and Delete both go through changeSelectedTable. It commits any open cell edit,
 * opens a table DAO and a data source DAO, runs the change, rolls both back and logs when the
 * change throws, and always closes them. After the database commits, Save updates the job's
 * schedule and activation, and Delete removes the table from the global list and rebuilds the
 * grid.
 */
package to_server;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import to_common.TO_DataSourceDAO;
import to_common.TO_DataSourceDAOFactory;
import to_common.TO_Log;
import to_common.TO_Table;
import to_common.TO_TableCellColorRenderer;
import to_common.TO_TableDAO;
import to_common.TO_TableDAOFactory;
import to_common.TO_TableModel;

import fenrora.TM_TaskManager;

/**
 * The "Table management" tab: the installed tables. The selected row can be edited; Save stores it
 * and applies its schedule and status to its job, Delete removes the table, its data source and its
 * job.
 */
public class TO_TableManagementUI extends JPanel
{
    private TO_Log log;
    private TM_TaskManager taskManager;
    /**
     * Replaced by each call to updateInstalledTableModel; it is never reused across reloads.
     */
    private TO_TableModel tableModel = null;
    /**
     * One renderer instance serves every column, so it holds the selected row for the whole grid.
     */
    private TO_TableCellColorRenderer cellRenderer = new TO_TableCellColorRenderer();

    public TO_TableManagementUI(TO_Log _log, TM_TaskManager _taskManager)
    {
        log = _log;
        taskManager = _taskManager;
        initComponents();
        updateInstalledTableModel();
    }

    /**
     * Shows the installed tables again; no row is editable until one is selected.
     */
    public void updateInstalledTableModel()
    {
        // Builds a new model from the current global list, so tables added or removed elsewhere
        // show up here.
        tableModel = new TO_TableModel(TO_Table.getGlobalTables());
        installedTablesTable.setModel(tableModel);
        // -1 means no row is selected, because the new model starts with no selection.
        cellRenderer.setSelectedRow(-1);
        for (int col = 0; col < installedTablesTable.getColumnCount(); col++)
            installedTablesTable.getColumnModel().getColumn(col).setCellRenderer(cellRenderer);
        // Column indexes come from the ordinals of TO_Table.fieldNames; the data source column is
        // edited with a combo box of DAO types.
        installedTablesTable.getColumnModel().getColumn(TO_Table.fieldNames.Data_source.ordinal())
            .setCellEditor(new DefaultCellEditor(new JComboBox(TO_DataSourceDAOFactory.DAOType.values())));
        // The status column is edited with a combo box of the TO_Table.Status values.
        installedTablesTable.getColumnModel().getColumn(TO_Table.fieldNames.Status.ordinal())
            .setCellEditor(new DefaultCellEditor(new JComboBox(TO_Table.Status.values())));
        // Both buttons stay off until tableSelectionChanged sees a selected row.
        saveButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    private TO_Table getSelectedTable()
    {
        int row = installedTablesTable.getSelectedRow();
        // The view row goes straight to the model, since no row sorter is installed here.
        return row < 0 ? null : tableModel.getTableAtRow(row);
    }

    private void tableSelectionChanged(ListSelectionEvent evt)
    {
        // Ignores events that come while the selection is still changing, so each change is
        // handled once.
        if (evt.getValueIsAdjusting())
            return;
        int row = installedTablesTable.getSelectedRow();
        // The model and the renderer both get the row; -1 when the selection is cleared.
        tableModel.setSelectedRow(row);
        cellRenderer.setSelectedRow(row);
        saveButton.setEnabled(row >= 0);
        deleteButton.setEnabled(row >= 0);
        // Repaints the whole grid so the renderer redraws the rows that were selected before and
        // after.
        installedTablesTable.repaint();
    }

    /**
     * One change of the selected table in the repository: the table and data source DAOs commit
     * together, roll back on failure, and the failure goes to the log.
     */
    private interface TableChange
    {
        /**
         * apply must commit the DAOs itself; changeSelectedTable only rolls back and closes them.
         */
        void apply(TO_Table _table, TO_TableDAO _tableDAO, TO_DataSourceDAO _dataSourceDAO) throws Exception;
    }

    private void changeSelectedTable(TableChange _change)
    {
        // Commits a cell that is still being edited into the model, so Save stores the value just
        // typed.
        if (installedTablesTable.isEditing())
            installedTablesTable.getCellEditor().stopCellEditing();
        TO_Table table = getSelectedTable();
        // With no row selected, no DAO is opened and nothing changes.
        if (table == null)
            return;

        TO_TableDAO tableDAO = null;
        TO_DataSourceDAO dataSourceDAO = null;
        try {
            tableDAO = TO_TableDAOFactory.getTableDAO();
            dataSourceDAO = TO_DataSourceDAOFactory.getDataSourceDAO();
            _change.apply(table, tableDAO, dataSourceDAO);
        }
        catch (Exception ex) {
            // Either DAO may still be null if opening it threw, so each rollback is guarded.
            if (tableDAO != null)
                tableDAO.rollback();
            if (dataSourceDAO != null)
                dataSourceDAO.rollback();
            log.add(ex);
        }
        finally {
            // Both DAOs are closed on success and on failure.
            if (tableDAO != null)
                tableDAO.close();
            if (dataSourceDAO != null)
                dataSourceDAO.close();
        }
    }

    /**
     * Stores the row, then applies its update interval and status to its job.
     */
    private void saveButtonActionPerformed(ActionEvent evt)
    {
        changeSelectedTable(new TableChange() {
            public void apply(TO_Table _table, TO_TableDAO _tableDAO, TO_DataSourceDAO _dataSourceDAO) throws Exception {
                _tableDAO.insertUpdateTable(_table);
                // The data source is stored under the table's name, the same key that Delete uses.
                _dataSourceDAO.insertUpdateDataSource(_table.getTableName(), _table.getDataSource());
                _tableDAO.commit();
                _dataSourceDAO.commit();

                // The update interval is in minutes; the job schedule takes seconds, so 15 minutes
                // gives 900.
                taskManager.updateJobScheduling(_table, _table.getUpdateIntervalMins() * 60L);
                // Only RUN and STOP change the job's activation; any other status leaves it as it
                // is.
                switch (_table.getStatus()) {
                    case RUN:
                        taskManager.activateJob(_table);
                        break;
                    case STOP:
                        taskManager.deactivateJob(_table);
                        break;
                }
                log.add("Table " + _table.getTableName() + " saved.");
            }
        });
    }

    /**
     * Removes the job, the table with its physical tables, and its data source.
     */
    private void deleteButtonActionPerformed(ActionEvent evt)
    {
        changeSelectedTable(new TableChange() {
            public void apply(TO_Table _table, TO_TableDAO _tableDAO, TO_DataSourceDAO _dataSourceDAO) throws Exception {
                // The job is removed first, then the table with its physical tables and its data
                // source.
                taskManager.deleteJob(_table);
                _tableDAO.deleteTable(_table);
                _dataSourceDAO.deleteDataSource(_table.getTableName(), _table.getDataSource());
                _tableDAO.commit();
                _dataSourceDAO.commit();

                // The table leaves the global list only after both commits, so if a step fails it
                // stays listed.
                TO_Table.removeTable(_table, TO_Table.getGlobalTables());
                log.add("Table " + _table.getTableName() + " deleted.");
                // Rebuilding the grid also clears the selection and turns both buttons off.
                updateInstalledTableModel();
            }
        });
    }

    private void initComponents()
    {
        installedTablesScrollPane = new JScrollPane();
        installedTablesTable = new JTable();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        deleteButton = new JButton();

        setLayout(new BorderLayout());

        // Single selection keeps exactly one table as the target of Save and Delete.
        installedTablesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        installedTablesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                tableSelectionChanged(evt);
            }
        });
        // 450 by 150 is the grid's preferred visible size inside the scroll pane.
        installedTablesTable.setPreferredScrollableViewportSize(new Dimension(450, 150));
        installedTablesScrollPane.setViewportView(installedTablesTable);
        add(installedTablesScrollPane, BorderLayout.CENTER);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(saveButton);

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(deleteButton);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    // Variables declaration
    private JPanel buttonPanel;
    private JButton deleteButton;
    private JScrollPane installedTablesScrollPane;
    private JTable installedTablesTable;
    private JButton saveButton;
    // End of variables declaration
}
