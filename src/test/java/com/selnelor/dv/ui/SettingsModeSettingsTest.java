/*
 * Drives the NewAPP mode-settings screen against a camera started fresh for each test, with the
 * app pointed at it. The first test picks 1080P120 in the Resolution row's dialog, then waits
 * until both the camera and the row show it. It then expects the ImageStabilize row, enabled
 * before, to be disabled and to open no dialog when clicked. The second test expects a reported
 * camera loss to finish both the mode and device settings screens.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.dlg.CustomDialogStr;
import com.selnelor.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.selnelor.dv.ui.SettingsTestCamera.row;
import static com.selnelor.dv.ui.SettingsTestCamera.value;
import static com.selnelor.dv.ui.SettingsTestCamera.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 5, jobs 1 and 6: NewAPP mode settings against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsModeSettingsTest {
    private CameraStandIn cam;

    @Before
    public void setUp() throws Exception {
        // The camera starts in Normal Video, whose Resolution defaults to 1080P60 and whose
        // ImageStabilize is ON, which the first assertions rely on.
        cam = SettingsTestCamera.start("127.0.5.1", true);
    }

    @After
    public void tearDown() {
        // Frees the camera's ports so the next test can bind the same address again.
        cam.stop();
    }

    @Test
    public void resolutionPickSetsCameraAndDisablesStabilisation() throws Exception {
        ActivityController<PreferModelActivityStr> c = Robolectric.buildActivity(PreferModelActivityStr.class).setup();
        final RecyclerView recy = (RecyclerView) c.get().findViewById(R.id.recy_model);
        waitUntil("the mode settings", () -> row(recy, "Resolution") != null);
        assertEquals("1080P60", ((TextView) value(row(recy, "Resolution"))).getText().toString());
        assertTrue(row(recy, "ImageStabilize").isEnabled());

        row(recy, "Resolution").performClick();
        waitUntil("the value dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialogStr);
        ListView values = ((CustomDialogStr) ShadowDialog.getLatestDialog()).getListView();
        // Searches the dialog's adapter for the option; if the dialog keeps the camera's order
        // 4K30, 2.7K30, 1080P60, 1080P120, 720P240, it stops at 3.
        int pick = 0;
        while (!"1080P120".equals(values.getAdapter().getItem(pick))) {
            pick++;
        }
        values.performItemClick(null, pick, pick);

        // Both the camera and the row must change: a change only on screen would leave getSetting
        // at 1080P60 and time out here.
        waitUntil("the camera's new resolution", () -> "1080P120".equals(cam.getSetting("Resolution")));
        waitUntil("the row's new value", () -> row(recy, "Resolution") != null
                && "1080P120".equals(((TextView) value(row(recy, "Resolution"))).getText().toString()));
        ViewGroup eis = row(recy, "ImageStabilize");
        assertFalse(eis.isEnabled());
        Dialog before = ShadowDialog.getLatestDialog();
        eis.performClick();
        // An already-true condition still idles the main looper once for 50 ms, so a dialog posted
        // by the click would show before the check.
        waitUntil("a click on the disabled row", () -> true);
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void lostCameraClosesModeAndDeviceSettings() throws Exception {
        ActivityController<PreferModelActivityStr> mode = Robolectric.buildActivity(PreferModelActivityStr.class).setup();
        ActivityController<PreferDeviceActivityStr> device = Robolectric.buildActivity(PreferDeviceActivityStr.class).setup();
        DV.onCameraLost(RuntimeEnvironment.getApplication());
        waitUntil("both screens to close", () -> mode.get().isFinishing() && device.get().isFinishing());
    }
}
