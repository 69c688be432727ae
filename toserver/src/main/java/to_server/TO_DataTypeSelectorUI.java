/*
 * Shows a dialog where the user picks a column data type from five radio buttons and, for
 * Date/Time, enters a SimpleDateFormat pattern and tests it. An item listener on the Date/Time
 * button turns the pattern field and its Test button on or off. Test results and pattern errors go
 * to a TO_Log whose document backs the output text area. Pressing OK runs the pattern test again
 * and keeps the dialog open if it fails. Cancel and the window close box record RET_CANCEL. Once
 * the dialog is hidden, the caller reads getReturnStatus, getColumnType and getFormat.
 */
package to_server;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import to_common.TO_Column;
import to_common.TO_Log;

public class TO_DataTypeSelectorUI  extends JDialog {
 
        /** A return status code - returned if Cancel button has been pressed */
        public static final int RET_CANCEL = 0;
        /** A return status code - returned if OK button has been pressed */
        public static final int RET_OK = 1;
    
        /**
         * Collects the messages written by testDateTime. The constructor attaches its document to
         * outputTextArea, so anything added here shows in the dialog.
         */
        TO_Log log = new TO_Log(false);

        /** Creates new form TO_DataTypeSelectorUI  */
        public TO_DataTypeSelectorUI(Frame parent, boolean modal) {
            super(parent, modal);
            initComponents();
            // Must run after initComponents, which creates outputTextArea. Replacing the text
            // area's document makes it display the log's contents instead of its own.
            outputTextArea.setDocument(log.getDocument());
        }
    
        /** @return the return status of this dialog */
        public int getReturnStatus() {
            // Stays RET_CANCEL until doClose stores a new code, so a dialog that closes any way
            // other than a passing OK reports cancel.
            return returnStatus;
        }
        
        /** Get data Column type selected by user. */
        public TO_Column.ColumnDataType getColumnType(){
            // Starts as null and stays null if the action command matches none of the five strings
            // below. Each test runs on its own, and at most one can match.
            TO_Column.ColumnDataType dataType = null;
            // The group starts with Text selected, and clicking a grouped radio button never
            // clears the group, so a selection is expected here. The command is the one set in
            // initComponents: choosing Decimal gives "dataTypeDecimal", which maps to DOUBLE.
            String dataTypeString =  dataTypeGroup.getSelection().getActionCommand();
            if(dataTypeString.compareTo("dataTypeText") == 0 )
                dataType = TO_Column.ColumnDataType.VARCHAR;
            if(dataTypeString.compareTo("dataTypeInteger") == 0)
                dataType = TO_Column.ColumnDataType.INTEGER;
            if(dataTypeString.compareTo("dataTypeBigInteger") == 0)
                dataType = TO_Column.ColumnDataType.BIGINT;
            if(dataTypeString.compareTo("dataTypeDecimal") == 0)
                dataType = TO_Column.ColumnDataType.DOUBLE;
            if(dataTypeString.compareTo("dataTypeTime") == 0)
                dataType = TO_Column.ColumnDataType.TIMESTAMPTZ;
            return dataType;
        }
        
        /** Get format. */
        public String getFormat(){
            // The field is enabled only while Date/Time is selected, so every other type returns
            // null even when the field still holds a pattern.
            if(dateTimeFormattedTextField.isEnabled()){
                return dateTimeFormattedTextField.getText();
            }
            return null;
        }
        
        /** Test date and/or time. */
        private boolean testDateTime(){
            
            // Reads the field whether or not it is enabled, so OK checks the pattern even for
            // non-time types. The default pattern compiles, so that check passes unless the text
            // was edited.
            String dateTimeFormat =  dateTimeFormattedTextField.getText();
            
            // Format an example date with the given pattern.
            try{
                // The constructor throws IllegalArgumentException for a malformed pattern, for
                // example one with the unquoted letter 'q'. The catch turns this into a log
                // message and a false result.
                SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat);
                dateFormat.setLenient(false);
                GregorianCalendar time = new GregorianCalendar();
                // Pushes each field to its maximum so every part of the pattern prints at full
                // width: hour 23, minute 59, second 59 and millisecond 999. getMaximum(DATE) is
                // 31, and in a shorter month the default lenient calendar rolls the day into the
                // next month.
                time.set(Calendar.DATE, time.getMaximum(Calendar.DATE));
                time.set(Calendar.HOUR_OF_DAY, 23);
                time.set(Calendar.MINUTE, 59);
                time.set(Calendar.SECOND, 59);
                time.set(Calendar.MILLISECOND, 999);
                // The sample is logged, not returned, so the user sees it in the output area
                // through the shared document.
                log.add("Example of expected date format: "+dateFormat.format(time.getTime()));
                
                // Success only means the pattern compiled and formatted one date. No text is
                // parsed back against it.
                return true;
                
            }catch(Exception ex ){
                // Logging the error tells the user why OK left the dialog open.
                log.add(ex.getMessage());
            }
            return false;
        }
    
        /**
         * Builds all the widgets and wires their listeners, and the constructor depends on
         * outputTextArea existing afterwards. In mainPanel's grid, Integer, Big Integer and
         * Decimal fill rows 1–3 of column 0 and the separator fills row 4. Date/Time, the pattern
         * field and Test Format share row 5, the help text is row 6 and the log output is row 7.
         */
        private void initComponents() {//GEN-BEGIN:initComponents
        dataTypeGroup = new ButtonGroup();
        mainPanel = new JPanel();
        timeRadioButton = new JRadioButton();
        textRadioButton = new JRadioButton();
        integerRadioButton = new JRadioButton();
        bigIntegerRadioButton = new JRadioButton();
        decimalRadioButton = new JRadioButton();
        jSeparator1 = new JSeparator();
        dateTimeFormattedTextField = new JFormattedTextField();
        testDateTimeButton = new JButton();
        dateTimeFormatInfoScrollPane = new JScrollPane();
        dateTimeFormatInfoTextArea = new JTextArea();
        outputScrollPane = new JScrollPane();
        outputTextArea = new JTextArea();
        buttonsPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // Sends the title-bar close through closeDialog, so it records RET_CANCEL just as the
        // Cancel button does.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        mainPanel.setLayout(new GridBagLayout());

        dataTypeGroup.add(timeRadioButton);
        timeRadioButton.setText("Date/Time");
        timeRadioButton.setActionCommand("dataTypeTime");
        timeRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timeRadioButton.setMargin(new Insets(0, 0, 0, 0));
        // Fires on both selection and deselection, so switching from Date/Time to another type
        // disables the pattern controls again.
        timeRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                timeRadioButtonItemStateChanged(evt);
            }
        });

        // Date/Time sits in row 5 rather than with the other types so that the pattern field and
        // Test button can sit beside it in columns 1 and 2.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 6, 0, 0);
        mainPanel.add(timeRadioButton, gridBagConstraints);

        dataTypeGroup.add(textRadioButton);
        // Text is selected at the start, which gives getColumnType a selection even if the user
        // changes nothing.
        textRadioButton.setSelected(true);
        textRadioButton.setText("Text");
        // Each action command must match a string tested in getColumnType. If only one side is
        // renamed, getColumnType returns null for that button.
        textRadioButton.setActionCommand("dataTypeText");
        textRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        textRadioButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 6, 0, 0);
        mainPanel.add(textRadioButton, gridBagConstraints);

        dataTypeGroup.add(integerRadioButton);
        integerRadioButton.setText("Integer");
        integerRadioButton.setActionCommand("dataTypeInteger");
        integerRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        integerRadioButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 6, 0, 0);
        mainPanel.add(integerRadioButton, gridBagConstraints);

        dataTypeGroup.add(bigIntegerRadioButton);
        bigIntegerRadioButton.setText("Big Integer  (larger that 4,294,967,296)");
        bigIntegerRadioButton.setActionCommand("dataTypeBigInteger");
        bigIntegerRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        bigIntegerRadioButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 6, 0, 0);
        mainPanel.add(bigIntegerRadioButton, gridBagConstraints);

        dataTypeGroup.add(decimalRadioButton);
        decimalRadioButton.setText("Decimal");
        decimalRadioButton.setActionCommand("dataTypeDecimal");
        decimalRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        decimalRadioButton.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 6, 0, 0);
        mainPanel.add(decimalRadioButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 6, 5, 6);
        mainPanel.add(jSeparator1, gridBagConstraints);

        dateTimeFormattedTextField.setColumns(30);
        // The default pattern is set once here and the field starts disabled, so it shows this
        // pattern when Date/Time is first chosen.
        dateTimeFormattedTextField.setText("yyyy-MM-dd HH:mm:ss.SSS Z");
        dateTimeFormattedTextField.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // A weight of 1.0 gives the pattern field all the spare width in row 5, while the Test
        // button keeps its preferred size.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 6, 0, 6);
        mainPanel.add(dateTimeFormattedTextField, gridBagConstraints);

        testDateTimeButton.setText("Test Format");
        testDateTimeButton.setEnabled(false);
        testDateTimeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                testDateTimeButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        mainPanel.add(testDateTimeButton, gridBagConstraints);

        dateTimeFormatInfoTextArea.setBackground(new Color(231, 228, 250));
        dateTimeFormatInfoTextArea.setFont(new Font("Courier", Font.PLAIN, 12));
        dateTimeFormatInfoTextArea.setForeground(new Color(100, 100, 100));
        // This help text is only guidance for the user; no code reads it back.
        dateTimeFormatInfoTextArea.setText("FIELD\t\tLETTER\t\tVALUES\nDay:\t\td\t\t1..12\nMonth:\t\tM|MMM\t\t1..12|Jan..Dec\nYear:\t\ty\t\t08|2008\nHour:\t\tH|h\t\t0..23|1..12\nMinute:\t\tm\t\t0..59\nSecond:\t\ts\t\t0..59\nMillisecond\tS\t\t0..999\nam/pm marker\ta  \t\tam|pm\nTime zone:\tz|Z(RFC-822)\tPST or GMT-08:00|-0800\n\nExample Jan.01.2008 13:59:59.999 -8000 => MMM.d.y H:m:ss.SSS Z\nExample 1.01.2008 1:59:59.999 pm PST => M.d.y h:m:s.SSS a z");
        dateTimeFormatInfoScrollPane.setViewportView(dateTimeFormatInfoTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The help area takes weight 0.2 and the output area 0.5, so with 70 extra pixels of
        // height about 20 go to the help and 50 to the output.
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.weighty = 0.2;
        gridBagConstraints.insets = new Insets(6, 6, 0, 6);
        mainPanel.add(dateTimeFormatInfoScrollPane, gridBagConstraints);

        // The scrollbar is always shown, so the output area keeps the same width as log lines
        // build up.
        outputScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        outputTextArea.setRows(5);
        outputScrollPane.setViewportView(outputTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(6, 6, 0, 6);
        mainPanel.add(outputScrollPane, gridBagConstraints);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonsPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonsPanel.add(cancelButton);

        getContentPane().add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        // Sizes the dialog to the preferred sizes of its components. There is no explicit setSize.
        pack();
    }//GEN-END:initComponents

    private void timeRadioButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_timeRadioButtonItemStateChanged
        JRadioButton jRadioButton = (JRadioButton)evt.getSource();
        // Uses the source button's own state, so select events enable both controls and deselect
        // events disable them.
        dateTimeFormattedTextField.setEnabled( jRadioButton.isSelected() );
        testDateTimeButton.setEnabled( jRadioButton.isSelected() );
    }//GEN-LAST:event_timeRadioButtonItemStateChanged

    private void testDateTimeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_testDateTimeButtonActionPerformed
        // The result is ignored here; the button only triggers the example or error message in the
        // log.
        testDateTime();
    }//GEN-LAST:event_testDateTimeButtonActionPerformed
    
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        doClose(RET_OK);
    }//GEN-LAST:event_okButtonActionPerformed
    
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        doClose(RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(RET_CANCEL);
    }//GEN-LAST:event_closeDialog
    
    private void doClose(int retStatus) {
        // Only OK is validated. If the pattern test fails, the method returns early and leaves the
        // dialog visible and returnStatus unchanged, so the user can correct the pattern.
        if (retStatus == RET_OK){
            // Check date/time format.
            if (!testDateTime()) return;
        }
        // The status is stored before hiding. A modal caller's setVisible(true) returns once the
        // dialog is hidden, and the caller then reads this value.
        returnStatus = retStatus;
        setVisible(false);
        // dispose frees the window's native resources, but the Swing fields stay in memory, so the
        // getters still work afterwards.
        dispose();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton bigIntegerRadioButton;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup dataTypeGroup;
    private javax.swing.JTextArea dateTimeFormatInfoTextArea;
    private javax.swing.JFormattedTextField dateTimeFormattedTextField;
    private javax.swing.JRadioButton decimalRadioButton;
    private javax.swing.JRadioButton integerRadioButton;
    private javax.swing.JScrollPane dateTimeFormatInfoScrollPane;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JScrollPane outputScrollPane;
    private javax.swing.JTextArea outputTextArea;
    private javax.swing.JButton testDateTimeButton;
    private javax.swing.JRadioButton textRadioButton;
    private javax.swing.JRadioButton timeRadioButton;
    // End of variables declaration//GEN-END:variables
    
    private int returnStatus = RET_CANCEL;
    
}
