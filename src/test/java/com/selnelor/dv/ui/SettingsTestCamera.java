package com.selnelor.dv.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.standin.CameraStandIn;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the settings tests (not a test): starts the camera stand-in on its own
 * loopback address, points the app at it as the connection code does, and waits for the app's
 * worker threads while running the main looper.
 */
public class SettingsTestCamera {

    public static CameraStandIn start(String ip, boolean newApp) throws Exception {
        File sd = Files.createTempDirectory("settings-sd").toFile();
        CameraStandIn cam = CameraStandIn.start(ip, sd, newApp);
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        G.dv.setIP(ip);
        CameraParmeras.baseIp = ip;
        CameraParmeras.BaseUrl = "http://" + ip + "/cgi-bin/hi3510/";
        CameraParmeras.IsNewAPP = newApp;
        DV.IsConnectCamera = true;
        return cam;
    }

    /** Runs the main looper (and its clock) until cond holds, failing after 10 s. */
    public static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(cond.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The settings row (of a PreferRecyAdapter / PreferDvRecyAdapter list) showing this name. */
    public static ViewGroup row(ViewGroup list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (name.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The value view of a row. */
    public static View value(ViewGroup row) {
        return ((ViewGroup) row.getChildAt(1)).getChildAt(0);
    }
}
