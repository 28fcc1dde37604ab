package com.selnelor.dv.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the connection tests (not a test): puts the simulated phone on a Wi-Fi whose
 * DHCP server is the given loopback address, as the camera's access point would, and waits for
 * the app's worker threads while running the main looper.
 */
public class ConnectionTestSupport {

    /** Clears the connection state that earlier tests of the same sandbox may have left. */
    public static void reset() {
        DV.IsConnectCamera = false;
        DV.cameraInfors = null;
        CameraParmeras.IsNewAPP = false;
        CameraParmeras.VersionNo = "";
        CameraParmeras.CURRENT_APP_TYPE = CameraParmeras.APP_CADDX;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The phone joins a Wi-Fi whose DHCP server (the camera's address) is ip. */
    public static void joinWifi(String ip) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        String[] p = ip.split("\\.");
        int addr = Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16
                | Integer.parseInt(p[3]) << 24;
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = addr;
        dhcp.gateway = addr;
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(ni);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
    }

    /** The system's connectivity broadcast for the Wi-Fi, connected or not. */
    public static void sendConnectivity(boolean connected) {
        NetworkInfo ni = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        i.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
    }

    /** Runs the main looper (and its clock) until cond holds, failing after 15 s. */
    public static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(cond.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
