/*
 * Checks the app's launcher entries and its first screens. HomeActivity and KBXPreferenceActivity
 * must both answer the MAIN/LAUNCHER query for the app's package, and the package's launch intent
 * must resolve to HomeActivity. With an empty DhcpInfo on the Wi-Fi shadow, the home screen must
 * show no_connected along with its camera, video and photo tabs. The KBX screen must build with
 * its connection button.
 */
package com.selnelor.dv.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.ui.kbx600.KBXPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2: the app opens on its home screen, and the KBX-600 screen is a second launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomeWithItsTabsAndKbxIsASecondEntry() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<>();
        // queryIntentActivities lists every launcher activity in the package, so both names are
        // looked up in that list. getLaunchIntentForPackage returns a single entry, and that entry
        // must be HomeActivity.
        for (ResolveInfo r : app.getPackageManager().queryIntentActivities(main, 0)) {
            entries.add(r.activityInfo.name);
        }
        assertTrue(entries.contains(HomeActivity.class.getName()));
        assertTrue(entries.contains(KBXPreferenceActivity.class.getName()));
        assertEquals(HomeActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());

        // no camera on the Wi-Fi: the camera tab says so
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setDhcpInfo(new DhcpInfo());
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(app.getString(R.string.no_connected), ((TextView) home.findViewById(R.id.connect_state)).getText().toString());
        for (int tab : new int[]{R.id.bottom_camera, R.id.bottom_video, R.id.bottom_photo}) {
            // isShown also requires every parent to be visible, so this checks that each tab is
            // actually on screen and not just set visible.
            assertTrue(home.findViewById(tab).isShown());
        }

        Activity kbx = Robolectric.buildActivity(KBXPreferenceActivity.class).setup().get();
        assertNotNull(kbx.findViewById(R.id.connectionButton));
    }
}
