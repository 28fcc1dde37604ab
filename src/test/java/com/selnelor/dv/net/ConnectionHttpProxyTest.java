/*
 * Tests for HttpProxy's reply parsing and for DV's command and error paths, run against a
 * CameraStandIn on a loopback address. setUp starts the camera and points CameraParmeras.baseIp at
 * it, so the URLs and G.dv calls in the tests reach it. tearDown stops the camera unless a test
 * has already stopped it and set cam to null.
 */
package com.selnelor.dv.net;

import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The CGI client's reply parsing and error paths, against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionHttpProxyTest {
    private static final String IP = "127.0.0.62";
    private CameraStandIn cam;

    @Before
    public void setUp() throws Exception {
        cam = CameraStandIn.start(IP, Files.createTempDirectory("sd").toFile(), false);
        CameraParmeras.baseIp = IP;
        CameraParmeras.IsNewAPP = false;
    }

    @After
    public void tearDown() {
        if (cam != null)
            cam.stop();
    }

    @Test
    public void parseTakesQuotedValuesAndSkipsOtherText() {
        // The input mixes CRLF and LF line ends, a stray text line, a quoted value containing ';'
        // and '=', and an empty value; only the three quoted assignments may be kept.
        Map<String, String> m = HttpProxy.parse("var name=\"X1-CAM\";\r\nnoise\nvar key=\"a;b = c\";var empty=\"\";\n");
        assertEquals("X1-CAM", m.get("name"));
        assertEquals("a;b = c", m.get("key"));
        assertEquals("", m.get("empty"));
        assertEquals(3, m.size());
    }

    @Test
    public void probeGivesTheCameraOrNullWhenNothingOrSomethingElseAnswers() {
        CameraInfors info = HttpProxy.doForGetDeviceInfor(HttpProxy.getBaseUrl() + "getdeviceattr.cgi");
        assertEquals(cam.name, info.getName());
        assertEquals(cam.softversion, info.getSoftversion());
        assertEquals(cam.hardversion, info.getHardversion());
        // A successful probe also stores the name in G.dv.deviceAttr, not only in the returned
        // object.
        assertEquals(cam.name, G.dv.deviceAttr.name);
        // An HTTP server that is not the camera (404), and an address where nothing listens.
        assertNull(HttpProxy.doForGetDeviceInfor("http://" + IP + "/cgi-bin/hi3510/nosuch.cgi"));
        assertNull(HttpProxy.doForGetDeviceInfor("http://127.0.0.63/cgi-bin/hi3510/getdeviceattr.cgi"));
    }

    @Test
    public void refusedCommandsCarryTheCameraErrorCode() {
        Common.Result r = G.dv.executeCommand(1);   // stop video while idle
        // A refused command gives returnCode -1 and carries the camera's own error code in
        // errorCode.
        assertEquals(-1, r.returnCode);
        assertEquals(CameraStandIn.ERR_BUSY, r.errorCode);
        cam.changeMode(0);
        cam.removeSdCard();
        r = G.dv.executeCommand(2);                 // photo without SD card
        assertEquals(CameraStandIn.ERR_NO_SD, r.errorCode);
        // With the SD card removed, getFileList returns -2.
        assertEquals(-2, G.dv.getFileList(true, new ArrayList<String>(), new ArrayList<Long>()));
        assertFalse(HttpProxy.setDevicePamarsStr("nonsense", "Beep"));
        cam.stop();
        // Setting cam to null keeps tearDown from stopping it twice; from here on every call meets
        // no server and returns -1 or null.
        cam = null;
        r = G.dv.executeCommand(2);
        assertEquals(-1, r.returnCode);
        assertNull(G.dv.getLedState());
        assertTrue(G.dv.getSdCardInfo() == -1);
    }
}
