package com.selnelor.dv.ui;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.fragment.FragmentConnectedCamera;
import com.selnelor.standin.CameraStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static com.selnelor.dv.ui.ConnectionTestSupport.joinWifi;
import static com.selnelor.dv.ui.ConnectionTestSupport.sendConnectivity;
import static com.selnelor.dv.ui.ConnectionTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera detection on the home screen (issue 3 jobs 1 and 2) against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionHomeDetectionTest {
    private static final String IP = "127.0.0.61";
    private CameraStandIn cam;
    /**
     * The counter is atomic because EventBus may deliver the event on whichever thread posts it,
     * while the test thread reads it.
     */
    private final AtomicInteger lostEvents = new AtomicInteger();

    @Subscribe
    public void onLost(DvDisconnectionEvent e) {
        lostEvents.incrementAndGet();
    }

    @Before
    public void setUp() {
        ConnectionTestSupport.reset();
        joinWifi(IP);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (cam != null)
            cam.stop();
    }

    private String connectState(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.connect_state)).getText().toString();
    }

    @Test
    public void oldCameraIsDetectedItsLanguageFileSavedAndItsLossClearsTheState() throws Exception {
        cam = CameraStandIn.start(IP, Files.createTempDirectory("sd").toFile(), false);
        final File lang = new File("/storage/emulated/0/DCIM/ActionCam/" + cam.softversion + ".txt");
        lang.delete();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        sendConnectivity(true);
        waitUntil("camera connected", () -> DV.IsConnectCamera
                && home.getString(R.string.connected_camera_1).equals(connectState(home)));
        assertEquals(cam.softversion, CameraParmeras.VersionNo);
        assertFalse(CameraParmeras.IsNewAPP);
        assertEquals("http://" + IP + "/cgi-bin/hi3510/", CameraParmeras.BaseUrl);
        // Waiting for the closing tag keeps the test from reading a file that is still being
        // written.
        waitUntil("language file", () -> lang.exists()
                && new String(Files.readAllBytes(lang.toPath()), StandardCharsets.UTF_8).endsWith("</language>"));
        assertTrue(new String(Files.readAllBytes(lang.toPath()), StandardCharsets.UTF_8).startsWith("<?xml"));

        // The camera goes away: the next probe finds nothing.
        cam.stop();
        cam = null;
        sendConnectivity(true);
        // lostEvents > 0 checks that a DvDisconnectionEvent was actually posted, not just that the
        // flag and the text changed.
        waitUntil("camera lost", () -> !DV.IsConnectCamera && lostEvents.get() > 0
                && home.getString(R.string.no_connected).equals(connectState(home)));
        assertEquals(null, DV.cameraInfors);
    }

    @Test
    public void cameraTabFollowsTheCameraAfterItsViewIsRebuilt() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment tab = null;
        for (Fragment f : fm.getFragments()) if (f instanceof FragmentConnectedCamera) tab = f;
        // The tab is detached and reattached around an UpdateUI broadcast, so the broadcast
        // arrives while the fragment has no view. The camera starts only afterwards, to check that
        // the rebuilt view still follows detection.
        fm.beginTransaction().detach(tab).commitNow();
        home.sendBroadcast(new Intent("UpdateUI"));
        // A condition that is always true makes waitUntil idle the main looper once, which
        // delivers the broadcast.
        waitUntil("the broadcast", () -> true);
        fm.beginTransaction().attach(tab).commitNow();

        cam = CameraStandIn.start(IP, Files.createTempDirectory("sd").toFile(), true);
        sendConnectivity(true);
        waitUntil("camera connected", () -> DV.IsConnectCamera
                && home.getString(R.string.connected_camera_1).equals(connectState(home)));
    }

    @Test
    public void retryOpensWifiSettingsWithoutCameraAndConnectsOnceItAnswers() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // isLostConnectByBug holds before any camera answers, and it must be false again once the
        // retry connects.
        assertTrue(DV.isLostConnectByBug(home));

        home.connectByRetry();
        waitUntil("Wi-Fi settings", () -> {
            // The intent is read from the application's shadow, which is where this test expects
            // the Wi-Fi settings start to appear.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && Settings.ACTION_WIFI_SETTINGS.equals(next.getAction());
        });
        assertFalse(DV.IsConnectCamera);

        cam = CameraStandIn.start(IP, Files.createTempDirectory("sd").toFile(), true);
        home.connectByRetry();
        waitUntil("camera connected", () -> DV.IsConnectCamera);
        assertTrue(CameraParmeras.IsNewAPP);
        assertEquals(cam.softversion, CameraParmeras.VersionNo);
        assertFalse(DV.isLostConnectByBug(home));
    }
}
