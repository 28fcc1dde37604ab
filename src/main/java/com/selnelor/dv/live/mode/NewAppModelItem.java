package com.selnelor.dv.live.mode;

/**
 * One row of the new-app work-mode list. modelName is the shown (translatable) name, cameraModeName the
 * camera's own mode name that is sent back, group "Video" or "Photo".
 */
public class NewAppModelItem {
    private String modelName;
    private int iconRes;
    private boolean selected;
    private String cameraModeName;
    private String group;

    public NewAppModelItem(String modelName, int iconRes, boolean selected, String cameraModeName, String group) {
        this.modelName = modelName;
        this.iconRes = iconRes;
        this.selected = selected;
        this.cameraModeName = cameraModeName;
        this.group = group;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCameraModeName() {
        return cameraModeName;
    }

    public String getGroup() {
        return group;
    }
}
