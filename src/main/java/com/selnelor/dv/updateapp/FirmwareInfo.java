package com.selnelor.dv.updateapp;

import com.selnelor.dv.biz.DV;

/**
 * The camera's firmware details, taken from its device attributes (getdeviceattr.cgi).
 */
public class FirmwareInfo {

    public String chip;
    public String sensor;
    public String OS;
    public String hardwareFeature;
    public String firmwareVersion;
    public String buildDate;

    /**
     * Null when the attributes have not been read from a camera yet.
     */
    public static FirmwareInfo getInstanceFromDeviceAttr(DV.DeviceAttr deviceAttr) {
        if (deviceAttr == null || deviceAttr.softVersion == null) {
            return null;
        }
        FirmwareInfo info = new FirmwareInfo();
        info.chip = deviceAttr.chip;
        info.sensor = deviceAttr.sensor;
        info.OS = deviceAttr.os;
        info.hardwareFeature = deviceAttr.hardwareFeature;
        info.firmwareVersion = deviceAttr.softVersion;
        info.buildDate = deviceAttr.buildDate;
        return info;
    }
}
