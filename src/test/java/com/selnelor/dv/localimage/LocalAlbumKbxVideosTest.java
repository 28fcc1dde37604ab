/*
 * Robolectric tests for the KBX album opened in video mode. File names decide the page: the s.MP4
 * copy goes to the normal page and the other MP4s go to the HD page, while the JPG must appear on
 * neither. CameraParmeras.CURRENT_PAGES shows which page is active. Select-all and the confirmed
 * delete run on the HD page only. Static state is cleared in setUp through LocalAlbumTestSupport.
 */
package com.selnelor.dv.localimage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.gku.xtugo.R;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.kbx600.KBXAlbumActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 7 jobs 2 and 4 on the video album: normal (s.MP4) and HD pages; select and delete on HD. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumKbxVideosTest {

    @Before
    public void setUp() {
        LocalAlbumTestSupport.setUp();
    }

    @Test
    public void normalAndHdPages_hdPageSelectsAllAndDeletes() throws Exception {
        // Epoch milliseconds; both HD clips fall on the same day one second apart, so they share
        // one header.
        long t = 1772712000000L;
        File small = LocalAlbumTestSupport.put("CLIP_0001s.MP4", t);
        File hd1 = LocalAlbumTestSupport.put("CLIP_0001.MP4", t);
        File hd2 = LocalAlbumTestSupport.put("CLIP_0002.MP4", t + 1000);
        LocalAlbumTestSupport.put("PHOTO.JPG", t);

        // The type extra opens the album on its video pages instead of photos.
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), KBXAlbumActivity.class).putExtra("type", KBXAlbumActivity.TYPE_VIDEO);
        ActivityController<KBXAlbumActivity> ctl = Robolectric.buildActivity(KBXAlbumActivity.class, open).setup();
        final KBXAlbumActivity album = ctl.get();

        // normal page: only the s.MP4 copy (1 header + 1 item)
        RecyclerView grid = LocalAlbumTestSupport.waitForGrid(album, 2);
        // The normal page holds one header and the single s.MP4 copy, and CURRENT_PAGES reads 1
        // for it.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(1, CameraParmeras.CURRENT_PAGES);

        // HD tab: the other two videos
        album.findViewById(R.id.album_tab_hd).performClick();
        // The HD page holds one header and two clips, so 3 rows, and CURRENT_PAGES reads 0 for it.
        grid = LocalAlbumTestSupport.waitForGrid(album, 3);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(0, CameraParmeras.CURRENT_PAGES);

        org.robolectric.Shadows.shadowOf(album).clickMenuItem(R.id.menu_kbx_select);
        album.findViewById(R.id.selectAllButton).performClick();
        // Only the two HD clips are selected; the header row is not counted.
        assertEquals(2, CameraParmeras.deleteMap.size());
        album.findViewById(R.id.deleteFilesButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The file still exists before confirmation, so the dialog by itself deletes nothing.
        assertTrue(hd1.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LocalAlbumTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rv = LocalAlbumTestSupport.shownGrid(album);
                return rv != null && rv.getAdapter().getItemCount() == 0;
            }
        });
        // The delete removes only what was selected on the HD page, so the normal copy survives.
        assertFalse(hd1.exists() || hd2.exists());
        assertTrue(small.exists());
        assertEquals(0, LocalAlbumTestSupport.shownGrid(album).getAdapter().getItemCount());
        ctl.pause().stop().destroy();
    }

    @Test
    public void pagesKeepTheirEventsWhenTheAlbumViewIsMadeAgain() throws Exception {
        // A single normal-page clip gives 2 rows, one header and one item, to wait for.
        LocalAlbumTestSupport.put("CLIP_0001s.MP4", 1772712000000L);
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), KBXAlbumActivity.class).putExtra("type", KBXAlbumActivity.TYPE_VIDEO);
        ActivityController<KBXAlbumActivity> ctl = Robolectric.buildActivity(KBXAlbumActivity.class, open).setup();
        LocalAlbumTestSupport.waitForGrid(ctl.get(), 2);

        // the album's view (and with it the normal and HD pages' views) is destroyed and made again
        Fragment album = LocalAlbumTestSupport.remakeAlbumView(ctl.get());
        assertEquals(2, LocalAlbumTestSupport.waitForGrid(ctl.get(), 2).getAdapter().getItemCount());
        // The rebuilt album view must still have exactly its two pages, normal and HD, and each
        // must remain registered with EventBus.
        assertEquals(2, album.getChildFragmentManager().getFragments().size());
        for (Fragment page : album.getChildFragmentManager().getFragments()) {
            assertTrue(EventBus.getDefault().isRegistered(page));
        }
        ctl.pause().stop().destroy();
    }
}
