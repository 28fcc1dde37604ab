/*
 * Drives MainActivity's live screen under Robolectric against a CameraStandIn on a local address,
 * with the app's own MessageService running as the push channel. Each test calls enter, which
 * starts the camera, points the app's static configuration at it, launches the activity and waits
 * for the first status poll. The test then acts through clicks or camera-side changes and polls
 * with waitUntil until the screen or the camera shows the result. Small helpers look up views
 * inside the layoutFragPort bar, fetch the latest popup, and read the static player field by
 * reflection, while tearDown takes down whatever enter created.
 */
package com.selnelor.dv.live;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.ui.ConnectionTestSupport;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.standin.CameraStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.selnelor.dv.ui.ConnectionTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live view (issue 4) through MainActivity against the camera stand-in: the app's own code does
 * the HTTP, push channel and RTSP check; the test only plays the user and the camera's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMainActivityTest {
    /**
     * Used for the camera, the joined Wi-Fi and CameraParmeras.baseIp alike, and the RTSP URL
     * asserted in the first test is built from it; it lies in the loopback range, so the camera
     * listens locally.
     */
    private static final String IP = "127.0.4.2";
    private CameraStandIn cam;
    private ServiceController<MessageService> push;
    private ActivityController<MainActivity> ctl;
    private MainActivity act;

    /** Joins the camera's Wi-Fi and enters the live screen, as the connected tab's enter button does. */
    private void enter(boolean newApp, String mode) throws Exception {
        ConnectionTestSupport.reset();
        // A fresh temporary directory per call, so the listFiles counts the tests assert start
        // from this test's own files only.
        cam = CameraStandIn.start(IP, Files.createTempDirectory("live-sd").toFile(), newApp);
        // A null mode leaves the camera in the mode it starts in; old-protocol tests pass numeric
        // strings, new-protocol tests pass mode names.
        if (mode != null) {
            cam.changeMode(mode);
        }
        ConnectionTestSupport.joinWifi(IP);
        // Set before buildActivity, so the create and resume that setup() runs already see this
        // camera's address, protocol flag and software version.
        CameraParmeras.baseIp = IP;
        CameraParmeras.IsNewAPP = newApp;
        CameraParmeras.VersionNo = cam.getSoftversion();
        // A new DV each time, so the wait below cannot pass on sdCardInfo or batteryInfo left from
        // an earlier test.
        G.dv = new DV();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        // The host runs the service the screen starts: the camera's push channel.
        push = Robolectric.buildService(MessageService.class).create().startCommand(0, 0);
        // enter returns only once both SD card and battery info have arrived in G.dv, so every
        // test starts with the status loaded.
        waitUntil("status polled", new Callable<Boolean>() {
            public Boolean call() {
                return G.dv.sdCardInfo != null && G.dv.batteryInfo != null;
            }
        });
    }

    /**
     * Calls surfaceDestroyed on each callback registered on the SurfaceView's fake holder before
     * running pause, stop and destroy, then destroys the push service and stops the camera. Each
     * step is skipped when its field was never set, as when enter failed early or a test already
     * stopped the camera and cleared cam.
     */
    @After
    public void tearDown() throws Exception {
        if (ctl != null) {
            for (SurfaceHolder.Callback cb : shadowOf(surface()).getFakeSurfaceHolder().getCallbacks()) {
                cb.surfaceDestroyed(surface().getHolder());
            }
            ctl.pause().stop().destroy();
        }
        if (push != null) {
            push.destroy();
        }
        if (cam != null) {
            cam.stop();
        }
    }

    private SurfaceView surface() {
        return (SurfaceView) act.findViewById(R.id.surfaceView);
    }

    /**
     * Views are searched inside layoutFragPort, so an id that also exists elsewhere in the
     * activity resolves to the bar's copy.
     */
    private View bar(int id) {
        return act.findViewById(R.id.layoutFragPort).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) bar(id)).getText().toString();
    }

    /**
     * Clicks only after the view is both enabled and VISIBLE, that is, in a state a user could
     * tap; the wait's message names the view by its resource entry name, so a timeout says which
     * control never became ready.
     */
    private void clickWhenEnabled(final int id) throws Exception {
        waitUntil("enabled " + act.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            public Boolean call() {
                return bar(id).isEnabled() && bar(id).getVisibility() == View.VISIBLE;
            }
        });
        bar(id).performClick();
    }

    /**
     * Returns the popup window most recently created in the application, and fails the test if
     * there is none or it is not showing.
     */
    private PopupWindow popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(w);
        assertTrue(w.isShowing());
        return w;
    }

    /**
     * f.get(null) works because player is a static field; the result can be null before the
     * surface exists, which is why the playing wait checks for null first.
     */
    private static HiCamPlayer player() throws Exception {
        Field f = MainActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (HiCamPlayer) f.get(null);
    }

    @Test
    public void enterStartsPlayerAndStatusBarFollowsCamera() throws Exception {
        enter(false, null);
        // Calls surfaceCreated on each registered callback, as the system would when the surface
        // appears; the playing wait below relies on this.
        for (SurfaceHolder.Callback cb : shadowOf(surface()).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface().getHolder());
        }
        waitUntil("player playing", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return player() != null && player().isPlaying();
            }
        });
        assertEquals("rtsp://" + IP + ":554/livestream/12", player().getDataSource());
        waitUntil("status bar", new Callable<Boolean>() {
            public Boolean call() {
                ImageView battery = (ImageView) bar(R.id.ivBatteryCapacity);
                // Level 85, a 32.0G total and 1080P60 are what the camera reports at start;
                // storage is matched only on its "/total" suffix.
                return battery.getDrawable() != null && battery.getDrawable().getLevel() == 85
                        && text(R.id.tvStorageAvailable).endsWith("/32.0G") && "1080P60".equals(text(R.id.tvResolution));
            }
        });
        // Changing battery and SD capacity on the camera after entry checks that the bar keeps
        // following the camera rather than being set once; 16000 MB is expected to read as /16.0G.
        cam.setBattery(40);
        cam.setSdCapacityMb(16000);
        waitUntil("status bar follows", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) bar(R.id.ivBatteryCapacity)).getDrawable().getLevel() == 40
                        && text(R.id.tvStorageAvailable).endsWith("/16.0G");
            }
        });
    }

    @Test
    public void shutterTakesPhotoAndRecordStartsAndStops() throws Exception {
        enter(false, "0");
        // In mode "0" the shutter takes a photo: the wait requires exactly one file in
        // listFiles(true) and the prompt showing the saved string.
        clickWhenEnabled(R.id.ivCommand);
        waitUntil("photo saved", new Callable<Boolean>() {
            public Boolean call() {
                TextView prompt = (TextView) act.findViewById(R.id.tvPrompt);
                return cam.listFiles(true).size() == 1 && act.getString(R.string.saved).equals(prompt.getText().toString());
            }
        });
        // The camera-side mode change is waited for in G.dv.Nomode before the next press; pressing
        // earlier would act on the previous mode.
        cam.changeMode(20);
        waitUntil("video mode pushed", new Callable<Boolean>() {
            public Boolean call() {
                return G.dv.Nomode == 20;
            }
        });
        clickWhenEnabled(R.id.ivCommand);
        // A time of 00:00:01 to 00:00:09 proves the counter is running while the camera reports
        // working, not frozen at zero.
        waitUntil("recording with running time", new Callable<Boolean>() {
            public Boolean call() {
                return cam.isWorking() && bar(R.id.tvRecordTime).getVisibility() == View.VISIBLE
                        && text(R.id.tvRecordTime).matches("00:00:0[1-9]");
            }
        });
        // The same button stops recording; afterwards the camera holds one file in
        // listFiles(false) and the time cell is hidden again.
        clickWhenEnabled(R.id.ivCommand);
        waitUntil("recording stopped, file written", new Callable<Boolean>() {
            public Boolean call() {
                return !cam.isWorking() && cam.listFiles(false).size() == 1
                        && bar(R.id.tvRecordTime).getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void newAppPhotoAndTimerPhoto() throws Exception {
        enter(true, "Normal Photo");
        final TextView prompt = (TextView) act.findViewById(R.id.tvPrompt);
        clickWhenEnabled(R.id.ivCommand);
        waitUntil("photo saved", new Callable<Boolean>() {
            public Boolean call() {
                return cam.listFiles(true).size() == 1 && act.getString(R.string.saved).equals(prompt.getText().toString());
            }
        });
        // Timing Photo carries 5S in modeConfig, checked before the press so the countdown below
        // starts from five seconds.
        cam.changeMode("Timing Photo");
        waitUntil("timer mode", new Callable<Boolean>() {
            public Boolean call() {
                return "Timing Photo".equals(G.dv.Strmode) && "5S".equals(G.dv.modeConfig.GeneralPurposeCurrentValue);
            }
        });
        clickWhenEnabled(R.id.ivCommand);
        // The new protocol shows the countdown in the record-time cell.
        waitUntil("counting down", new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for 00:00:04, one tick after a 5S start, catches the countdown in
                // progress; the assert that follows shows the second photo has not been taken yet.
                return bar(R.id.tvRecordTime).getVisibility() == View.VISIBLE && "00:00:04".equals(text(R.id.tvRecordTime));
            }
        });
        assertEquals(1, cam.listFiles(true).size());
        // After the countdown the second photo exists, the time cell hides and the settings button
        // is visible again.
        waitUntil("timer photo taken", new Callable<Boolean>() {
            public Boolean call() {
                return cam.listFiles(true).size() == 2 && bar(R.id.tvRecordTime).getVisibility() != View.VISIBLE
                        && bar(R.id.ivSettings).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void noSdCardRefusesShutter() throws Exception {
        enter(false, "0");
        cam.removeSdCard();
        // Either sdCardInfo cleared or sdState 2 is accepted as the card being gone.
        waitUntil("card gone", new Callable<Boolean>() {
            public Boolean call() {
                return G.dv.sdCardInfo == null || G.dv.sdCardInfo.sdState == 2;
            }
        });
        // Clicked directly, without clickWhenEnabled; the press shows the no_sd_card toast and the
        // button stays enabled.
        bar(R.id.ivCommand).performClick();
        assertEquals(act.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
        assertTrue(bar(R.id.ivCommand).isEnabled());
    }

    @Test
    public void oldGridModeChangeReachesCameraAndBars() throws Exception {
        enter(false, "10");
        waitUntil("burst cell", new Callable<Boolean>() {
            public Boolean call() {
                return G.dv.Nomode == 10 && bar(R.id.layoutSetCapture).getVisibility() == View.VISIBLE;
            }
        });
        clickWhenEnabled(R.id.layoutSetMode);
        // Picks slaveModeMultiContinuous in the mode popup; the wait checks the round trip: camera
        // in mode 12, G.dv updated, 8M shown and the capture cell gone.
        popup().getContentView().findViewById(R.id.slaveModeMultiContinuous).performClick();
        waitUntil("continuous mode", new Callable<Boolean>() {
            public Boolean call() {
                return "12".equals(cam.getMode()) && G.dv.Nomode == 12 && "8M".equals(text(R.id.tvResolution))
                        && bar(R.id.layoutSetCapture).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void newAppModeListChangesCameraMode() throws Exception {
        enter(true, null);
        // Waits for CameraParmeras.VideoModel and the current mode before the popup is opened.
        waitUntil("modes loaded", new Callable<Boolean>() {
            public Boolean call() {
                return CameraParmeras.VideoModel != null && "Normal Video".equals(G.dv.Strmode);
            }
        });
        clickWhenEnabled(R.id.layoutSetMode);
        View content = popup().getContentView();
        // Switches the popup to the photo list before an item is picked from it.
        content.findViewById(R.id.tvMasterModePhoto).performClick();
        RecyclerView list = (RecyclerView) content.findViewById(R.id.item_recycler);
        // Measured and laid out by hand, 600 px wide and at most 2000 px tall, so that view
        // holders exist for findViewHolderForAdapterPosition; a RecyclerView that has not been
        // laid out binds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        // Photo list order: Normal Photo, Timing Photo, ...
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil("timer photo mode", new Callable<Boolean>() {
            public Boolean call() {
                // The chosen mode has to reach both camera and screen, with the capture cell shown
                // and reading 5S.
                return "Timing Photo".equals(cam.getMode()) && "Timing Photo".equals(G.dv.Strmode)
                        && bar(R.id.layoutSetCapture).getVisibility() == View.VISIBLE
                        && "5S".equals(text(R.id.tvCaptureInfo));
            }
        });
    }

    @Test
    public void oldTimelapsePopupSetsInterval() throws Exception {
        enter(false, "22");
        waitUntil("time-lapse mode", new Callable<Boolean>() {
            public Boolean call() {
                return G.dv.Nomode == 22 && bar(R.id.layoutSetCapture).getVisibility() == View.VISIBLE;
            }
        });
        clickWhenEnabled(R.id.layoutSetCapture);
        // Row for an interval of 5, from the popup opened just above.
        final View row = popup().getContentView().findViewById(R.id.layoutRowTimelapse_5);
        // The rows offered are the camera's list, which starts with "0.5".
        waitUntil("rows from the camera's list", new Callable<Boolean>() {
            public Boolean call() {
                return row.getVisibility() == View.VISIBLE;
            }
        });
        // Picking the row sets the camera's recordtimelapse to "5", and the cell text is built
        // with format_recordtimelapse.
        row.performClick();
        waitUntil("interval set", new Callable<Boolean>() {
            public Boolean call() {
                return "5".equals(cam.getSetting("recordtimelapse"))
                        && act.getString(R.string.format_recordtimelapse, "5").equals(text(R.id.tvCaptureInfo));
            }
        });
    }

    @Test
    public void newAppCapturePopupAppliesValue() throws Exception {
        enter(true, "Burst Photo");
        waitUntil("burst item", new Callable<Boolean>() {
            public Boolean call() {
                return "Burst Photo".equals(G.dv.Strmode) && G.dv.modeConfig.GeneralPurposeValuesList != null
                        && bar(R.id.layoutSetCapture).isEnabled();
            }
        });
        // Clicked directly once the wait above has seen the capture cell enabled.
        bar(R.id.layoutSetCapture).performClick();
        ListView list = (ListView) popup().getContentView().findViewById(R.id.live_general_list);
        list.performItemClick(null, 2, 2); // "10 Photos"
        waitUntil("burst rate set", new Callable<Boolean>() {
            public Boolean call() {
                // The camera setting and the cell text both have to read "10 Photos" before the
                // refusal part starts.
                return "10 Photos".equals(cam.getSetting("Burst Rate")) && "10 Photos".equals(text(R.id.tvCaptureInfo));
            }
        });
        // A value the camera does not take (here: the camera is gone) is refused.
        cam.stop();
        // Cleared so tearDown does not stop the camera a second time.
        cam = null;
        clickWhenEnabled(R.id.layoutSetCapture);
        list = (ListView) popup().getContentView().findViewById(R.id.live_general_list);
        // Any choice now fails: the operation_failed toast shows and the cell keeps "10 Photos",
        // so the text changes only once the camera accepts a value.
        list.performItemClick(null, 0, 0);
        waitUntil("refused", new Callable<Boolean>() {
            public Boolean call() {
                return act.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast())
                        && "10 Photos".equals(text(R.id.tvCaptureInfo));
            }
        });
    }

    @Test
    public void playbackModeOnCameraReturnsHome() throws Exception {
        enter(false, null);
        // peekNextStartedActivity in the wait leaves the intent queued, so getNextStartedActivity
        // below can still check its FLAG_ACTIVITY_CLEAR_TOP flag.
        cam.changeMode(30);
        waitUntil("sent home", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(act).peekNextStartedActivity();
                return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        assertTrue((shadowOf(act).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(act.getString(R.string.playback_mode_no_live_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraButtonRecordingReachesScreen() throws Exception {
        enter(true, null);
        // Recording started on the camera itself, not in the app, is expected to show on the
        // screen as working state with a visible time cell.
        cam.startRecording();
        waitUntil("recording shown", new Callable<Boolean>() {
            public Boolean call() {
                return G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR
                        && bar(R.id.tvRecordTime).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void timeSyncOnEntryWhenSwitchOn() throws Exception {
        // Stores true through SPUtils before enter, so the activity starts with the switch on and
        // the synec_time toast is expected.
        SPUtils.getInstance().putData(true, RuntimeEnvironment.getApplication());
        enter(true, null);
        waitUntil("synced", new Callable<Boolean>() {
            public Boolean call() {
                return act.getString(R.string.synec_time).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void quickStoriesAddTimeReachesCamera() throws Exception {
        enter(true, "Quick Stories");
        cam.startRecording();
        // Looked up on the whole activity, not inside the bar.
        final View add = act.findViewById(R.id.short_video_add_time);
        waitUntil("quick stories running", new Callable<Boolean>() {
            public Boolean call() {
                return add.getVisibility() == View.VISIBLE
                        && act.findViewById(R.id.short_video_time_text).getVisibility() == View.VISIBLE;
            }
        });
        // Adding time shows short_video_add_time_text; stopping recording on the camera then hides
        // the add button and leaves one video file.
        add.performClick();
        waitUntil("time added", new Callable<Boolean>() {
            public Boolean call() {
                return act.findViewById(R.id.short_video_add_time_text).getVisibility() == View.VISIBLE;
            }
        });
        cam.stopRecording();
        waitUntil("quick stories ended", new Callable<Boolean>() {
            public Boolean call() {
                return add.getVisibility() != View.VISIBLE && cam.listFiles(false).size() == 1;
            }
        });
    }

    @Test
    public void browseSettingsAndLostCamera() throws Exception {
        enter(false, null);
        clickWhenEnabled(R.id.ivBrowseFile);
        // getNextStartedActivity removes the intent it returns, so the next call below sees the
        // settings start and not this one.
        Intent browse = shadowOf(act).getNextStartedActivity();
        assertEquals(PriviewImageActvity.class.getName(), browse.getComponent().getClassName());
        assertEquals(HiDefine.FILEBROESER_TYPE_DV, browse.getIntExtra("filebrowserType", -1));
        clickWhenEnabled(R.id.ivSettings);
        assertEquals(PreferActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertFalse(act.isFinishing());
        // isFinishing is already true right after post returns, so the event is handled during the
        // post itself.
        EventBus.getDefault().post(new DvDisconnectionEvent());
        assertTrue(act.isFinishing());
    }
}
