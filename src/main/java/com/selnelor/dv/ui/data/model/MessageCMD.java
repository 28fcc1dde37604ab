package com.selnelor.dv.ui.data.model;

/**
 * Fields of one request frame for the camera's port-8080 service (see RegisterDeviceToServer):
 * command, length, path or file name, and the MD5 of a firmware file.
 */
public class MessageCMD {
    public int CMD;
    public int DATA_LENTH;
    public String DATA;
    public String MD5;

    public MessageCMD() {
    }
}
