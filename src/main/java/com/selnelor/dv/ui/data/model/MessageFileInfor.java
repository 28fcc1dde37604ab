package com.selnelor.dv.ui.data.model;

/**
 * Header of the camera's reply to a file request: command, file length (unsigned 32 bit, so a
 * long) and file name.
 */
public class MessageFileInfor {
    public int CMD;
    public long DATA_LENTH;
    public String DATA;

    public MessageFileInfor() {
    }

    public int getCMD() {
        return CMD;
    }

    public void setCMD(int CMD) {
        this.CMD = CMD;
    }

    public long getDATA_LENTH() {
        return DATA_LENTH;
    }

    public void setDATA_LENTH(long DATA_LENTH) {
        this.DATA_LENTH = DATA_LENTH;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }
}
