package com.selnelor.dv.live;

/**
 * Plain holder with public fields and no behaviour or validation. The old-app twin of
 * SyncStateMessageStr: the mode is the camera's integer work mode.
 */
public class SyncStateMessage {
    public int mode;
    public int pasttime;
    public int state;
    public int event;
}
