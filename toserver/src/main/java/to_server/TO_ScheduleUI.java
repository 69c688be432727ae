/*
 * The Schedule tab shows the task log rows, filtered by status and ordered by the chosen order.
 * Each reload reads the rows through a new task log DAO and puts them into a new TO_ScheduleModel,
 * then closes the DAO. The status and order combo boxes, the Refresh button and each observer
 * update all call the same reload. Observer updates can come from other threads, so they hand the
 * reload to the event thread.
 */
package to_server;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import to_common.TO_Log;
import to_common.TO_Static;
import to_common.TO_TableUpdateLog;
import to_common.TO_TableUpdateLogDAO;
import to_common.TO_TableUpdateLogDAOFactory;

import fenrora.TM_Job;

/**
 * The "Schedule" tab: the task log of the latest job sessions, filtered by status and ordered by
 * time or job. It observes the task logger and reloads after every write.
 */
public class TO_ScheduleUI extends JPanel implements Observer
{
    /**
     * The first status entry; any selection that is not a TM_Job.Status, this one included, means
     * no status filter.
     */
    private static final String ALL_STATUSES = "ALL";

    private TO_Log log;

    /**
     * initComponents must run first, because the first reload reads both combo boxes and sets the
     * table's model.
     */
    public TO_ScheduleUI(TO_Log _log)
    {
        log = _log;
        initComponents();
        updateScheduleModel();
    }

    /**
     * Called from job threads after each task log write; the reload runs on the event thread.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        // invokeLater runs the reload on the event thread, because Swing components are touched
        // there only.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateScheduleModel();
            }
        });
    }

    /**
     * Reads the task log with the chosen status (all when "ALL") and order.
     */
    private void updateScheduleModel()
    {
        Object selectedStatus = statusComboBox.getSelectedItem();
        // A null status makes getTasksOrderByTime return tasks of every status.
        TM_Job.Status status = selectedStatus instanceof TM_Job.Status ? (TM_Job.Status) selectedStatus : null;
        TO_TableUpdateLog.Order order = (TO_TableUpdateLog.Order) orderComboBox.getSelectedItem();

        TO_TableUpdateLogDAO tableUpdateLogDAO = null;
        try {
            // A new DAO is opened for each reload and closed in finally, even when the read fails.
            tableUpdateLogDAO = TO_TableUpdateLogDAOFactory.getTaskTableUpdateLogDAO();
            List<TO_TableUpdateLog> tasks = tableUpdateLogDAO.getTasksOrderByTime(status, order);
            // The table gets a new model on each reload.
            scheduleTable.setModel(new TO_ScheduleModel(tasks));
            // Column packing is skipped when there are no rows.
            if (tasks.size() > 0)
                TO_Static.packColumns(scheduleTable);
        }
        catch (Exception ex) {
            // On failure the table keeps its previous model and the exception goes to the log.
            log.add(ex);
        }
        finally {
            if (tableUpdateLogDAO != null)
                tableUpdateLogDAO.close();
        }
    }

    private void initComponents()
    {
        filterPanel = new JPanel();
        statusLabel = new JLabel();
        statusComboBox = new JComboBox();
        orderLabel = new JLabel();
        orderComboBox = new JComboBox();
        refreshButton = new JButton();
        scheduleScrollPane = new JScrollPane();
        scheduleTable = new JTable();

        // The filter, the order and the Refresh button all reload the task log.
        ActionListener reloadListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateScheduleModel();
            }
        };

        setLayout(new BorderLayout());

        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        statusLabel.setText("Status");
        filterPanel.add(statusLabel);

        // The model holds Objects, so the ALL string and the enum values can sit in one list.
        Vector<Object> statuses = new Vector<Object>();
        statuses.add(ALL_STATUSES);
        for (TM_Job.Status status : TM_Job.Status.values())
            statuses.add(status);
        statusComboBox.setModel(new DefaultComboBoxModel(statuses));
        statusComboBox.addActionListener(reloadListener);
        filterPanel.add(statusComboBox);

        orderLabel.setText("Order by");
        filterPanel.add(orderLabel);

        orderComboBox.setModel(new DefaultComboBoxModel(TO_TableUpdateLog.Order.values()));
        orderComboBox.addActionListener(reloadListener);
        filterPanel.add(orderComboBox);

        refreshButton.setText("Refresh");
        refreshButton.addActionListener(reloadListener);
        filterPanel.add(refreshButton);

        add(filterPanel, BorderLayout.NORTH);

        // With auto-resize off, columns keep their packed widths, and the scroll pane scrolls
        // sideways when they are too wide.
        scheduleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scheduleTable.setPreferredScrollableViewportSize(new Dimension(450, 150));
        scheduleScrollPane.setViewportView(scheduleTable);
        add(scheduleScrollPane, BorderLayout.CENTER);
    }

    // Variables declaration
    private JPanel filterPanel;
    private JComboBox orderComboBox;
    private JLabel orderLabel;
    private JButton refreshButton;
    private JScrollPane scheduleScrollPane;
    private JTable scheduleTable;
    private JComboBox statusComboBox;
    private JLabel statusLabel;
    // End of variables declaration
}
