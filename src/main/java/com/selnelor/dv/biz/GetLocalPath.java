package com.selnelor.dv.biz;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Name (SSID) of the camera's Wi-Fi network the phone is on; it keys the thumbnail cache.
 */
public class GetLocalPath {

    private final Context mContext;
    private String mStrSSID;

    public GetLocalPath(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The current SSID without quotes, or "" when it cannot be read. */
    public String getStrSSID() {
        if (mStrSSID == null || mStrSSID.length() == 0) {
            mStrSSID = readSSID();
        }
        return mStrSSID;
    }

    /** Forgets the SSID (the network went away); the next getStrSSID reads it again. */
    public void setClearSSID() {
        mStrSSID = null;
    }

    private String readSSID() {
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) return "";
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } catch (Exception e) {
            return "";
        }
    }
}
