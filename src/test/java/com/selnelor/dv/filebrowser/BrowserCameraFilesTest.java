/*
 * Robolectric tests that drive PriviewImageActvity's camera file browser against a local HTTP
 * camera server from CameraStandIn. setUp starts the server, points the app's static camera
 * settings at it, makes photos and videos, clears the local download folder and launches the
 * browser. Each screen the browser starts for a result is taken from its shadow by open, built,
 * clicked, and its result is handed back through answer. waitUntil advances the main looper while
 * worker threads talk to the server, so every check after an action is polled rather than made
 * once.
 */
package com.selnelor.dv.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.gku.xtugo.R;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiFileInfo;
import com.selnelor.dv.dlg.DlgConfirmActivity;
import com.selnelor.dv.dlg.DlgForDeleteProcessActivity;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.dv.imagelookover.SwitchImageActivity;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.player.VideoControlActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.DownLoadFileUtils;
import com.selnelor.standin.CameraStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the camera's files in PriviewImageActvity against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowserCameraFilesTest {
    /**
     * Address the server actually bound; setUp may move past addresses already taken.
     */
    private String IP;
    private CameraStandIn cam;
    private File media;
    private PriviewImageActvity pia;
    /**
     * Intent of the screen last built by open; answer needs it so receiveResult routes the result
     * to the request that started that screen.
     */
    private Intent lastRequest;
    /**
     * MesageEvents seen on the EventBus; tests look for a download-finish or SD-card-full event
     * among them.
     */
    private final List<MesageEvent> events = new ArrayList<>();

    public class Listener {
        @Subscribe
        public void on(MesageEvent e) {
            events.add(e);
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        // Temporary folder that the server uses as its SD card; media files sit under
        // DCIM/100MEDIA.
        File sd = Files.createTempDirectory("browser-sd").toFile();
        // ports are fixed: another run of this test may hold an address, so take the next free one
        for (int i = 1; cam == null; i++) {
            try {
                cam = CameraStandIn.start("127.0.6." + i, sd, true);
            } catch (java.net.BindException e) {
                if (i == 30) throw e;
            }
        }
        IP = cam.getIp();
        media = new File(sd, "DCIM/100MEDIA");
        // These settings are static and read by the app when it builds camera URLs, so each test
        // points them at this run's server.
        G.dv.setIP(IP);
        CameraParmeras.baseIp = IP;
        CameraParmeras.BaseUrl = "http://" + IP + "/cgi-bin/hi3510/";
        CameraParmeras.IsNewAPP = true;
        DV.IsConnectCamera = true;
        cam.changeMode("Normal Photo");
        for (int i = 0; i < 3; i++) cam.pressShutter();
        cam.changeMode("Normal Video");
        for (int i = 0; i < 4; i++) cam.pressShutter();
        // A clip written straight into the media folder and dated one day (86,400,000 ms) earlier;
        // the player test uses it as the .MOV that opens in VideoControlActivity.
        File clip = new File(media, "CLIP_0001.MOV");
        Files.write(clip.toPath(), new byte[]{1, 2, 3, 4, 5});
        clip.setLastModified(clip.lastModified() - 86400000L);
        // Empties the phone-side download folder so each download assertion starts with no earlier
        // copy.
        for (File f : G.localUpdateDataPath.listFiles()) f.delete();
        EventBus.getDefault().register(listener);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PriviewImageActvity.class);
        in.putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
        // setup() takes the browser through create, start and resume, which starts its first
        // listing.
        pia = Robolectric.buildActivity(PriviewImageActvity.class, in).setup().get();
        // The browser opens on the video segment; listing is asynchronous, so setUp waits for
        // three entries.
        waitUntil("the video list", () -> names().size() == 3);
    }

    @After
    public void tearDown() {
        // The EventBus is a process-wide singleton; without unregistering, this test's listener
        // would keep collecting events in later tests.
        EventBus.getDefault().unregister(listener);
        // cam stays null when no address could be bound; stopping frees the address for the next
        // run.
        if (cam != null) cam.stop();
    }

    @Test
    public void listsVideosThenPhotosWithThumbnailsAndFollowsTheSdCard() throws Exception {
        // The grid must list videos in the same order as the camera reports them.
        assertEquals(cameraNames(false), names());
        waitUntil("the thumbnails", () -> thumb(0) != null && thumb(1) != null);
        // Segment 1 is the photo list; tapping it again after a new shot must reload it.
        tapSegment(1);
        waitUntil("the photo list", () -> names().equals(cameraNames(true)) && names().size() == 3);
        waitUntil("a photo thumbnail", () -> thumb(0) != null);

        cam.changeMode("Normal Photo");
        cam.pressShutter();
        tapSegment(1);
        waitUntil("the new photo", () -> names().size() == 4 && names().equals(cameraNames(true)));

        // MessageService is started so the camera's card-removal and card-insertion notices reach
        // the browser; destroy in finally stops it even if a wait fails.
        ServiceController<MessageService> push = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        try {
            // Gives the service half a second after start before the card is pulled.
            Thread.sleep(500);
            cam.removeSdCard();
            waitUntil("the list of the removed card", () -> names().isEmpty());
            cam.insertSdCard();
            waitUntil("the list of the card put back", () -> names().size() == 4);
        } finally {
            push.destroy();
        }
    }

    @Test
    public void photoOpensInViewerThatSwipesAndVideosOpenInPlayers() throws Exception {
        tapSegment(1);
        waitUntil("the photo list", () -> names().size() == 3);
        // Opens the second photo; the viewer must start on that same file.
        grid().performItemClick(cell(1), 1, 1);
        SwitchImageActivity viewer = open(SwitchImageActivity.class);
        assertEquals(names().get(1), name(viewer.getCurrentPath()));
        // dir -1 drags left to the next photo, 1 drags right to the previous one, stepping the
        // index 1 → 2 → 1 → 0.
        swipe(viewer, -1);
        waitUntil("the next photo", () -> viewer.getCurrentIndex() == 2);
        swipe(viewer, 1);
        waitUntil("the previous photo", () -> viewer.getCurrentIndex() == 1);
        swipe(viewer, 1);
        waitUntil("the first photo", () -> viewer.getCurrentIndex() == 0);

        tapSegment(0);
        waitUntil("the video list", () -> names().size() == 3);
        int mp4 = names().indexOf(cameraNames(false).get(1));
        // Drops intents started earlier so the next read returns the one from this click.
        shadowOf(pia).clearNextStartedActivities();
        grid().performItemClick(cell(mp4), mp4, mp4);
        Intent view = shadowOf(pia).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // .MP4 videos go to an outside player through ACTION_VIEW on the camera's HTTP URL with
        // type video/mp4.
        assertEquals("http://" + IP + "/sd/DCIM/100MEDIA/" + names().get(mp4), view.getDataString());
        assertEquals("video/mp4", view.getType());

        int mov = names().indexOf("CLIP_0001.MOV");
        grid().performItemClick(cell(mov), mov, mov);
        Intent play = shadowOf(pia).getNextStartedActivity();
        assertEquals(VideoControlActivity.class.getName(), play.getComponent().getClassName());
        VideoControlActivity player = Robolectric.buildActivity(VideoControlActivity.class, play).setup().get();
        VideoView vv = (VideoView) player.findViewById(R.id.browser_video_view);
        // The .MOV clip instead plays in the app's own player, streamed from the same URL form.
        assertEquals("http://" + IP + "/sd/DCIM/100MEDIA/CLIP_0001.MOV", shadowOf(vv).getVideoURIString());
    }

    @Test
    public void longPressMenuDownloadsReplacesOrKeepsBothAndShowsInfo() throws Exception {
        String name = names().get(0);
        File onCamera = new File(media, name);
        longPressMenu(0, R.id.browser_popup_download);
        DlgConfirmActivity ask = open(DlgConfirmActivity.class);
        // With no local copy yet the keep-both choice is hidden.
        assertEquals(View.GONE, ask.findViewById(R.id.browser_confirm_keep).getVisibility());
        click(ask, R.id.browser_confirm_ok);
        runDialog();
        File local = new File(G.localUpdateDataPath, name);
        assertArrayEquals(Files.readAllBytes(onCamera.toPath()), Files.readAllBytes(local.toPath()));
        assertTrue(events.stream().anyMatch(MesageEvent::isDownloadFinish));

        Files.write(local.toPath(), new byte[]{9});
        longPressMenu(0, R.id.browser_popup_download);
        ask = open(DlgConfirmActivity.class);
        click(ask, R.id.browser_confirm_ok);
        runDialog();
        assertArrayEquals(Files.readAllBytes(onCamera.toPath()), Files.readAllBytes(local.toPath()));

        Files.write(local.toPath(), new byte[]{9});
        longPressMenu(0, R.id.browser_popup_download);
        ask = open(DlgConfirmActivity.class);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.browser_confirm_keep).getVisibility());
        // With a local copy present, keep-both leaves it untouched and saves the download beside
        // it with _1 before the extension (X.MP4 → X_1.MP4).
        click(ask, R.id.browser_confirm_keep);
        runDialog();
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(local.toPath()));
        File copy = new File(G.localUpdateDataPath, name.replace(".MP4", "_1.MP4"));
        assertArrayEquals(Files.readAllBytes(onCamera.toPath()), Files.readAllBytes(copy.toPath()));

        longPressMenu(0, R.id.browser_popup_info);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // The info dialog's text is polled until it holds both the name and the size formatted by
        // HiFileInfo.formatSize.
        waitUntil("the size in the info", () -> text(info).contains(name)
                && text(info).contains(HiFileInfo.formatSize(onCamera.length())));
    }

    @Test
    public void longPressDeleteRemovesTheFileFromCameraAndList() throws Exception {
        String name = names().get(2);
        longPressMenu(2, R.id.browser_popup_delete);
        confirmDelete();
        waitUntil("the shorter list", () -> names().size() == 2 && !names().contains(name));
        // The delete must reach the camera, not only the list.
        assertFalse(new File(media, name).exists());
    }

    @Test
    public void severalSelectedDownloadThenDelete() throws Exception {
        // Opening the menu's download entry enters selection mode; ibConfirm then acts on the
        // selected cells.
        menu(R.id.ibdownload);
        select(0);
        select(2);
        pia.findViewById(R.id.ibConfirm).performClick();
        click(open(DlgConfirmActivity.class), R.id.browser_confirm_ok);
        runDialog();
        for (int i : new int[]{0, 2}) {
            String n = names().get(i);
            assertArrayEquals(Files.readAllBytes(new File(media, n).toPath()),
                    Files.readAllBytes(new File(G.localUpdateDataPath, n).toPath()));
        }
        // The unselected middle entry must not be downloaded.
        assertFalse(new File(G.localUpdateDataPath, names().get(1)).exists());

        // Names are taken before deleting because the list shifts once entries go.
        List<String> gone = Arrays.asList(names().get(0), names().get(1));
        menu(R.id.ibdelete);
        select(0);
        select(1);
        pia.findViewById(R.id.ibConfirm).performClick();
        confirmDelete();
        waitUntil("the list without both", () -> names().size() == 1 && !names().contains(gone.get(0))
                && !names().contains(gone.get(1)));
        assertEquals(names(), cameraNames(false));
    }

    @Test
    public void downloadOfAFileGoneFromTheCameraStillEndsTheDialog() throws Exception {
        menu(R.id.ibdownload);
        select(0);
        select(1);
        String gone = names().get(0), kept = names().get(1);
        // The file is removed from the camera's folder after selection, so the app asks for a file
        // that no longer exists.
        assertTrue(new File(media, gone).delete());
        pia.findViewById(R.id.ibConfirm).performClick();
        click(open(DlgConfirmActivity.class), R.id.browser_confirm_ok);
        runDialog();
        assertFalse(new File(G.localUpdateDataPath, gone).exists());
        // The failed file must not stop the dialog from ending or the other file from downloading.
        assertTrue(new File(G.localUpdateDataPath, kept).exists());
        assertTrue(events.stream().anyMatch(MesageEvent::isDownloadFinish));
    }

    @Test
    public void downloadWithoutRoomOnThePhoneSavesNothing() throws Exception {
        String name = names().get(0);
        // Points external storage at a folder that does not exist, so the download finds no room.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                new File(G.localUpdateDataPath, "absent").toPath());
        longPressMenu(0, R.id.browser_popup_download);
        click(open(DlgConfirmActivity.class), R.id.browser_confirm_ok);
        runDialog();
        assertTrue(events.stream().anyMatch(MesageEvent::isSDCardFull));
        assertFalse(new File(G.localUpdateDataPath, name).exists());
        // Neither the file nor its .TMP partial may be left behind.
        assertFalse(new File(G.localUpdateDataPath, name + ".TMP").exists());
    }

    @Test
    public void socketDownloadReplacesAnEarlierFileAndRunsAgainAfterACancel() throws Exception {
        String name = names().get(0);
        File local = new File(G.localUpdateDataPath, name);
        Files.write(local.toPath(), new byte[]{9});
        // Synchronized because the progress listener runs on the download thread while waitUntil
        // reads the list on the test thread.
        List<Integer> progress = java.util.Collections.synchronizedList(new ArrayList<>());
        DownLoadFileUtils socket = DownLoadFileUtils.getInstance(pia);
        socket.setDownloadProgressListener((percentage, file) -> progress.add(percentage));
        String url = "http://" + IP + "/sd/DCIM/100MEDIA/" + name;
        socket.createConnection(url, local.getPath());
        waitUntil("the socket download", () -> progress.contains(100));
        assertArrayEquals(Files.readAllBytes(new File(media, name).toPath()), Files.readAllBytes(local.toPath()));

        // After disConnect, a second createConnection to the same URL must run the download again
        // up to 100.
        socket.disConnect();
        progress.clear();
        socket.createConnection(url, local.getPath());
        waitUntil("the next socket download", () -> progress.contains(100));
        assertArrayEquals(Files.readAllBytes(new File(media, name).toPath()), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void backLeavesSelectionFirstAndLostCameraCloses() throws Exception {
        menu(R.id.ibdelete);
        select(0);
        assertEquals(View.VISIBLE, pia.findViewById(R.id.bottom_toolbar).getVisibility());
        // With a selection active, Back only leaves selection mode and hides the bottom toolbar;
        // the screen stays open.
        pia.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, pia.findViewById(R.id.bottom_toolbar).getVisibility());
        assertFalse(pia.isFinishing());
        pia.findViewById(R.id.ibback).performClick();
        assertTrue(pia.isFinishing());

        Intent in = new Intent(RuntimeEnvironment.getApplication(), PriviewImageActvity.class);
        in.putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
        PriviewImageActvity again = Robolectric.buildActivity(PriviewImageActvity.class, in).setup().get();
        // A lost-camera event must close a freshly opened browser.
        EventBus.getDefault().post(new DvDisconnectionEvent());
        waitUntil("the screen to close", again::isFinishing);
    }

    // ---- helpers ----

    private AbsListView grid() {
        // The browser's grid of files; every helper reads cells and items through it.
        return (AbsListView) pia.findViewById(R.id.ibImgGridView);
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            // Each adapter item is a HiDefine.PathConnection; only the file name of its strPath is
            // compared.
            out.add(name(((HiDefine.PathConnection) grid().getAdapter().getItem(i)).strPath));
        }
        return out;
    }

    private List<String> cameraNames(boolean photos) {
        List<String> out = new ArrayList<>();
        // Keeps the camera's own order, since tests compare the lists as ordered.
        for (String p : cam.listFiles(photos)) out.add(name(p));
        return out;
    }

    private static String name(String path) {
        // Text after the last '/'; a path without '/' gives lastIndexOf -1, so the whole string is
        // returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private View cell(int position) {
        // Measures and lays out the grid at 1080 by 20000 px so every item has a child view;
        // getChildAt is then indexed from the first visible position and gives null out of range.
        grid().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid().layout(0, 0, 1080, 20000);
        return grid().getChildAt(position - grid().getFirstVisiblePosition());
    }

    private Object thumb(int position) {
        View c = cell(position);
        // Null until the adapter has set a thumbnail drawable on the cell.
        return c == null ? null : ((ImageView) c.findViewById(R.id.browser_item_thumb)).getDrawable();
    }

    private void tapSegment(int index) {
        ((android.view.ViewGroup) pia.findViewById(R.id.segment_control)).getChildAt(index).performClick();
    }

    private void select(int position) {
        // In selection mode an item click toggles that cell's selection.
        grid().performItemClick(cell(position), position, position);
    }

    private void menu(int entry) throws Exception {
        pia.findViewById(R.id.ibPreviewMenu).performClick();
        // The menu popup is reachable only through the private preViewWindow field, so it is read
        // by reflection.
        java.lang.reflect.Field f = PriviewImageActvity.class.getDeclaredField("preViewWindow");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(pia);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
    }

    private void longPressMenu(int position, int entry) throws Exception {
        // Calls the grid's long-click listener directly; the browser answers by starting
        // PopupWinforPreviewActivity for a result.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), cell(position), position, position);
        Activity popup = open(PopupWinforPreviewActivity.class);
        click(popup, entry);
    }

    private void confirmDelete() throws Exception {
        click(open(DlgConfirmActivity.class), R.id.browser_confirm_ok);
        runDialog();
    }

    /** Runs the started progress dialog until it closes and hands its result back. */
    private void runDialog() throws Exception {
        // The progress dialog is started by the browser after the confirm result arrives.
        DlgForDeleteProcessActivity dlg = open(DlgForDeleteProcessActivity.class);
        waitUntil("the progress dialog to end", dlg::isFinishing);
        answer(dlg);
        // A condition already true still idles the main looper once for 50 ms, so messages posted
        // by the result run before the test goes on.
        waitUntil("the dialog's last messages", () -> true);
    }

    private <T extends Activity> T open(Class<T> cls) {
        // Each call consumes one started-for-result intent; asserting the class catches an
        // unexpected or missing screen.
        ShadowActivity.IntentForResult r = shadowOf(pia).getNextStartedActivityForResult();
        assertNotNull("no activity started for " + cls.getSimpleName(), r);
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        lastRequest = r.intent;
        return Robolectric.buildActivity(cls, r.intent).setup().get();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Every button clicked this way must close its screen before its result is passed on.
        assertTrue(a.isFinishing());
        answer(a);
    }

    private void answer(Activity a) {
        // Only a set result intent is passed on; a result code without an intent is not.
        if (shadowOf(a).getResultIntent() != null) {
            shadowOf(pia).receiveResult(lastRequest, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
    }

    private static String text(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** A horizontal drag over the viewer's image: dir -1 to the left (next), 1 to the right (previous). */
    private void swipe(SwitchImageActivity viewer, int dir) throws Exception {
        View v = viewer.findViewById(R.id.browser_viewer_image);
        waitUntil("the viewer's layout", () -> v.getWidth() > 0);
        drawFrames(v);
        float w = v.getWidth(), y = v.getHeight() / 2f;
        // Starts at 90% of the width for a left drag, 10% for a right one; ten moves of 6% each
        // cover 60%, so on a 1000 px view a left drag goes 900 → 300.
        float x0 = dir < 0 ? w * 0.9f : w * 0.1f;
        android.graphics.Canvas c = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Events are 10 ms apart; min(i, 10) makes the UP land where the last move ended.
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, action, x0 + dir * w * 0.06f * Math.min(i, 10), y, 0));
            // Each move is drawn so the view's drag rendering runs as it would on screen.
            if (action == android.view.MotionEvent.ACTION_MOVE) v.draw(c);
        }
        drawFrames(v);
    }

    /** Draws the view for a while, as the screen would, so its slide animations run to their end. */
    private static void drawFrames(View v) throws Exception {
        android.graphics.Canvas c = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Thirty frames of 40 ms looper time add 1.2 s of animation, with 10 ms real sleeps for
        // other threads.
        for (int i = 0; i < 30; i++) {
            v.draw(c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(10);
        }
    }

    private static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
        // The 15-second limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round first advances the main looper by 50 ms so posted work runs, then checks,
            // then sleeps 20 ms so server and download threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(cond.call())) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
