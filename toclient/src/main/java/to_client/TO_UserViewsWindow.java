/*
 * Lets the logged-in user pick, from all stored users, those whose views may be shown. The
 * constructor loads the users before building one checkbox per user in the same order, so
 * getSelectedUsers can pair boxes and users by index. Boxes start checked for users already in the
 * logged-in user's list. After the modal dialog closes, the caller reads getReturnStatus and then
 * getSelectedUsers.
 */
package to_client;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog choosing the users whose views the logged-in user may show; the logged-in user
 * is always among them.
 */
public class TO_UserViewsWindow extends JDialog
{
    public enum ReturnStatus { OK, CANCEL }

    private ReturnStatus returnStatus = ReturnStatus.CANCEL;
    private Vector<TO_User> users;
    private Vector<JCheckBox> userCheckBoxes = new Vector<JCheckBox>();

    public TO_UserViewsWindow(Frame _parent) throws Exception
    {
        super(_parent, true);
        // Loaded before initComponents, which builds the checkboxes from this list. getUsersDB
        // puts the logged-in user object itself in place of its own name, and the identity test
        // that disables a box depends on that.
        users = TO_User.getUsersDB();
        initComponents();
        setTitle("Activate external views");
        setLocationRelativeTo(_parent);
    }

    public ReturnStatus getReturnStatus()
    {
        return returnStatus;
    }

    public Collection<TO_User> getSelectedUsers()
    {
        Vector<TO_User> selectedUsers = new Vector<TO_User>();
        // Relies on userCheckBoxes holding one box per user at the same index. The logged-in
        // user's disabled box is checked, so that user is always part of the result.
        for (int i = 0; i < users.size(); i++)
            if (userCheckBoxes.get(i).isSelected())
                selectedUsers.add(users.get(i));
        return selectedUsers;
    }

    private void doClose(ReturnStatus _returnStatus)
    {
        returnStatus = _returnStatus;
        setVisible(false);
        dispose();
    }

    private void initComponents()
    {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                doClose(ReturnStatus.CANCEL);
            }
        });

        JPanel usersPanel = new JPanel();
        usersPanel.setLayout(new BoxLayout(usersPanel, BoxLayout.PAGE_AXIS));
        usersPanel.setBorder(BorderFactory.createTitledBorder("Show views of"));
        // A user must be logged in. Matching below is by name, because the entries of
        // getShowViewsFromUsers can be different objects from those in users.
        TO_User userLoggedIn = TO_User.getUserLoggedIn();
        for (TO_User user : users) {
            JCheckBox userCheckBox = new JCheckBox(user.getName());
            userCheckBox.setSelected(TO_User.getUserByName(userLoggedIn.getShowViewsFromUsers(), user.getName()) != null);
            // Compared by identity: only the entry that is the logged-in user object is locked,
            // which keeps that user selected.
            userCheckBox.setEnabled(user != userLoggedIn);
            userCheckBoxes.add(userCheckBox);
            usersPanel.add(userCheckBox);
        }
        getContentPane().add(new JScrollPane(usersPanel), java.awt.BorderLayout.CENTER);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // OK takes the boxes as they stand; nothing is stored here, and the caller applies
                // the selection.
                doClose(ReturnStatus.OK);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(ReturnStatus.CANCEL);
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        pack();
    }
}
