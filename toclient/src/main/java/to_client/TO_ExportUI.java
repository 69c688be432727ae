/*
 * A modal dialog listing the view's charts as check boxes, all ticked at first, under the target
 * file path. OK, Cancel and closing the window each record a return status and dispose the dialog.
 * The caller then reads getReturnStatus and getAffectedCharts. The charts and their check boxes
 * are two lists kept at matching indexes.
 */
package to_client;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog choosing which charts of the view are exported to the file shown.
 */
public class TO_ExportUI extends JDialog
{
    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;

    /**
     * Starts as Cancel, so any way of closing other than OK reports Cancel.
     */
    private int returnStatus = RET_CANCEL;
    /**
     * Stays empty when no view is given, which leaves no check boxes and no affected charts.
     */
    private List<TO_Chart> charts = new Vector<TO_Chart>();
    /**
     * Filled in initComponents in the same order as charts, so index i of both refers to the same
     * chart.
     */
    private Vector<JCheckBox> chartCheckBoxes = new Vector<JCheckBox>();

    public TO_ExportUI(JFrame _parent, boolean _modal, TO_View _view, String _fullPath)
    {
        super(_parent, _modal);
        if (_view != null)
            charts = _view.getCharts();
        initComponents(_fullPath);
        setTitle("Export");
        // Centred on the screen, not on the parent.
        setLocationRelativeTo(null);
    }

    public int getReturnStatus()
    {
        return returnStatus;
    }

    public List<TO_Chart> getAffectedCharts()
    {
        List<TO_Chart> affectedCharts = new Vector<TO_Chart>();
        // Walks both lists by the same index and keeps the charts whose boxes are ticked.
        for (int i = 0; i < charts.size(); i++)
            if (chartCheckBoxes.get(i).isSelected())
                affectedCharts.add(charts.get(i));
        return affectedCharts;
    }

    private void doClose(int _returnStatus)
    {
        returnStatus = _returnStatus;
        // Hiding a modal dialog returns control to the caller, which then reads the status set
        // just above.
        setVisible(false);
        dispose();
    }

    private void initComponents(String _fullPath)
    {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                doClose(RET_CANCEL);
            }
        });

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.add(new JLabel("File: " + _fullPath));
        JPanel chartsPanel = new JPanel();
        chartsPanel.setLayout(new BoxLayout(chartsPanel, BoxLayout.PAGE_AXIS));
        chartsPanel.setBorder(BorderFactory.createTitledBorder("Charts"));
        for (TO_Chart chart : charts) {
            // Ticked by default, so OK with no changes exports every chart.
            JCheckBox chartCheckBox = new JCheckBox(chart.getChartName(), true);
            chartCheckBoxes.add(chartCheckBox);
            chartsPanel.add(chartCheckBox);
        }
        mainPanel.add(chartsPanel);
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(RET_OK);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(RET_CANCEL);
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        pack();
    }
}
