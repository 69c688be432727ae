/*
 * Collects chart time settings in a modal dialog and exposes them through getters after it closes.
 * OK parses the three text fields into mainTime, overlayTime and timeSpanMillis, leaving null for
 * any empty field. It closes with RET_OK only when every field parses; otherwise a red message
 * appears below the fields. Cancel or the window's close control ends with RET_CANCEL. The caller
 * reads getReturnStatus, then the values, and then getAffectedCharts, which turns the chosen scope
 * into a chart list at the time of the call.
 */
package to_client;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import to_common.TO_Static;

/**
 * Modal dialog setting the time of charts: live, main time, overlay time, timespan, or reverting
 * overlay and timespan, for the selected charts, the active view or all views. A field left empty
 * changes nothing.
 */
public class TO_TimeUI extends JDialog
{
    public enum ReturnStatus { RET_OK, RET_CANCEL }

    /**
     * Main time has hour precision and overlay time has day precision. parse applies these
     * patterns strictly, and the main-time label shows the current time in the same pattern.
     */
    private static final String MAIN_TIME_FORMAT = "yyyy-MM-dd HH";
    private static final String OVERLAY_TIME_FORMAT = "yyyy-MM-dd";

    /**
     * Starts as cancel, so any close other than a successful OK reports RET_CANCEL.
     */
    private ReturnStatus returnStatus = ReturnStatus.RET_CANCEL;
    private TO_View activeView;
    private List<TO_Chart> selectedCharts;
    /**
     * Null until OK succeeds, and still null afterwards when the matching field was left empty.
     */
    private Date mainTime = null;
    private Date overlayTime = null;
    private Long timeSpanMillis = null;

    public TO_TimeUI(Frame _parent, boolean _modal, TO_View _activeView, Date _now, List<TO_Chart> _selectedCharts)
    {
        super(_parent, _modal);
        activeView = _activeView;
        selectedCharts = _selectedCharts;
        initComponents(_now);
        setTitle("Time");
    }

    public ReturnStatus getReturnStatus()
    {
        return returnStatus;
    }

    /**
     * Reads the checkbox directly, so it gives the box's state whether the dialog ended with OK or
     * Cancel; the revert getters below work the same way.
     */
    public boolean isLive()
    {
        return liveCheckBox.isSelected();
    }

    public Date getMainTime()
    {
        return mainTime;
    }

    public Date getOverlayTime()
    {
        return overlayTime;
    }

    public Long getTimeSpanMillis()
    {
        return timeSpanMillis;
    }

    public boolean isRevertOverlayTime()
    {
        return revertOverlayCheckBox.isSelected();
    }

    public boolean isRevertTimespan()
    {
        return revertTimespanCheckBox.isSelected();
    }

    /**
     * Checked in order: selected charts, then the active view, otherwise the charts of every view
     * gathered into a new list. The selected-charts case returns the list passed to the
     * constructor.
     */
    public List<TO_Chart> getAffectedCharts()
    {
        if (selectedChartsRadioButton.isSelected())
            return selectedCharts;
        if (activeViewRadioButton.isSelected())
            return activeView.getCharts();
        List<TO_Chart> charts = new Vector<TO_Chart>();
        for (TO_View view : TO_View.getGlobalViews())
            charts.addAll(view.getCharts());
        return charts;
    }

    /**
     * Blank text gives null, meaning no change. The text is trimmed, and non-lenient parsing
     * rejects values such as month 13 instead of rolling them over.
     */
    private static Date parse(JTextField _field, String _format) throws Exception
    {
        if (_field.getText().trim().length() == 0)
            return null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(_format);
        dateFormat.setLenient(false);
        return dateFormat.parse(_field.getText().trim());
    }

    /**
     * Reads the fields; a value that cannot be read keeps the dialog open with a message.
     */
    private void okButtonActionPerformed(ActionEvent evt)
    {
        try {
            mainTime = parse(mainTimeTextField, MAIN_TIME_FORMAT);
            overlayTime = parse(overlayTimeTextField, OVERLAY_TIME_FORMAT);
            String timespanQty = timespanTextField.getText().trim();
            // The quantity is converted with the unit chosen in the combo box, for instance 6 with
            // HOUR. A non-integer quantity throws NumberFormatException, which the catch below
            // handles.
            timeSpanMillis = timespanQty.length() == 0 ? null
                : TO_Static.convertTimeUnitToMillis((TO_Static.TimeUnitEnum) timespanUnitComboBox.getSelectedItem(), Integer.parseInt(timespanQty));
        }
        catch (Exception ex) {
            // Fields parsed before the failure keep their new values, but the dialog stays open
            // with status RET_CANCEL. pack resizes the dialog to fit the longer message.
            messageLabel.setText("Cannot read: " + ex.getMessage());
            pack();
            return;
        }
        doClose(ReturnStatus.RET_OK);
    }

    private void doClose(ReturnStatus _returnStatus)
    {
        returnStatus = _returnStatus;
        // Hiding the dialog returns control to the caller blocked in showing the modal dialog, and
        // dispose releases it. The fields keep their values for the getters.
        setVisible(false);
        dispose();
    }

    /**
     * Puts the label and then the field into the given row. gridx is left at RELATIVE, so the two
     * add calls fill the row from left to right.
     */
    private void addRow(JPanel _panel, int _row, String _label, JComponent _field)
    {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = _row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 8, 3, 4);
        _panel.add(new JLabel(_label), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = _row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 4, 3, 8);
        _panel.add(_field, gridBagConstraints);
    }

    private void initComponents(Date _now)
    {
        liveCheckBox = new JCheckBox();
        mainTimeTextField = new JTextField(12);
        overlayTimeTextField = new JTextField(12);
        timespanTextField = new JTextField(4);
        timespanUnitComboBox = new JComboBox(TO_Static.TimeUnitEnum.values());
        // HOUR is preselected, so a bare number is read as hours unless the unit is changed.
        timespanUnitComboBox.setSelectedItem(TO_Static.TimeUnitEnum.HOUR);
        revertOverlayCheckBox = new JCheckBox();
        revertTimespanCheckBox = new JCheckBox();
        selectedChartsRadioButton = new JRadioButton("Selected charts");
        activeViewRadioButton = new JRadioButton("Active view");
        JRadioButton allViewsRadioButton = new JRadioButton("All views");
        // A single space keeps the message row's height before any error appears.
        messageLabel = new JLabel(" ");

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                doClose(ReturnStatus.RET_CANCEL);
            }
        });

        JPanel mainPanel = new JPanel(new GridBagLayout());
        addRow(mainPanel, 0, "Live", liveCheckBox);
        addRow(mainPanel, 1, "Main time (" + MAIN_TIME_FORMAT + ", now " + new SimpleDateFormat(MAIN_TIME_FORMAT).format(_now) + ")", mainTimeTextField);
        addRow(mainPanel, 2, "Overlay time (" + OVERLAY_TIME_FORMAT + ")", overlayTimeTextField);
        JPanel timespanPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        timespanPanel.add(timespanTextField);
        timespanPanel.add(timespanUnitComboBox);
        addRow(mainPanel, 3, "Timespan", timespanPanel);
        addRow(mainPanel, 4, "Revert overlay time", revertOverlayCheckBox);
        addRow(mainPanel, 5, "Revert timespan", revertTimespanCheckBox);

        ButtonGroup scopeGroup = new ButtonGroup();
        JPanel scopePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        for (JRadioButton scopeRadioButton : new JRadioButton[] { selectedChartsRadioButton, activeViewRadioButton, allViewsRadioButton }) {
            scopeGroup.add(scopeRadioButton);
            scopePanel.add(scopeRadioButton);
        }
        // With no selected charts, that option is disabled and Active view is preselected instead.
        // One button of the group is therefore always selected, so getAffectedCharts reaches its
        // all-views case only when that button is chosen.
        selectedChartsRadioButton.setEnabled(selectedCharts.size() > 0);
        (selectedCharts.size() > 0 ? selectedChartsRadioButton : activeViewRadioButton).setSelected(true);
        addRow(mainPanel, 6, "Apply to", scopePanel);
        messageLabel.setForeground(Color.red);
        addRow(mainPanel, 7, "", messageLabel);
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(ReturnStatus.RET_CANCEL);
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        // Enter triggers OK, which validates the fields before closing.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    // Variables declaration
    private JRadioButton activeViewRadioButton;
    private JCheckBox liveCheckBox;
    private JTextField mainTimeTextField;
    private JLabel messageLabel;
    private JTextField overlayTimeTextField;
    private JCheckBox revertOverlayCheckBox;
    private JCheckBox revertTimespanCheckBox;
    private JRadioButton selectedChartsRadioButton;
    private JTextField timespanTextField;
    private JComboBox timespanUnitComboBox;
    // End of variables declaration
}
