/*
 * Steps ConnectCameraActivity's guide forward with its button and back with the back key, after
 * starting it with a CameraInfor extra. assertPage checks the title, the button text and whether
 * the password view is visible. The first page shows the model name, the second shows open_wifi,
 * and the third shows select_wifi with connect_camera and the password view. A click on the last
 * page starts the system Wi-Fi settings and stays on that page; back from the first page finishes
 * the activity.
 */
package com.selnelor.dv.ui;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.ui.model.CameraInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3 job 3: the model's connection guide steps with its button and the back key; its last page opens Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ConnectGuideTest {

    @Test
    public void buttonAndBackStepThroughThePagesAndTheLastOpensWifiSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ConnectCameraActivity.class)
                .putExtra("camerainfor", new CameraInfor("XTU X1", R.drawable.icon_xtux1));
        ConnectCameraActivity a = Robolectric.buildActivity(ConnectCameraActivity.class, intent).setup().get();
        String first = "XTU X1", wifi = app.getString(R.string.open_wifi), select = app.getString(R.string.select_wifi);

        assertPage(a, first, R.string.next, false);
        // A key other than back does not finish the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(a.isFinishing());
        click(a);
        assertPage(a, wifi, R.string.next, false);
        click(a);
        assertPage(a, select, R.string.connect_camera, true);
        // Reaching the last page starts nothing by itself; only a further click does.
        assertNull(shadowOf(a).getNextStartedActivity());
        back(a);
        assertPage(a, wifi, R.string.next, false);
        back(a);
        assertPage(a, first, R.string.next, false);
        assertFalse(a.isFinishing());

        // Three clicks from the first page: two reach the last page, and the third launches Wi-Fi
        // settings without moving past it.
        click(a);
        click(a);
        click(a);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertPage(a, select, R.string.connect_camera, true);
        // Three backs: two return to the first page, and the third finishes the activity.
        back(a);
        back(a);
        back(a);
        assertTrue(a.isFinishing());
    }

    private static void click(ConnectCameraActivity a) {
        a.findViewById(R.id.connect_camera_btn).performClick();
    }

    private static void back(ConnectCameraActivity a) {
        // Sending both the down and the up half of the press covers an activity that acts on
        // either of them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void assertPage(ConnectCameraActivity a, String title, int button, boolean password) {
        assertEquals(title, ((TextView) a.findViewById(R.id.camera_name)).getText().toString());
        assertEquals(a.getString(button), ((TextView) a.findViewById(R.id.connect_camera_btn)).getText().toString());
        assertEquals(password, a.findViewById(R.id.camera_name_psd).getVisibility() == View.VISIBLE);
    }
}
