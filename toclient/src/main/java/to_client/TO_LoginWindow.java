/*
 * A modal login dialog asking for the repository server's IP address and a user name. OK rejects
 * an empty name, stores the address through TO_Static, and calls TO_User.logIn. Success closes the
 * dialog with RET_OK, while a failure leaves it open and shows the exception message in red.
 * Cancel or closing the window ends with RET_CANCEL, which the caller reads through
 * getReturnStatus.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import to_common.TO_Static;

/**
 * Modal dialog asking for the repository server's address and the user name. OK logs the user in;
 * when that fails the dialog stays open and says why.
 */
public class TO_LoginWindow extends JDialog
{
    public enum ReturnValue { RET_OK, RET_CANCEL }

    /**
     * Starts as cancel, so only a successful login reports RET_OK.
     */
    private ReturnValue returnStatus = ReturnValue.RET_CANCEL;

    public TO_LoginWindow(Frame _parent, boolean _modal)
    {
        super(_parent, _modal);
        initComponents();
        setTitle(TO_Static.getTrafficObjectsClientNameAndVersion());
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(okButton);
        setLocationRelativeTo(_parent);
    }

    public ReturnValue getReturnStatus()
    {
        return returnStatus;
    }

    private void okButtonActionPerformed(ActionEvent evt)
    {
        // Trimmed, so a name of only spaces counts as empty.
        String userName = userNameTextField.getText().trim();
        if (userName.length() == 0) {
            showMessage("Enter a user name.");
            return;
        }
        // Stored before logIn so the login uses the address entered; it stays stored even when the
        // login fails.
        TO_Static.setDatabaseIP(serverIPTextField.getText().trim());
        try {
            TO_User.logIn(userName);
        }
        catch (Exception ex) {
            // The dialog stays open, so the user can correct the fields and press OK again.
            showMessage("Cannot log in: " + ex.getMessage());
            return;
        }
        doClose(ReturnValue.RET_OK);
    }

    private void showMessage(String _message)
    {
        messageLabel.setText(_message);
        // pack resizes the dialog to fit a longer message.
        pack();
    }

    private void doClose(ReturnValue _returnStatus)
    {
        returnStatus = _returnStatus;
        setVisible(false);
        dispose();
    }

    /**
     * Label and field share row _row; with gridx unset they fill the first and second columns in
     * order, and the field's weightx of 1 gives it the extra width.
     */
    private void addRow(int _row, JLabel _label, JTextField _field)
    {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = _row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 10, 4, 4);
        mainPanel.add(_label, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = _row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 10);
        mainPanel.add(_field, gridBagConstraints);
    }

    private void initComponents()
    {
        mainPanel = new JPanel(new GridBagLayout());
        serverIPTextField = new JTextField(20);
        userNameTextField = new JTextField(20);
        // A single space gives the label a line's height before any message appears.
        messageLabel = new JLabel(" ");
        okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                doClose(ReturnValue.RET_CANCEL);
            }
        });

        addRow(0, new JLabel("Repository server IP address"), serverIPTextField);
        addRow(1, new JLabel("User name"), userNameTextField);
        messageLabel.setForeground(Color.red);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        // Spans both columns so a long message is not squeezed into the label column.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(4, 10, 4, 10);
        mainPanel.add(messageLabel, gridBagConstraints);
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(ReturnValue.RET_CANCEL);
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        pack();
    }

    // Variables declaration
    private JPanel mainPanel;
    private JLabel messageLabel;
    private JButton okButton;
    private JTextField serverIPTextField;
    private JTextField userNameTextField;
    // End of variables declaration
}
