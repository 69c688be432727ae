/*
 * Modal dialog that edits a view name and a column count. The caller shows it, and once it closes
 * reads getExecutedAction. OK reports the action passed to the constructor, while Cancel or
 * closing the window reports CANCEL. getViewName and getNumberOfColumns then give the entered
 * values.
 */
package to_client;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog for the name and number of columns of a view being created or edited.
 */
public class TO_ViewManagementWindow extends JDialog
{
    public enum Action { CREATE_VIEW, EDIT_VIEW, CANCEL }

    private Action action;
    /**
     * Starts as CANCEL, so every way of closing other than OK reports cancel.
     */
    private Action executedAction = Action.CANCEL;

    public TO_ViewManagementWindow(Frame _parent, Action _action, String _viewName, int _numberOfColumns)
    {
        super(_parent, true);
        action = _action;
        // Must come before the setText and setValue calls below, which use the fields it creates.
        initComponents();
        setTitle(_action == Action.EDIT_VIEW ? "Edit view" : "Create view");
        viewNameTextField.setText(_viewName);
        numberOfColumnsSpinner.setValue(_numberOfColumns);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);
        setLocationRelativeTo(_parent);
    }

    /**
     * The action given on OK, CANCEL otherwise.
     */
    public Action getExecutedAction()
    {
        return executedAction;
    }

    /**
     * Null when the name is empty.
     */
    public String getViewName()
    {
        String viewName = viewNameTextField.getText().trim();
        // Surrounding spaces are dropped, so both "  " and "" give null.
        return viewName.length() > 0 ? viewName : null;
    }

    public int getNumberOfColumns()
    {
        // The model was built from int values, so the value is an Integer.
        return (Integer) numberOfColumnsSpinner.getValue();
    }

    private void doClose(Action _executedAction)
    {
        executedAction = _executedAction;
        // Hiding the modal dialog returns control to the caller that showed it; the text field and
        // spinner can still be read after dispose.
        setVisible(false);
        dispose();
    }

    private void initComponents()
    {
        viewNameTextField = new JTextField(20);
        // Starts at 1 and allows 1 to 10 in steps of 1.
        numberOfColumnsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
        okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                doClose(Action.CANCEL);
            }
        });

        // Two rows, each a label beside its field, with 6 pixels between cells.
        JPanel mainPanel = new JPanel(new GridLayout(2, 2, 6, 6));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.add(new JLabel("View name"));
        mainPanel.add(viewNameTextField);
        mainPanel.add(new JLabel("Number of columns"));
        mainPanel.add(numberOfColumnsSpinner);
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        // OK closes with the action given to the constructor, CREATE_VIEW or EDIT_VIEW.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(action);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(Action.CANCEL);
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        pack();
    }

    // Variables declaration
    private JSpinner numberOfColumnsSpinner;
    private JButton okButton;
    private JTextField viewNameTextField;
    // End of variables declaration
}
