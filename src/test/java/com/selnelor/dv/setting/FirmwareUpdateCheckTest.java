package com.selnelor.dv.setting;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.SettingsTestCamera;
import com.selnelor.dv.ui.UpdateSendFirmActivity;
import com.selnelor.dv.ui.UpdateVersionReadyActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.selnelor.dv.ui.SettingsTestCamera.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, job 3: the firmware update check from the phone preferences. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateCheckTest {
    private CameraStandIn cam;
    private PhonePreferActivity phone;

    @Before
    public void setUp() throws Exception {
        // Each test class in this document uses its own loopback address; this one differs from
        // the 127.0.5.x addresses used by the settings tests.
        cam = SettingsTestCamera.start("127.0.8.2", true);
        phone = Robolectric.buildActivity(PhonePreferActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        cam.stop();
        FirmwareAboutCameraTest.forget();
    }

    private Intent clickUpdateVersion() {
        PreferenceFragment fragment = (PreferenceFragment) phone.getFragmentManager().findFragmentById(android.R.id.content);
        // performClick needs the fragment's preference screen as its argument. The click's result
        // shows up only as the next started activity, and that is null when the app shows a toast
        // instead.
        fragment.findPreference("update_version").performClick(fragment.getPreferenceScreen());
        return shadowOf(phone).getNextStartedActivity();
    }

    @Test
    public void olderCameraIsSentTheShippedImage() throws Exception {
        // probe is called before every click that depends on the camera's version, and again after
        // each setSoftversion change in currentOrNewerCameraIsAlreadyLast.
        FirmwareAboutCameraTest.probe();
        Intent intent = clickUpdateVersion();
        assertEquals(UpdateVersionReadyActivity.class.getName(), intent.getComponent().getClassName());
        UpdateVersionReadyActivity ready = Robolectric.buildActivity(UpdateVersionReadyActivity.class, intent).setup().get();
        ready.findViewById(R.id.upd_ready_ok).performClick();
        intent = shadowOf(ready).getNextStartedActivity();
        assertEquals(UpdateSendFirmActivity.class.getName(), intent.getComponent().getClassName());
        final UpdateSendFirmActivity send = Robolectric.buildActivity(UpdateSendFirmActivity.class, intent).setup().get();
        final TextView text = (TextView) send.findViewById(R.id.sending_text);
        final String sent = send.getString(R.string.firm_sent);
        // The wait needs both the firm_sent text and a non-null received image, because the
        // assertion below dereferences getReceivedFirmware().
        waitUntil("the firmware to be sent", () -> sent.equals(text.getText().toString()) && cam.getReceivedFirmware() != null);
        assertArrayEquals(FirmwareAboutCameraTest.asset(FirmwareAboutCameraTest.IMAGE), cam.getReceivedFirmware().data);
    }

    @Test
    public void refusedFirmwareShowsTheFailure() throws Exception {
        // A battery level of 10 is the condition under which this test expects the upload to fail
        // and no image to be stored. The send screen is opened directly with UpdateFirmSource set,
        // which skips the preference click and the ready screen.
        cam.setBattery(10);
        CameraParmeras.UpdateFirmSource = FirmwareAboutCameraTest.IMAGE;
        final UpdateSendFirmActivity send = Robolectric.buildActivity(UpdateSendFirmActivity.class).setup().get();
        final TextView text = (TextView) send.findViewById(R.id.sending_text);
        final String failed = send.getString(R.string.upd_upload_failed);
        waitUntil("the upload result", () -> failed.equals(text.getText().toString()));
        assertNull(cam.getReceivedFirmware());
    }

    @Test
    public void currentOrNewerCameraIsAlreadyLast() throws Exception {
        cam.setSoftversion("30.8.3.20190301");
        FirmwareAboutCameraTest.probe();
        assertNull(clickUpdateVersion());
        assertEquals(phone.getString(R.string.already_last), ShadowToast.getTextOfLatestToast());
        // 10 is above 3, though "10" sorts before "3" as text.
        cam.setSoftversion("30.8.10.20181026");
        FirmwareAboutCameraTest.probe();
        assertNull(clickUpdateVersion());
        // A total of two toasts shows that both clicks displayed already_last, not just the last
        // one.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(phone.getString(R.string.already_last), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noCameraAsksToConnect() throws Exception {
        // With the connection flag cleared, the click starts nothing and the toast asks the user
        // to join the camera network.
        DV.IsConnectCamera = false;
        assertNull(clickUpdateVersion());
        assertEquals(phone.getString(R.string.connect_camera_network), ShadowToast.getTextOfLatestToast());
    }
}
