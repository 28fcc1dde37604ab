/*
 * Mutable holder for one settings row: the command string, label, values and click flag, plus a
 * reference to the row's View.
 */
package com.selnelor.dv.ui.model;

import android.view.View;

/**
 * One row of the settings lists.
 * type: 0 = switch row, 1 = action row (Wi-Fi, Time Set, ...), 2 = row with a list of values,
 * 3 = text row that only shows its value.
 */
public class SettingItemModel {
    private int type;
    private String CMDStr;
    private String itemName;
    private String currentValue;
    /**
     * The four-argument constructor starts this equal to currentValue, so the two differ only
     * after a setter changes one of them; the no-argument constructor leaves both null.
     */
    private String outValue;
    /**
     * A strong reference to a View; the model keeps that View, and through it its Context,
     * reachable for as long as the model lives.
     */
    private View view;
    /**
     * True by default, for rows built by either constructor.
     */
    private boolean enableClick = true;

    public SettingItemModel() {
    }

    public SettingItemModel(int type, String CMDStr, String itemName, String currentValue) {
        this.type = type;
        this.CMDStr = CMDStr;
        this.itemName = itemName;
        this.currentValue = currentValue;
        this.outValue = currentValue;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCMDStr() {
        return CMDStr;
    }

    public void setCMDStr(String CMDStr) {
        this.CMDStr = CMDStr;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public String getOutValue() {
        return outValue;
    }

    public void setOutValue(String outValue) {
        this.outValue = outValue;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isEnableClick() {
        return enableClick;
    }

    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
    }
}
