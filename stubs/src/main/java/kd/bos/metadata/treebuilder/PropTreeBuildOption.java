// Plain stand-in of the platform's field-tree build option.
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {

    private String currentEntity;

    public String getCurrentEntity() {
        return currentEntity;
    }

    public void setCurrentEntity(String currentEntity) {
        this.currentEntity = currentEntity;
    }
}
