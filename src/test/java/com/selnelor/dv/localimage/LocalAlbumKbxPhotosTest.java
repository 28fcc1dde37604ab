/*
 * Robolectric tests for the KBX album's photo page. Files written with chosen modified times feed
 * the date-grouped grid, the preview pager, select-all and the confirmed delete, which must remove
 * the files from disk. Each screen is reached by reading the intent the previous screen started
 * and building that activity from it. Selection state lives in static CameraParmeras fields that
 * setUp clears. The last two tests work without any activity: one drives AlbumAdapter directly,
 * and one feeds SwitchImageView synthetic drags while recording the page messages it sends.
 */
package com.selnelor.dv.localimage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.imagelookover.SwitchImageView;
import com.selnelor.dv.localimage.adapter.AlbumAdapter;
import com.selnelor.dv.localimage.utils.SJCamTools;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.localimage.weight.DlgForDeleteLocalProcessActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.kbx600.KBXAlbumActivity;
import com.selnelor.dv.ui.kbx600.KBXMianActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7 jobs 1, 3, 4 and 5 on the KBX-600 photo album. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumKbxPhotosTest {

    /**
     * Millisecond epoch times on two different days, used as file modified times and divided by
     * 1000 wherever the app formats seconds.
     */
    private static final long DAY1 = 1767268800000L;   // 2026-01-01 12:00 UTC
    private static final long DAY2 = 1772712000000L;   // 2026-03-05 12:00 UTC

    @Before
    public void setUp() {
        // This must run before put, because put writes into G.localUpdateDataPath, which is
        // initialised here; it also clears select mode and deleteMap so one test's selection
        // cannot leak into the next.
        LocalAlbumTestSupport.setUp();
    }

    @Test
    public void photosGroupedByDate_previewSwipes_selectAllDeletesFromPhone() throws Exception {
        // Three photos on two days, with C one hour (3600000 ms) after B, give two date groups.
        File a = LocalAlbumTestSupport.put("A.JPG", DAY1);
        File b = LocalAlbumTestSupport.put("B.JPG", DAY2);
        File c = LocalAlbumTestSupport.put("C.JPG", DAY2 + 3600000L);

        // KBXMianActivity's photos button opens the album with the photo list
        KBXMianActivity main = Robolectric.buildActivity(KBXMianActivity.class).setup().get();
        // Robolectric only records the intent this click starts, so the test builds the album
        // activity from that intent itself.
        main.findViewById(R.id.touchPhotos).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(KBXAlbumActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<KBXAlbumActivity> ctl = Robolectric.buildActivity(KBXAlbumActivity.class, open).setup();
        final KBXAlbumActivity album = ctl.get();

        // job 1: newest date first, its newest photo first
        RecyclerView grid = LocalAlbumTestSupport.waitForGrid(album, 5);
        // Five rows are two date headers plus three photos: header DAY2, C, B, header DAY1, A;
        // that is why child 0 and child 3 carry the headers.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(SJCamTools.formatDateForHMS(DAY2 / 1000), ((TextView) grid.getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertEquals(SJCamTools.formatDateForHMS(DAY1 / 1000), ((TextView) grid.getChildAt(3).findViewById(R.id.header)).getText().toString());

        // job 3: a tap opens the preview on that photo; swiping moves on; photos zoom
        grid.getChildAt(2).findViewById(R.id.iv_bg).performClick();
        // Row 2 is photo B, which is the second photo overall because headers are skipped.
        Intent preview = shadowOf(album).getNextStartedActivity();
        assertEquals(AlbumPreviewActivity.class.getName(), preview.getComponent().getClassName());
        AlbumPreviewActivity pa = Robolectric.buildActivity(AlbumPreviewActivity.class, preview).setup().get();
        // The pager counts only photos (C=0, B=1, A=2), so tapping row 2 opens item 1.
        assertEquals(1, pa.getViewPager().getCurrentItem());
        pa.getViewPager().setCurrentItem(2);
        // The label is one-based over the three photos, so item 2 reads "3/3".
        assertEquals("3/3", ((TextView) pa.findViewById(R.id.album_preview_index)).getText().toString());
        // Child 0 is the first page the pager has attached, which need not be the current item.
        PhotoView pv = (PhotoView) pa.getViewPager().getChildAt(0).findViewById(R.id.iv_bg);
        assertTrue(pv.canZoom());

        // jobs 4/5: select mode, select all, delete asks, then removes the files
        shadowOf(album).clickMenuItem(R.id.menu_kbx_select);
        // Select-all counts only photos and not headers, so deleteMap holds 3 entries and the
        // button text ends in "(3)".
        assertTrue(CameraParmeras.IsSelectFiles);
        album.findViewById(R.id.selectAllButton).performClick();
        assertEquals(3, CameraParmeras.deleteMap.size());
        assertTrue(((Button) album.findViewById(R.id.deleteFilesButton)).getText().toString().endsWith("(3)"));

        album.findViewById(R.id.deleteFilesButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The file still exists while the dialog is open, which shows that nothing is deleted
        // before the user confirms.
        assertTrue(ask.isShowing());
        assertTrue(a.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button, so the started delete activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent delete = shadowOf(album).getNextStartedActivity();
        assertEquals(DlgForDeleteLocalProcessActivity.class.getName(), delete.getComponent().getClassName());
        // The started intent is only recorded, so the delete activity is built here for its
        // lifecycle to run.
        Robolectric.buildActivity(DlgForDeleteLocalProcessActivity.class, delete).setup();
        // waitFor gives up silently after about 200 rounds, so the assertions below are what fail
        // if the grid never empties.
        LocalAlbumTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rv = LocalAlbumTestSupport.shownGrid(album);
                return rv != null && rv.getAdapter().getItemCount() == 0;
            }
        });
        assertFalse(a.exists() || b.exists() || c.exists());
        assertEquals(0, LocalAlbumTestSupport.shownGrid(album).getAdapter().getItemCount());
        // After a completed delete the album is back out of select mode.
        assertFalse(CameraParmeras.IsSelectFiles);
        ctl.pause().stop().destroy();
    }

    @Test
    public void photoPageKeepsItsEventsWhenTheAlbumViewIsMadeAgain() throws Exception {
        // One photo gives two rows: its date header and the photo itself.
        LocalAlbumTestSupport.put("A.JPG", DAY1);
        ActivityController<KBXAlbumActivity> ctl = Robolectric.buildActivity(KBXAlbumActivity.class).setup();
        LocalAlbumTestSupport.waitForGrid(ctl.get(), 2);

        // The detach and attach are committed at once, so the album fragment's view is destroyed
        // and created again while the fragment object stays the same.
        Fragment album = LocalAlbumTestSupport.remakeAlbumView(ctl.get());
        assertEquals(2, LocalAlbumTestSupport.waitForGrid(ctl.get(), 2).getAdapter().getItemCount());
        // The photo page is the album's first child fragment, and it must still be registered with
        // EventBus after its view is rebuilt.
        assertTrue(EventBus.getDefault().isRegistered(album.getChildFragmentManager().getFragments().get(0)));
        ctl.pause().stop().destroy();
    }

    @Test
    public void albumAdapterHeadersFollowTheListNotTheBindOrder() {
        // B and C share DAY2 and A is on DAY1; times are given in seconds, and the list is ordered
        // newest day first.
        List<AlbumItemModel> items = Arrays.asList(new AlbumItemModel("/b.JPG", DAY2 / 1000, 1),
                new AlbumItemModel("/c.JPG", DAY2 / 1000, 1), new AlbumItemModel("/a.JPG", DAY1 / 1000, 1));
        AlbumAdapter adapter = new AlbumAdapter(items, RuntimeEnvironment.getApplication(), 1);
        // A single holder is reused for every bind, which imitates RecyclerView recycling one row
        // across positions.
        AlbumAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        TextView header = (TextView) row.itemView.findViewById(R.id.header);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, header.getVisibility());
        // the row is recycled for the next item of the same day, then for the other day and back
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, header.getVisibility());
        // Position 2 starts a new day, so the reused row shows the DAY1 header text.
        adapter.onBindViewHolder(row, 2);
        assertEquals(SJCamTools.formatDateForHMS(DAY1 / 1000), header.getText().toString());
        adapter.onBindViewHolder(row, 1);
        // Going back to position 1 hides the header again, so visibility is decided by comparing
        // the item with the one before it in the list, not by what the last bind left on the row.
        assertEquals(View.GONE, header.getVisibility());
    }

    /** The photo viewer's image: first of two photos, then paging back from the second. */
    @Test
    public void viewerPagesFromTheFirstPhotoAndStaysPutOtherwise() {
        Bitmap first = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        final SwitchImageView view = new SwitchImageView(RuntimeEnvironment.getApplication(), null);
        final List<Integer> pages = new ArrayList<Integer>();
        // An array lets the anonymous handler change the count.
        final int[] slidesDone = {0};
        // The first handler receives the view's messages: any what other than 3 is recorded as a
        // page number, and what 3 is counted and answered with updateImageBitmap(null).
        view.setPageChange(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 3) {
                    pages.add(msg.what);
                } else {
                    // as the viewer does: the page is in place, touch is taken again
                    slidesDone[0]++;
                    view.updateImageBitmap(null);
                }
            }
        }, new Handler(Looper.getMainLooper()));
        view.setPlayBtn(new ImageView(RuntimeEnvironment.getApplication()));
        // The view is laid out at 1000x1000 and drawn onto an off-screen canvas of the same size,
        // because drag needs draw calls to advance it.
        view.layout(0, 0, 1000, 1000);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        // The argument order, as used here, is the shown photo, the one after it, then the one
        // before it; compare the call where second is shown with first before it.
        view.setImageBitmap(first, second, null, false, true);

        // dragged toward the next photo and back: no page change, and redraws leave it in place
        drag(view, canvas, 500, 200, 500);
        // A drag out by 300 px and back again, followed by redraws and a bare tap, must send no
        // page message at all.
        for (int i = 0; i < 5; i++) view.draw(canvas);
        drag(view, canvas, 500);
        assertEquals(Arrays.<Integer>asList(), pages);
        // dragged toward the next photo: it pages there
        drag(view, canvas, 500, 200);
        // A net 300 px drag to the left on the first photo pages to the next one and sends what 2.
        assertEquals(Arrays.asList(2), pages);

        // on the second photo, paging back; the view's size changes, and the photo is set again
        view.setImageBitmap(second, null, first, false, true);
        // A 300 px drag to the right on the second photo pages back and sends what 1.
        drag(view, canvas, 500, 800);
        assertEquals(Arrays.asList(2, 1), pages);
        view.setImageBitmap(first, second, null, false, true);
        view.draw(canvas);
        // The height changes to 900 between two identical setImageBitmap calls, and the counter is
        // cleared just before the second call.
        view.layout(0, 0, 1000, 900);
        slidesDone[0] = 0;
        view.setImageBitmap(first, second, null, false, true);
        view.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        // After the resize and re-set, at least one what-3 message must still come, which shows
        // the slide completes again.
        assertTrue(slidesDone[0] > 0);
    }

    /**
     * Lets a set image slide in, then one finger goes down at xs[0], moves in 30 px steps through
     * the other points, and is lifted.
     */
    private static void drag(SwitchImageView view, Canvas canvas, float... xs) {
        // Twenty frames with 40 ms idles give 800 ms of main-looper time for a newly set image to
        // finish sliding in before any touch.
        for (int i = 0; i < 20; i++) {
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        // Every event shares the same time stamp t.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 500, 0));
        float x = xs[0];
        // Each target is reached in steps of at most 30 px, and Math.min makes the last step land
        // exactly on it so the loop ends; for example, 500 to 200 is ten steps of 30. When the
        // target equals x, as the first one always does, the do-while still sends one move with a
        // zero step.
        for (float to : xs) {
            do {
                x += Math.signum(to - x) * Math.min(30, Math.abs(to - x));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 500, 0));
                view.draw(canvas);
            } while (x != to);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 500, 0));
        // The 400 ms idle lets the release's settle or page animation finish before the caller
        // checks pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
