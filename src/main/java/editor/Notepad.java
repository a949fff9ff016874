/*
 * A Swing panel for editing the dialogs held in a MapData. A tree on the left shows each dialog
 * with its texts as children, a text pane in the centre edits one text, and buttons add, delete or
 * save dialogs and texts. The selected dialog and text index live in currentDialog and
 * currentText, which clicks on the tree set. Each button changes both the Dialog and its tree
 * node, so a text's child index matches its index in the dialog's text list; the model's root is
 * then set again to refresh the tree. setMapData must be called before adding dialogs or loading
 * them with getDialogData.
 */
package editor;

import game.core.MapData;
import game.core.mechanics.dialog.Dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class Notepad extends JPanel {
    private MapData mapData;

    public MapData getMapData() {
        return mapData;
    }

    public void setMapData(MapData mapData) {
        this.mapData = mapData;
    }
    /**
     * The selected dialog, or null when the root is selected or nothing has been picked yet.
     */
    private Dialog currentDialog = null;
    /**
     * Index of the selected text within currentDialog, or -1 when no text is selected.
     */
    private int currentText = -1;
    DefaultMutableTreeNode root;
    private JTree dialogTree;
    int currentDialogID = 0;
    /**
     * Finds the root child whose user object equals the dialog with a linear scan; returns null if
     * the dialog has no node.
     */
    private DefaultMutableTreeNode getNode(Dialog d){
        for (int i = 0;i<root.getChildCount();i++){
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
            if (d.equals(node.getUserObject()))
                return node;
        }
        return null;
    }
    public Notepad() {
        setLayout(new BorderLayout(0, 0));

        JPanel panel = new JPanel();
        add(panel, BorderLayout.NORTH);

        root = new DefaultMutableTreeNode("Dialogs");
        dialogTree = new JTree(root);
        dialogTree.setEditable(true);

        JScrollPane sPane = new JScrollPane(dialogTree);
        sPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Fixes the tree column at 250 pixels wide; BorderLayout stretches the height.
        sPane.setPreferredSize(new Dimension(250, 1));

        add(sPane, BorderLayout.WEST);

        final JTextPane textPane = new JTextPane();

        add(textPane, BorderLayout.CENTER);

        JButton btnAddText = new JButton("Add Text");
        btnAddText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (currentDialog == null)
                    return;
                // Appends the pane text both to the dialog and as a new last child node, which
                // keeps list and node indices aligned.
                currentDialog.addDialogText(textPane.getText());
                getNode(currentDialog).add(new DefaultMutableTreeNode(textPane.getText()));
                ((DefaultTreeModel)dialogTree.getModel()).setRoot(root);
            }
        });
        panel.add(btnAddText);

        JButton btnAddDialog = new JButton("Add Dialog");
        btnAddDialog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The new dialog becomes the current one, so Add Text right afterwards puts text
                // into it.
                currentDialog = new Dialog(-1);
                mapData.getDialogs().put(currentDialog.getId(), currentDialog);
                root.add(new DefaultMutableTreeNode(currentDialog));
                ((DefaultTreeModel)dialogTree.getModel()).setRoot(root);
            }
        });
        panel.add(btnAddDialog);

        JSeparator separator = new JSeparator();
        separator.setToolTipText("");
        panel.add(separator);

        JButton btnDeleteText = new JButton("Delete Text");
        btnDeleteText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // -1 means no text is selected; the tree click handler sets a text index only
                // together with its dialog.
                if (currentText == -1)
                    return;
                // Removing the same index from both the list and the node keeps them aligned;
                // later texts shift down by one in both.
                currentDialog.getText().remove(currentText);
                getNode(currentDialog).remove(currentText);
                currentText = -1;
                ((DefaultTreeModel)dialogTree.getModel()).setRoot(root);
            }
        });
        panel.add(btnDeleteText);

        JButton btnDeleteDialog = new JButton("Delete Dialog");
        btnDeleteDialog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (currentDialog == null)
                    return;
                // dialogs are stored under their id
                mapData.getDialogs().remove(currentDialog.getId());
                // The node is found before currentDialog is cleared below, since the lookup needs
                // the dialog.
                root.remove(getNode(currentDialog));
                currentDialog = null;
                currentText = -1;
                ((DefaultTreeModel)dialogTree.getModel()).setRoot(root);
            }
        });
        panel.add(btnDeleteDialog);

        JSeparator separator_1 = new JSeparator();
        panel.add(separator_1);

        JButton btnSaveChanges = new JButton("Save Changes");
        panel.add(btnSaveChanges);
        btnSaveChanges.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (currentText == -1 || currentDialog == null)
                    return;
                // Replaces the text in place by removing it and reinserting at the same index, so
                // its order is kept; editing text 1 of three leaves it at index 1.
                currentDialog.getText().remove(currentText);
                currentDialog.getText().add(currentText, textPane.getText());
                // Only the node's label changes, because its position already matches the list.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) getNode(currentDialog).getChildAt(currentText);
                node.setUserObject(textPane.getText());
                ((DefaultTreeModel)dialogTree.getModel()).setRoot(root);
            }
        });
        JLabel labelText = new JLabel("");
        add(labelText, BorderLayout.SOUTH);
        dialogTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (dialogTree.getSelectionPath() == null)
                    return;
                DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) dialogTree.getSelectionPath().getLastPathComponent();
                // Clicking the root clears both selections and the text pane.
                if (currentNode == root) {
                    textPane.setText("");
                    currentDialog = null;
                    currentText = -1;
                }
                else if (currentNode.getUserObject() instanceof Dialog) {
                    currentDialog = (Dialog) currentNode.getUserObject();
                    textPane.setText("");
                    currentText = -1;
                } else if (currentNode.getUserObject() instanceof String) {
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) currentNode.getParent();
                    currentDialog = (Dialog) parent.getUserObject();
                    textPane.setText((String) currentNode.getUserObject());
                    currentText = parent.getIndex(currentNode);
                }
            }
        });

        setVisible(true);
    }
    /**
     * Rebuilds the tree from mapData: all dialog nodes are discarded and recreated in the order
     * values() returns them, each with one child per text. The selection is cleared because the
     * old indices no longer refer to these nodes.
     */
    public void getDialogData(){
        root.removeAllChildren();
        for(Dialog d : mapData.getDialogs().values()){
            DefaultMutableTreeNode diaNode = new DefaultMutableTreeNode(d);
            for (String text : d.getText())
                diaNode.add(new DefaultMutableTreeNode(text));
            root.add(diaNode);
        }
        currentDialog = null;
        currentText = -1;
        ((DefaultTreeModel)dialogTree.getModel()).setRoot(root);
    }

}
