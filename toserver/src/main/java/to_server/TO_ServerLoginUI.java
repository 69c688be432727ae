/*
 * A modal dialog asks for the repository server's address and records whether the user confirmed
 * it. OK ends with RET_OK; Cancel and closing the window both end with RET_CANCEL, which is also
 * the starting status. Each path goes through doClose, which stores the status and then hides and
 * disposes the dialog. The caller reads getReturnStatus after the dialog is shown and closed, and
 * only uses getSelectedServerIP when the result is RET_OK.
 */
package to_server;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import to_common.TO_Static;

/**
 * Modal dialog asking for the address of the repository database server. After it closes, check
 * getReturnStatus before calling getSelectedServerIP.
 */
public class TO_ServerLoginUI extends JDialog {
    /**
     * RET_OK only comes from the OK button; every other way of closing gives RET_CANCEL.
     */
    public enum ReturnValue { RET_OK, RET_CANCEL }

    /** Creates new form TO_ServerLoginUI */
    public TO_ServerLoginUI(Frame parent, boolean modal) {
        // When modal is true, setVisible(true) on this dialog blocks the caller until doClose
        // hides it.
        super(parent, modal);
        initComponents();
        setTitle(TO_Static.getTrafficObjectsServerNameAndVersion());
        // Enter in the text field presses OK.
        getRootPane().setDefaultButton(okButton);
        // Centres the dialog on the parent frame, or on the screen when the parent is null.
        setLocationRelativeTo(parent);
    }

    /** @return the return status of this dialog */
    public ReturnValue getReturnStatus() {
        return returnStatus;
    }

    /** Address typed by the user. */
    public String getSelectedServerIP() {
        // Leading and trailing spaces are dropped; an empty field gives an empty string, not null.
        return serverIPTextField.getText().trim();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new JPanel();
        serverIPLabel = new JLabel();
        serverIPTextField = new JTextField();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing with the window's close button is treated the same as Cancel.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        mainPanel.setLayout(new GridBagLayout());

        serverIPLabel.setText("Repository server IP address");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The label and the text field sit in one column, so the field is right under the label.
        gridBagConstraints.insets = new Insets(10, 10, 2, 10);
        mainPanel.add(serverIPLabel, gridBagConstraints);

        // 20 columns sets the field's preferred width, which pack uses.
        serverIPTextField.setColumns(20);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Fills the width so the field grows when the dialog is widened.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 10, 10, 10);
        mainPanel.add(serverIPTextField, gridBagConstraints);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        // Sizes the dialog to its components' preferred sizes.
        pack();
    }//GEN-END:initComponents

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        doClose(ReturnValue.RET_OK);
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        doClose(ReturnValue.RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(ReturnValue.RET_CANCEL);
    }//GEN-LAST:event_closeDialog

    /**
     * Stores the status before hiding the dialog, because hiding a modal dialog resumes the
     * caller, which reads the status next.
     */
    private void doClose(ReturnValue retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JPanel mainPanel;
    private JButton okButton;
    private JLabel serverIPLabel;
    private JTextField serverIPTextField;
    // End of variables declaration//GEN-END:variables

    private ReturnValue returnStatus = ReturnValue.RET_CANCEL;
}
