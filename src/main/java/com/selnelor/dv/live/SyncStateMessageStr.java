/*
 * Holds a mode name and pasttime, state and event integers as public fields.
 */
package com.selnelor.dv.live;

public class SyncStateMessageStr {
    public String mode;
    public int pasttime;
    public int state;
    public int event;
}
