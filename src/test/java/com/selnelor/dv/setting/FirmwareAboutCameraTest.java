/*
 * Robolectric tests for the About camera and About app screens and for the firmware upload started
 * from them. setUp starts a camera through SettingsTestCamera, and probe stores the static
 * connection state the screens read. tearDown stops the camera and clears that state with forget.
 * Upload results are read from the upgrade screen's state text and from the firmware the camera
 * received.
 */
package com.selnelor.dv.setting;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.SettingsTestCamera;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.CopyFileUtils;
import com.selnelor.dv.ui.data.FirmwareConnectUtils;
import com.selnelor.dv.ui.data.connect.FirmwareClientThread;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.updateapp.UpgradeFirmwareActivity;
import com.selnelor.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.selnelor.dv.ui.SettingsTestCamera.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, jobs 1, 2 and 4: About camera, firmware upgrade from it, About app. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareAboutCameraTest {
    /**
     * The asset whose bytes the camera must receive, byte for byte.
     */
    static final String IMAGE = "firmware/X1_30.8.3.20190301.zip";
    private CameraStandIn cam;

    @Before
    public void setUp() throws Exception {
        cam = SettingsTestCamera.start("127.0.8.1", false);
        probe();
    }

    @After
    public void tearDown() {
        cam.stop();
        forget();
    }

    /**
     * Clears the static connection fields so the next test starts disconnected.
     */
    static void forget() {
        DV.cameraInfors = null;
        DV.IsConnectCamera = false;
        CameraParmeras.VersionNo = "";
        G.dv.deviceAttr = new DV.DeviceAttr();
    }

    /** What HomeActivity.connectByRetry stores when the camera answers. */
    static void probe() {
        // Assumes the camera answers; a null info would throw at getSoftversion.
        CameraInfors info = HttpProxy.doForGetDeviceInfor(CameraParmeras.BaseUrl + "getdeviceattr.cgi");
        DV.cameraInfors = info;
        DV.IsConnectCamera = true;
        CameraParmeras.VersionNo = info.getSoftversion();
    }

    static String appVersion() throws Exception {
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        // Keeps the text before the first '-', so "2.1-debug" gives "2.1"; the name must contain
        // '-', or substring throws.
        return name.substring(0, name.indexOf('-'));
    }

    static byte[] asset(String path) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole asset into memory for a byte-for-byte comparison.
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutCameraShowsTheCameraAndUploadsTheMatchedImage() throws Exception {
        AboutCameraActivity about = Robolectric.buildActivity(AboutCameraActivity.class).setup().get();
        assertEquals("Hi3559V100", text(about, R.id.textDeviceChip));
        assertEquals("IMX377", text(about, R.id.textDeviceSensor));
        assertEquals("V1.2.0.20180612", text(about, R.id.textFirmwareVersion));
        assertEquals("2018-10-26", text(about, R.id.textBuildDate));
        assertEquals(appVersion(), text(about, R.id.textAppVer));

        about.findViewById(R.id.textUpgradeFirmware).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(UpgradeFirmwareActivity.class.getName(), intent.getComponent().getClassName());
        final UpgradeFirmwareActivity upgrade = Robolectric.buildActivity(UpgradeFirmwareActivity.class, intent).setup().get();
        final String sent = upgrade.getString(R.string.upd_upload_success);
        // The upload runs off the main thread, so the test polls the state text until it equals
        // the success string.
        waitUntil("the upload result", () -> sent.equals(text(upgrade, R.id.upd_upgrade_state)));
        CameraStandIn.Firmware fw = cam.getReceivedFirmware();
        assertTrue(fw.toString(), fw.isValid());
        assertEquals("X1_30.8.3.20190301.zip", fw.name);
        // The camera must have received a valid image under the matched name, with exactly the
        // asset's bytes.
        assertArrayEquals(asset(IMAGE), fw.data);
    }

    @Test
    public void refusedUploadShowsTheFailure() throws Exception {
        // With the battery at 10 the camera refuses, its reason shows in the state text, and no
        // firmware is stored.
        cam.setBattery(10);
        final UpgradeFirmwareActivity upgrade = Robolectric.buildActivity(UpgradeFirmwareActivity.class).setup().get();
        waitUntil("the upload result", () -> text(upgrade, R.id.upd_upgrade_state).endsWith("REFUSED:battery low"));
        assertNull(cam.getReceivedFirmware());
    }

    @Test
    public void silentCameraEndsTheUploadWithAFailure() throws Exception {
        // The camera takes the connection but never answers the firmware info.
        try (ServerSocket silent = new ServerSocket(8080, 1, InetAddress.getByName("127.0.8.9"))) {
            CameraParmeras.baseIp = "127.0.8.9";
            final UpgradeFirmwareActivity upgrade = Robolectric.buildActivity(UpgradeFirmwareActivity.class).setup().get();
            final String failed = upgrade.getString(R.string.upd_upload_failed);
            waitUntil("the upload result", () -> text(upgrade, R.id.upd_upgrade_state).startsWith(failed));
        }
    }

    @Test
    public void copiedImageIsSentOnceWithItsWholeMd5() throws Exception {
        // The MD5 of this content begins with three zero digits.
        File file = new File(Files.createTempDirectory("fw").toFile(), "X1_30.8.3.20190301.zip");
        Files.write(file.toPath(), "firmware 51".getBytes("UTF-8"));
        final List<Boolean> results = new CopyOnWriteArrayList<>();
        // The listener records every send result, so one successful send leaves exactly [true].
        FirmwareClientThread.setSendFirmwareListener(results::add);
        FirmwareConnectUtils.getInstance().connect(RuntimeEnvironment.getApplication(), (int) file.length(), file);
        waitUntil("the firmware", () -> cam.getReceivedFirmware() != null && !results.isEmpty());
        // The static listener is cleared so later tests do not add to this list.
        FirmwareClientThread.setSendFirmwareListener(null);
        // The full 32-digit MD5 must be announced, keeping its leading zeros.
        assertEquals("00029b5b339fa2175e96cac5a31e71fd", cam.getReceivedFirmware().announcedMd5);
        assertEquals(Arrays.asList(true), results);
    }

    @Test
    public void missingImageClosesTheCopyDialogWithTheFailure() throws Exception {
        AboutCameraActivity about = Robolectric.buildActivity(AboutCameraActivity.class).setup().get();
        CopyFileUtils.getInstance().copyFile("firmware/X1_none.zip", 0, about);
        // The copy's result is posted to the main looper, so idling lets the dialog close and the
        // toast show.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Prepare Firmware Failure", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeWithoutMatchedImageShowsTheToast() throws Exception {
        // A model with no matching image must stop the upgrade before any activity starts.
        G.dv.deviceAttr.model = "Z9-CAM";
        AboutCameraActivity about = Robolectric.buildActivity(AboutCameraActivity.class).setup().get();
        about.findViewById(R.id.textUpgradeFirmware).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(about.getString(R.string.no_matched_firmware_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutAppShowsTheAppAndCameraVersions() throws Exception {
        AboutClientActivity about = Robolectric.buildActivity(AboutClientActivity.class).setup().get();
        assertEquals(appVersion(), text(about, R.id.textClientVersion));
        assertEquals("V1.2.0.20180612", text(about, R.id.textBuildDate));
    }
}
