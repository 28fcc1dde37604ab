/*
 * Presses the KBX-600 connect button twice on one activity. The first press has no camera at the
 * test address and expects the failure toast, the connecting dialog closed and no connection. Then
 * a NewAPP camera is started there, and the second press on the same dialog must set the
 * connection flag and copy the IP, firmware version, kind and CGI base URL into the app's state.
 */
package com.selnelor.dv.ui.kbx600;

import android.app.Dialog;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.ConnectionTestSupport;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static com.selnelor.dv.ui.ConnectionTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * KBX-600 connect (issue 3 job 4): the probe fills DV and CameraParmeras and the connecting
 * dialog goes away; without a camera the cant_connect_ toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionKbxConnectTest {
    private static final String IP = "127.0.0.65";
    private CameraStandIn cam;

    @Before
    public void setUp() {
        ConnectionTestSupport.reset();
        ConnectionTestSupport.joinWifi(IP);
    }

    @After
    public void tearDown() {
        // The camera is started only partway through the test, so it is still null if the
        // failed-connect half ends the test.
        if (cam != null)
            cam.stop();
    }

    @Test
    public void connectFillsTheCameraStateAndDismissesTheDialog() throws Exception {
        KBXMianActivity a = Robolectric.buildActivity(KBXMianActivity.class).setup().get();
        a.findViewById(R.id.touchConnect).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitUntil("failure toast", () -> a.getString(R.string.cant_connect_).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertFalse(DV.IsConnectCamera);

        // Started only now, so the first click found nothing at the address; the same dialog
        // object is expected to show again for the second click.
        cam = CameraStandIn.start(IP, Files.createTempDirectory("sd").toFile(), true);
        a.findViewById(R.id.touchConnect).performClick();
        assertTrue(dialog.isShowing());
        waitUntil("connected, dialog gone", () -> DV.IsConnectCamera && !dialog.isShowing());
        assertEquals(IP, G.dv.ip);
        assertEquals(cam.softversion, CameraParmeras.VersionNo);
        assertTrue(CameraParmeras.IsNewAPP);
        assertEquals("http://" + IP + "/cgi-bin/hi3510/", CameraParmeras.BaseUrl);
    }
}
