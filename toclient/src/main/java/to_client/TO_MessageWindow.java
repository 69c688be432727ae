/*
 * A dialog that shows one replaceable panel above a right-aligned Close button. Both the button
 * and the window's close control dispose it. setPanel swaps the centre panel for another.
 */
package to_client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog showing a panel above a Close button.
 */
public class TO_MessageWindow extends JDialog
{
    private JPanel messagePanel = new JPanel();

    public TO_MessageWindow(Frame _parent, boolean _modal)
    {
        super(_parent, _modal);
        initComponents();
        // Runs after initComponents so that the size set by pack is known when the dialog is
        // centred on the parent.
        setLocationRelativeTo(_parent);
    }

    public void setPanel(JPanel _panel)
    {
        // Removing the old panel first keeps a single component in the centre slot. The dialog is
        // not packed again here, so it keeps the size it had for the previous panel until pack is
        // called.
        getContentPane().remove(messagePanel);
        messagePanel = _panel;
        getContentPane().add(messagePanel, BorderLayout.CENTER);
    }

    private void initComponents()
    {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(messagePanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }
}
