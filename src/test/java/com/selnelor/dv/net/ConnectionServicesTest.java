/*
 * Robolectric tests for the push channel (MessageService) and the keep-alive (KeepAliveService)
 * against a CameraStandIn. The test registers with EventBus in setUp to count DvDisconnectionEvent
 * posts, and it registers broadcast receivers to see what the services send. Each test builds its
 * service through a ServiceController, which tearDown destroys along with stopping the camera.
 * Waits go through ConnectionTestSupport.waitUntil.
 */
package com.selnelor.dv.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.ConnectionTestSupport;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;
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
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static com.selnelor.dv.ui.ConnectionTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The push channel (MessageService) and the keep-alive (KeepAliveService) with the receiver of
 * the camera screens, against the camera stand-in (issue 3 lost camera, issue 4 services).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionServicesTest {
    private static final String IP = "127.0.0.64";
    private CameraStandIn cam;
    private ServiceController<?> service;
    /**
     * Atomic because the count is written by the EventBus subscriber and read by waitUntil's
     * checks.
     */
    private final AtomicInteger lostEvents = new AtomicInteger();

    /**
     * Receives events only while this test object is registered, which lasts from setUp to
     * tearDown.
     */
    @Subscribe
    public void onLost(DvDisconnectionEvent e) {
        lostEvents.incrementAndGet();
    }

    @Before
    public void setUp() throws Exception {
        ConnectionTestSupport.reset();
        cam = CameraStandIn.start(IP, Files.createTempDirectory("sd").toFile(), true);
        CameraParmeras.baseIp = IP;
        CameraParmeras.IsNewAPP = true;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (service != null)
            service.destroy();
        if (cam != null)
            cam.stop();
    }

    @Test
    public void pushedChangesAreBroadcastWithDataAndEvent() throws Exception {
        // Copy-on-write because the receiver appends while the wait conditions read the list.
        final List<Intent> got = new CopyOnWriteArrayList<Intent>();
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(MessageService.ACTION_MESSAGE));
        service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);

        waitUntil("first state", () -> !got.isEmpty());
        cam.changeMode("Normal Photo");
        // The pushed data must carry the new mode name in quotes.
        waitUntil("mode change", () -> last(got).getStringExtra("data").contains("\"Normal Photo\""));
        cam.removeSdCard();
        // Removing the SD card must produce a broadcast whose event extra is 5.
        waitUntil("SD removed", () -> last(got).getIntExtra("event", -1) == 5);
    }

    private static Intent last(List<Intent> l) {
        // Expects a non-empty list; the first wait guarantees at least one intent.
        return l.get(l.size() - 1);
    }

    @Test
    public void keepAliveClosesTheCameraScreensWhenTheCameraStopsAnswering() throws Exception {
        DV.IsConnectCamera = true;
        DV.cameraInfors = new CameraInfors();
        Application app = RuntimeEnvironment.getApplication();
        // This receiver listens for the keep-alive's broadcast, so it is the path that clears the
        // connection and posts the lost event.
        app.registerReceiver(new WifiDisconnectReceiver(app), new IntentFilter(WifiDisconnectReceiver.ACTION_DV_ISALIVE));
        // A 100 ms interval lets several checks run within the 500 ms sleep.
        KeepAliveService.INTERVAL_MS = 100;
        service = Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);

        Thread.sleep(500);
        waitUntil("checks", () -> true);
        // While the camera still answers, no lost event may be posted.
        assertEquals(0, lostEvents.get());
        cam.stop();
        cam = null;
        // Exactly one lost event must arrive, even though checks keep running after the camera is
        // gone.
        waitUntil("camera lost", () -> !DV.IsConnectCamera && lostEvents.get() == 1);
        assertNull(DV.cameraInfors);
    }
}
