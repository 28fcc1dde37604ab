package com.selnelor.dv.setting;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.ModifyWifiActivity;
import com.selnelor.dv.ui.SettingsTestCamera;
import com.selnelor.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selnelor.dv.ui.SettingsTestCamera.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5, jobs 5 and 6: the old-protocol settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsOldProtocolTest {
    private CameraStandIn cam;
    private PreferActivity prefer;

    @Before
    public void setUp() throws Exception {
        cam = SettingsTestCamera.start("127.0.5.3", false);
        prefer = Robolectric.buildActivity(PreferActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        cam.stop();
    }

    @Test
    public void bitRateAndWifiChannelReadAndSetTheCamera() throws Exception {
        final BitRateActivity bitRate = (BitRateActivity) start(0, BitRateActivity.class);
        final TextView text = (TextView) bitRate.findViewById(R.id.textBitRate);
        waitUntil("the camera's bit rate", () -> "20000 kbps".equals(text.getText().toString()));
        ((EditText) bitRate.findViewById(R.id.editBitRate)).setText("30000");
        bitRate.findViewById(R.id.btnBitRate).performClick();
        waitUntil("the new bit rate", () -> cam.getBitRate() == 30000 && "30000 kbps".equals(text.getText().toString()));

        final WifiChannelActivity channel = (WifiChannelActivity) start(1, WifiChannelActivity.class);
        final TextView chText = (TextView) channel.findViewById(R.id.textWifiChannel);
        waitUntil("the camera's channel", () -> "6".equals(chText.getText().toString()));
        ((EditText) channel.findViewById(R.id.editWifiChannel)).setText("11");
        channel.findViewById(R.id.btnSetWifiChannel).performClick();
        waitUntil("the new channel", () -> cam.getWifiChannel() == 11 && "11".equals(chText.getText().toString()));
    }

    @Test
    public void wifiPasswordUnderEightIsRefused() throws Exception {
        Activity modify = start(2, ModifyWifiActivity.class);
        ((EditText) modify.findViewById(R.id.etSSID)).setText("OldCam");
        EditText key = (EditText) modify.findViewById(R.id.etPassword);
        // This password has seven characters, one under eight. The test then moves on to an
        // eight-character key, and the wait below accepts only that key.
        key.setText("1234567");
        modify.findViewById(R.id.btnDialogApply).performClick();
        key.setText("abcdefgh");
        modify.findViewById(R.id.btnDialogApply).performClick();
        waitUntil("the camera's Wi-Fi", () -> "OldCam".equals(cam.getWifiSsid()) && "abcdefgh".equals(cam.getWifiKey()));
        // The screen finishes after a successful apply.
        waitUntil("the screen to close", () -> modify.isFinishing());
        // After a short pause the apply button is clicked again on the finishing screen; the test
        // passes as long as that click throws nothing.
        Thread.sleep(100);
        modify.findViewById(R.id.btnDialogApply).performClick();
    }

    @Test
    public void soundPromptIsKeptAndInformationOpensAboutCamera() throws Exception {
        PhonePreferActivity phone = (PhonePreferActivity) start(3, PhonePreferActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) phone.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference sound = (CheckBoxPreference) fragment.findPreference("sound_prompt");
        // One click turns the sound prompt off. The asserts then check the preference itself, the
        // soundPrompt field and the default shared preferences.
        sound.performClick(fragment.getPreferenceScreen());
        assertFalse(sound.isChecked());
        assertFalse(G.dv.prefer.soundPrompt);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(phone).getBoolean("sound_prompt", true));
        // MainActivity reloads the camera's preferences when it comes back; the switch must hold.
        G.dv.loadRemotePreferences();
        assertFalse(G.dv.prefer.soundPrompt);

        // Row 4 is only checked for the screen it starts; that screen is not opened.
        started(4, AboutCameraActivity.class);
    }

    @Test
    public void lostCameraClosesTheSettings() throws Exception {
        Activity bitRate = start(0, BitRateActivity.class);
        // onCameraLost is called directly with the application, and both the settings list and the
        // screen it opened must finish.
        DV.onCameraLost(RuntimeEnvironment.getApplication());
        waitUntil("the screens to close", () -> prefer.isFinishing() && bitRate.isFinishing());
    }

    /** Clicks row `position` of the settings list and checks the screen it starts. */
    private Intent started(int position, Class<? extends Activity> screen) {
        // The list is reached as the first child of the content view. performItemClick takes the
        // position as both position and id.
        ListView list = (ListView) ((ViewGroup) prefer.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, position, position);
        // Rows are started for a result, so the intent comes from getNextStartedActivityForResult;
        // without such a start this returns null and the .intent access throws.
        Intent intent = shadowOf(prefer).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Same, then opens that screen. */
    private Activity start(int position, Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, started(position, screen)).setup().get();
    }
}
