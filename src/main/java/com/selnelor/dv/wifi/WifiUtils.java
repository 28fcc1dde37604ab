package com.selnelor.dv.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.localimage.utils.SJCamTools;

/**
 * Wi-Fi state helpers. The camera's address is SJCamTools.getWifiRemoteIp (the Wi-Fi's DHCP
 * server, else its gateway); getWifiRemoteIp here is the same thing and only hands over to it.
 */
public class WifiUtils {

    public static String getWifiRemoteIp(Context context) {
        return SJCamTools.getWifiRemoteIp(context);
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = wifiManager(context);
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * True when the phone is on a Wi-Fi network: the connectivity service reports a connected
     * Wi-Fi, or the Wi-Fi has DHCP info (a server or gateway address).
     */
    public static boolean isWifiConnected(Context context) {
        if (!isWifiEnabled(context))
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected())
                return true;
        }
        WifiManager wm = wifiManager(context);
        android.net.DhcpInfo dhcp = wm.getDhcpInfo();
        return dhcp != null && (dhcp.serverAddress != 0 || dhcp.gateway != 0);
    }

    /** SSID of the current Wi-Fi without quotes, or "" when unknown. */
    public static String getConnectedSsid(Context context) {
        WifiManager wm = wifiManager(context);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null)
            return "";
        return Utility.removeDoubleQuote(info.getSSID());
    }
}
