package com.selnelor.dv.ui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.dlg.CustomDialogStr;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;
import com.selnelor.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.selnelor.dv.ui.SettingsTestCamera.row;
import static com.selnelor.dv.ui.SettingsTestCamera.value;
import static com.selnelor.dv.ui.SettingsTestCamera.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 5, jobs 2 to 4: NewAPP device settings against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDeviceSettingsTest {
    private CameraStandIn cam;
    private PreferDeviceActivityStr activity;
    private RecyclerView recy;

    @Before
    public void setUp() throws Exception {
        cam = SettingsTestCamera.start("127.0.5.2", true);
        activity = Robolectric.buildActivity(PreferDeviceActivityStr.class).setup().get();
        recy = (RecyclerView) activity.findViewById(R.id.recy_device);
        // The appearance of the Information row is taken as the list having loaded; the lookups by
        // name that follow rely on it.
        waitUntil("the device settings", () -> row(recy, "Information") != null);
    }

    @After
    public void tearDown() {
        cam.stop();
    }

    private void pickValue(String rowName, String pick) throws Exception {
        row(recy, rowName).performClick();
        waitUntil("the value dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialogStr
                && ShadowDialog.getLatestDialog().isShowing());
        ListView values = ((CustomDialogStr) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        // The loop finds the index whose item equals pick, and the click uses that index as both
        // position and id.
        while (!pick.equals(values.getAdapter().getItem(i))) {
            i++;
        }
        values.performItemClick(null, i, i);
    }

    private void confirm(String rowName) throws Exception {
        row(recy, rowName).performClick();
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
    }

    @Test
    public void listsSwitchesAndAutoSyncTimeReachTheCamera() throws Exception {
        pickValue("Auto Power Off", "5MIN");
        waitUntil("the camera's new value", () -> "5MIN".equals(cam.getSetting("Auto Power Off")));
        waitUntil("the row's new value", () -> "5MIN".equals(((TextView) value(row(recy, "Auto Power Off"))).getText().toString()));

        value(row(recy, "Beep")).performClick();
        waitUntil("the camera's switch", () -> "OFF".equals(cam.getSetting("Beep")));

        assertTrue(HttpProxy.set("setdevicenovalue.cgi", "type", "1", "time", "20000101000000"));
        value(row(recy, "Auto Sync Time")).performClick();
        waitUntil("the camera clock", () -> Math.abs(cam.getClockOffsetMs()) < 60000);
        // SPUtils must report the auto-sync flag as true, and a freshly built screen must show the
        // switch checked, so the setting outlives this activity.
        assertTrue(SPUtils.getInstance().getData(activity));
        final RecyclerView again = (RecyclerView) Robolectric.buildActivity(PreferDeviceActivityStr.class)
                .setup().get().findViewById(R.id.recy_device);
        waitUntil("the device settings", () -> row(again, "Auto Sync Time") != null);
        assertTrue(((WeChatSwitchButton) value(row(again, "Auto Sync Time"))).isChecked());
    }

    @Test
    public void wifiNameAndPassword() throws Exception {
        row(recy, "Wi-Fi").performClick();
        waitUntil("the Wi-Fi dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etSSID) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText ssid = (EditText) d.findViewById(R.id.etSSID);
        EditText key = (EditText) d.findViewById(R.id.etPassword);
        assertEquals("ActionCam", ssid.getText().toString());

        ssid.setText("MyCamera1");
        key.setText("short");
        d.findViewById(R.id.btnDialogApply).performClick();
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("1234567890", cam.getWifiKey());

        key.setText("abcdefghij");
        d.findViewById(R.id.btnDialogApply).performClick();
        waitUntil("the camera's Wi-Fi", () -> "MyCamera1_5A3C".equals(cam.getWifiSsid())
                && "abcdefghij".equals(cam.getWifiKey()));
    }

    @Test
    public void timeSetFactoryResetAndSdFormatAfterConfirmation() throws Exception {
        // As above, the clock is first moved away, so only the confirmed Time Set can bring the
        // offset under a minute.
        assertTrue(HttpProxy.set("setdevicenovalue.cgi", "type", "1", "time", "20000101000000"));
        confirm("Time Set");
        waitUntil("the camera clock", () -> Math.abs(cam.getClockOffsetMs()) < 60000);

        // Light Frequency is set to 60Hz first, so seeing 50Hz after the confirmation shows that
        // the reset ran.
        assertTrue(HttpProxy.set("setdeviceparam.cgi", "cmd", "Light Frequency", "value", "60Hz"));
        confirm("Factory Reset");
        waitUntil("the default settings", () -> "50Hz".equals(cam.getSetting("Light Frequency")));

        File media = new File(cam.getSdFolder(), "DCIM/100MEDIA/VID_0001.MP4");
        // An empty file is enough here, because the format is judged only by the file
        // disappearing.
        new FileOutputStream(media).close();
        confirm("SD Format");
        waitUntil("the empty SD card", () -> !media.exists());
    }
}
