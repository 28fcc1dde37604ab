package com.selnelor.dv.ui._interface;

/**
 * Told when a firmware image has been sent to the camera (FirmwareClientThread).
 */
public interface SendFirmwareListener {
    void sendToCamera(boolean isSuccess);
}
