package com.selnelor.dv.ui.data;

import android.content.Context;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.updateapp.UpgradeManager;

/**
 * Compares the connected camera's firmware version (CameraParmeras.VersionNo) with the newest
 * firmware image shipped in the assets for it. Reads only what the camera probe already stored, so
 * it may run on the UI thread.
 */
public class UpdateVersionUtils {

    private static UpdateVersionUtils instance;
    private Context mContext;

    public static synchronized UpdateVersionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateVersionUtils();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /**
     * The asset path of the newest image shipped for the connected camera, or null.
     */
    public String getNewFirmware() {
        String name = G.dv.deviceAttr != null ? G.dv.deviceAttr.model : null;
        if (name == null && DV.cameraInfors != null) {
            name = DV.cameraInfors.getName();
        }
        String[] matched = UpgradeManager.getMatchedFirmware(mContext, name);
        return matched.length > 0 ? matched[0] : null;
    }

    /**
     * True when a shipped image for this camera is newer than the camera's firmware.
     */
    public boolean IsNeedUpdateNewVersion() {
        String firmware = getNewFirmware();
        if (firmware == null || CameraParmeras.VersionNo == null || CameraParmeras.VersionNo.length() == 0) {
            return false;
        }
        return UpgradeManager.compareVersion(UpgradeManager.getFirmwareVersion(firmware), CameraParmeras.VersionNo) > 0;
    }
}
