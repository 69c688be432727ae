/*
 * Shows a caller-supplied tree model in a JTree and turns the selected chain of nodes into a path
 * string separated by slashes. The model is set at construction and can be redrawn later with
 * updateModel, or the caller can reach the tree directly through getJTree. OK, Cancel and the
 * window close box only record a return code and hide the dialog. The caller then checks
 * getReturnStatus and, after OK, calls getPath.
 */
package to_server;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TO_PathSelectorUI extends JDialog {
    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;
    
    /** Creates new form TO_PathSelectorUI */
    public TO_PathSelectorUI(Frame parent, boolean modal, DefaultTreeModel _model) {
        super(parent, modal);
        initComponents();
        // setSize runs after initComponents and so overrides the size that pack chose there. The
        // model is set last, replacing the sample model that a plain JTree starts with.
        this.setSize(400, 500);
        pathTree.setModel(_model);
    }
    
    public JTree getJTree(){
        return pathTree;
    }
    
    /** Return selected path. */
    public String getPath() throws Exception{
        // Each node's toString is appended, followed by "/" unless the node is itself "/". So a
        // selection "/" → "usr" → "lib" gives "/usr/lib/", with a trailing slash, and a root named
        // "data" gives "data/usr/lib/".
        StringBuffer path = new StringBuffer();
        TreePath treePath = pathTree.getSelectionPath();
        // With no selection, the method throws instead of returning an empty path. Callers must
        // handle this, including when OK was pressed with nothing selected.
        if(treePath == null)
            throw new Exception("Path not selected.");
        
        for(int i=0; i<pathTree.getSelectionPath().getPathCount(); i++){
            TreeNode node = (TreeNode)treePath.getPathComponent(i);
            path.append(node);
            if(node.toString().compareTo("/") != 0)
                path.append("/");
        }
        return path.toString();
    }
    
    /** Update model. */
    public void updateModel(DefaultMutableTreeNode _top){
        // Update model.
        ((DefaultTreeModel)pathTree.getModel()).reload(_top);
    }
    
    /** @return the return status of this dialog */
    public int getReturnStatus() {
        // Stays RET_CANCEL unless OK set it, so closing from the title bar reports cancel.
        return returnStatus;
    }
    
    /**
     * The tree's scroll pane has weights of 1.0, so it takes all the spare space in the first grid
     * cell. The button row sits below it and is aligned right by its EAST anchor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        pathTreeScrollPane = new JScrollPane();
        pathTree = new JTree();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        getContentPane().setLayout(new GridBagLayout());
        
        pathTreeScrollPane.setViewportView(pathTree);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(pathTreeScrollPane, gridBagConstraints);
        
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
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        getContentPane().add(buttonPanel, gridBagConstraints);
        
        pack();
    }//GEN-END:initComponents
    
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
        // OK is not checked here. A missing selection only shows up when getPath throws.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton okButton;
    private JTree pathTree;
    private JScrollPane pathTreeScrollPane;
    // End of variables declaration//GEN-END:variables
    
    private int returnStatus = RET_CANCEL;
}
