/*
 * Exercises the local album on the home screen under Robolectric: files put in the download folder
 * through LocalAlbumTestSupport are listed into HomeActivity.list and shown in the videos and
 * photos tab grids. One test runs select mode, select-all and delete on the video page, then
 * checks that revisiting the tab picks up a new file. Another checks that the first video tab sync
 * returns quickly and that the photos tab opens once read permission is granted. The last runs
 * MediaScanTask type 5 directly. setUp gives every test the shared album state, a Wi-Fi without a
 * camera and the "sync" preference set to true.
 */
package com.selnelor.dv.localimage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7 on the home screen: the download-folder listing (MediaScanTask type 5), the videos and
 * photos tabs, select mode from HomeActivity's select button (job 4, normal video page), and a
 * rescan when the videos tab is shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumHomeTabsTest {

    @Before
    public void setUp() {
        LocalAlbumTestSupport.setUp();
        // a Wi-Fi without a camera: HomeActivity reads the DHCP server address at start
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        // The second test overwrites this with false before starting HomeActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("File", Context.MODE_PRIVATE).edit().putBoolean("sync", true).commit();
    }

    @Test
    public void homeTabsShowTheDownloadFolder_selectAllDeletesOnVideoPage() throws Exception {
        long t = 1772712000000L;
        // Kept so the test can later check that confirming the delete removes this file from disk.
        File small = LocalAlbumTestSupport.put("CLIP_0001s.MP4", t);
        LocalAlbumTestSupport.put("CLIP_0001.MP4", t);
        LocalAlbumTestSupport.put("PHOTO_1.JPG", t);

        // HomeActivity is never destroyed here: its onDestroy ends the process.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LocalAlbumTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three files put, three entries listed, MP4 and JPG alike.
                return HomeActivity.list.size() == 3;
            }
        });
        assertEquals(3, HomeActivity.list.size());

        home.findViewById(R.id.bottom_photo).performClick();
        assertEquals(2, LocalAlbumTestSupport.waitForGrid(home, 2).getAdapter().getItemCount());

        home.findViewById(R.id.bottom_video).performClick();
        final RecyclerView grid = LocalAlbumTestSupport.waitForGrid(home, 2);
        assertEquals(1, CameraParmeras.CURRENT_PAGES);

        // iv_save turns select mode on; the select markers reach the grid's cells later, hence the
        // wait on child 1.
        home.findViewById(R.id.iv_save).performClick();
        assertTrue(CameraParmeras.IsSelectFiles);
        LocalAlbumTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildAt(1).findViewById(R.id.select_iv).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.select_iv).getVisibility());
        home.findViewById(R.id.select_all_files).performClick();
        assertTrue(((TextView) home.findViewById(R.id.delete_files)).getText().toString().endsWith("(1)"));

        // Delete asks first: the file still exists while the dialog shows, and only the positive
        // button empties the grid, removes the file and ends select mode.
        home.findViewById(R.id.delete_files).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(small.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalAlbumTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 0;
            }
        });
        assertFalse(small.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertFalse(CameraParmeras.IsSelectFiles);

        // a file added meanwhile shows when the videos tab is opened again
        LocalAlbumTestSupport.put("CLIP_0002s.MP4", t);
        // Switching to photos and back makes the videos tab rescan, so the newly put
        // CLIP_0002s.MP4 shows in the grid.
        home.findViewById(R.id.bottom_photo).performClick();
        home.findViewById(R.id.bottom_video).performClick();
        assertEquals(2, LocalAlbumTestSupport.waitForGrid(home, 2).getAdapter().getItemCount());
    }

    @Test
    public void firstVideoTabSyncLeavesTheScreenFreeAndPhotosOpenOnceReadingIsGranted() throws Exception {
        // With sync false, the first opening of the videos tab runs its sync.
        RuntimeEnvironment.getApplication().getSharedPreferences("File", Context.MODE_PRIVATE).edit().putBoolean("sync", false).commit();
        LocalAlbumTestSupport.put("CLIP_0001s.MP4", 1772712000000L);
        LocalAlbumTestSupport.put("PHOTO_1.JPG", 1772712000000L);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The click must return within 1000 ms, so the sync does not hold the calling thread; the
        // grid fills afterwards.
        long start = System.currentTimeMillis();
        home.findViewById(R.id.bottom_video).performClick();
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertEquals(2, LocalAlbumTestSupport.waitForGrid(home, 2).getAdapter().getItemCount());

        // Reading is denied first so the photos tab requests it; the test then grants it and
        // replays the answer with the captured request code.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.bottom_photo).performClick();
        LocalAlbumTestSupport.waitFor(() -> shadowOf(home).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, LocalAlbumTestSupport.waitForGrid(home, 2).getAdapter().getItemCount());

        // HomeActivity is not destroyed (that ends the process): its pages go, so that their
        // albums do not answer the events of later tests.
        android.support.v4.app.FragmentTransaction drop = home.getSupportFragmentManager().beginTransaction();
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) drop.remove(f);
        drop.commitNow();
    }

    @Test
    public void downloadFolderListingTakesAShortName() throws Exception {
        // A two-character name is listed as well, and results come back without extensions, so
        // CLIP_0001.MP4 is reported as CLIP_0001.
        LocalAlbumTestSupport.put("ab", 1772712000000L);
        LocalAlbumTestSupport.put("CLIP_0001.MP4", 1772712000000L);
        final List<String> names = new ArrayList<String>();
        MediaScanTask task = new MediaScanTask(RuntimeEnvironment.getApplication(), FileUtils.getMediaPath(), 5);
        task.setResultCallback(new MediaScanTask.CallBack() {
            @Override
            public void onScanResultCallback(List<AlbumItemModel> result) {
                for (AlbumItemModel item : result) names.add(item.getPath());
            }
        });
        // execute returns before the scan finishes; the callback fills names, and the wait ends
        // once any result has arrived.
        task.execute();
        LocalAlbumTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !names.isEmpty();
            }
        });
        // Sorted so the check does not depend on delivery order; in String order uppercase C comes
        // before lowercase a.
        Collections.sort(names);
        assertEquals(Arrays.asList("CLIP_0001", "ab"), names);
    }
}
