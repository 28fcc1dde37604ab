package com.selnelor.dv.ui.model;

/**
 * Generic EventBus event. MESSAGE_TYPE says what happened (0 redraw the live screen, 1 setting
 * changed / close, 2 connect, 3 mode setting changed, 4 device setting changed); position and
 * selectValue carry the changed row and its value. The fields are public because the Kotlin code
 * reads them directly.
 */
public class MessageEventModel {
    public int MESSAGE_TYPE;
    public int MESSAGE_EVENT;
    private int position;
    private String selectValue;

    public MessageEventModel() {
    }

    public MessageEventModel(int type) {
        MESSAGE_TYPE = type;
    }

    public int getMESSAGE_TYPE() {
        return MESSAGE_TYPE;
    }

    public void setMESSAGE_TYPE(int type) {
        MESSAGE_TYPE = type;
    }

    public int getMESSAGE_EVENT() {
        return MESSAGE_EVENT;
    }

    public void setMESSAGE_EVENT(int event) {
        MESSAGE_EVENT = event;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }
}
