// Plain stand-in of the platform's tree control.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private TreeNode root;
    private TreeNode focus;

    public void addTreeNodeClickListener(TreeNodeClickListener l) {
        listeners.add(l);
    }

    public void addNode(TreeNode node) {
        root = node;
    }

    public void focusNode(TreeNode node) {
        focus = node;
    }

    public TreeNode getRoot() {
        return root;
    }

    public TreeNode getFocusNode() {
        return focus;
    }

    // a user's click: the highlight moves, then the listeners hear of it
    public void click(String nodeId) {
        if (root != null) {
            focus = root.getTreeNode(nodeId);
        }
        TreeNodeEvent e = new TreeNodeEvent(this, nodeId);
        listeners.forEach(l -> l.treeNodeClick(e));
    }
}
