// Plain stand-in of the platform's field-tree builder: a TreeNode per property of an entity (entries nested).
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

import java.util.ArrayList;

public final class FormTreeBuilder {

    private FormTreeBuilder() {
    }

    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = node("", option.getCurrentEntity() != null ? option.getCurrentEntity() : type.getName());
        root.setIsOpened(true);
        fill(root, type, "");
        return root;
    }

    private static void fill(TreeNode parent, DynamicObjectType type, String prefix) {
        parent.setChildren(new ArrayList<>());
        for (IDataEntityProperty p : type.getProperties()) {
            if ("id".equals(p.getName())) {
                continue;
            }
            TreeNode n = node(parent.getId(), prefix + p.getName());
            n.setText(p.getName());
            parent.getChildren().add(n);
            DynamicProperty dp = (DynamicProperty) p;
            if ("entry".equals(dp.getKind())) {
                fill(n, dp.getItemType(), prefix + p.getName() + ".");
            }
        }
    }

    private static TreeNode node(String parentId, String id) {
        TreeNode n = new TreeNode();
        n.setParentid(parentId);
        n.setId(id);
        n.setText(id);
        return n;
    }
}
