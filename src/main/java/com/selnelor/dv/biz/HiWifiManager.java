/*
 * Gives the app one place to drive the phone's Wi-Fi and remember camera passwords. Each Wi-Fi
 * call catches its exceptions and reports failure as false, an empty list or null, so callers need
 * no try blocks. SSIDs are compared and stored without quotes. The preferences use the bare SSID
 * as the key for the password, and KEY_LAST holds the bare SSID of the camera saved last;
 * saveDeviceInfo and removeDeviceInfo keep the two in step.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps WifiManager (scan, join and forget networks) and keeps the known cameras' SSID and
 * password in the preferences "hi_wifi_devices".
 */
public class HiWifiManager {
    private static final String TAG = "HiWifiManager";
    private static final String PREFS = "hi_wifi_devices";
    private static final String KEY_LAST = "#last";

    private final Context mContext;
    private final WifiManager mWifiManager;
    private final boolean mScan;

    public HiWifiManager(Context context) {
        this(context, false);
    }

    /** scan: whether this manager is used for the periodic scans of the home screen. */
    public HiWifiManager(Context context, boolean scan) {
        // The application context is kept when there is one, so a manager held past an activity
        // does not keep that activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mScan = scan;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isWifiEnabled() {
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    public boolean startScan() {
        try {
            // Returns false when there is no WifiManager, Wi-Fi is off, or the system refuses or
            // fails the scan.
            return mWifiManager != null && mWifiManager.isWifiEnabled() && mWifiManager.startScan();
        } catch (Exception e) {
            Log.w(TAG, "startScan: " + e);
            return false;
        }
    }

    public List<ScanResult> getScanResults() {
        try {
            List<ScanResult> list = mWifiManager.getScanResults();
            // Callers always get a list, which is empty on null or failure.
            return list != null ? list : new ArrayList<ScanResult>();
        } catch (Exception e) {
            return new ArrayList<ScanResult>();
        }
    }

    public boolean disconnectWifi() {
        try {
            return mWifiManager.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "disconnectWifi: " + e);
            return false;
        }
    }

    /** Joins the network; both arguments are quoted ("\"ssid\""). */
    public boolean connectNetwork(String quotedSsid, String quotedKey) {
        try {
            // A network the phone already knows under this SSID is reused with its stored
            // settings, and quotedKey is then not applied.
            WifiConfiguration config = findConfigured(Utility.removeDoubleQuote(quotedSsid));
            int netId;
            if (config != null) {
                netId = config.networkId;
            } else {
                config = new WifiConfiguration();
                // doubleQuote leaves a quoted value as it is, so passing cam or "cam" both store
                // "cam".
                config.SSID = Utility.doubleQuote(quotedSsid);
                // A key that is null or empty after unquoting makes an open network; any other key
                // makes a WPA-PSK network with the quoted key as passphrase.
                if (quotedKey == null || Utility.removeDoubleQuote(quotedKey).length() == 0) {
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                } else {
                    config.preSharedKey = Utility.doubleQuote(quotedKey);
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                }
                netId = mWifiManager.addNetwork(config);
            }
            // addNetwork returns -1 when the system rejects the configuration.
            if (netId < 0)
                return false;
            // enableNetwork with true disables the other saved networks, so the phone moves to
            // this one; the result is true only when both enabling and reconnecting succeed.
            return mWifiManager.enableNetwork(netId, true) && mWifiManager.reconnect();
        } catch (Exception e) {
            Log.w(TAG, "connectNetwork: " + e);
            return false;
        }
    }

    private WifiConfiguration findConfigured(String ssid) {
        try {
            List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
            if (list == null)
                return null;
            for (WifiConfiguration c : list) {
                // Both sides are unquoted before comparing, and the first match wins.
                if (c.SSID != null && Utility.removeDoubleQuote(c.SSID).equals(ssid))
                    return c;
            }
        } catch (Exception e) {
            Log.w(TAG, "getConfiguredNetworks: " + e);
        }
        return null;
    }

    /** Forgets the phone's saved network of this SSID. */
    public void clearConfigure(String ssid) {
        if (ssid == null)
            return;
        WifiConfiguration c = findConfigured(Utility.removeDoubleQuote(ssid));
        if (c != null) {
            try {
                // Only the first saved network with this SSID is removed.
                mWifiManager.removeNetwork(c.networkId);
                mWifiManager.saveConfiguration();
            } catch (Exception e) {
                Log.w(TAG, "clearConfigure: " + e);
            }
        }
    }

    public WifiInfo getConnectWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /** SSID of the current network without quotes, "" when none. */
    public String getConnectWifiName() {
        WifiInfo info = getConnectWifiInfo();
        if (info == null || info.getSSID() == null)
            return "";
        // A value without quotes, such as WifiManager.UNKNOWN_SSID, is returned unchanged.
        return Utility.removeDoubleQuote(info.getSSID());
    }

    public void saveDeviceInfo(String ssid, String key) {
        if (ssid == null)
            return;
        ssid = Utility.removeDoubleQuote(ssid);
        // The password is stored under the bare SSID, and the same SSID becomes the last joined
        // camera.
        prefs().edit().putString(ssid, key).putString(KEY_LAST, ssid).apply();
    }

    /** The stored password of a camera network, null when none is stored. */
    public String getDevicePassword(String ssid) {
        if (ssid == null)
            return null;
        return prefs().getString(Utility.removeDoubleQuote(ssid), null);
    }

    /** SSID of the camera joined last, null when none. */
    public String getLastConnectDeviceInfo() {
        return prefs().getString(KEY_LAST, null);
    }

    public void removeDeviceInfo(String ssid) {
        if (ssid == null)
            return;
        ssid = Utility.removeDoubleQuote(ssid);
        SharedPreferences.Editor e = prefs().edit().remove(ssid);
        // KEY_LAST is dropped only when it names this SSID, so forgetting another camera keeps the
        // last one; both removals go out in one apply.
        if (ssid.equals(prefs().getString(KEY_LAST, null)))
            e.remove(KEY_LAST);
        e.apply();
    }
}
