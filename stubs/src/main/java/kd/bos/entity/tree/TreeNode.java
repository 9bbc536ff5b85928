// Plain stand-in of the platform's tree node (JSON round trip through its bean properties).
package kd.bos.entity.tree;

import java.util.List;

public class TreeNode {

    private String id;
    private String parentid;
    private String text;
    private boolean isOpened;
    private Object data;
    private List<TreeNode> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** null when no children were set */
    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public TreeNode getTreeNode(String id) {
        return getTreeNode(id, Integer.MAX_VALUE);
    }

    /** this node or a descendant at most depth levels down with that id; null when none */
    public TreeNode getTreeNode(String id, int depth) {
        if (id != null && id.equals(this.id)) {
            return this;
        }
        if (children != null && depth > 0) {
            for (TreeNode c : children) {
                TreeNode r = c.getTreeNode(id, depth - 1);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
