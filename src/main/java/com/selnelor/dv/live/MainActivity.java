/*
 * Runs the live camera screen around one main-thread MsgHandler, to which the 3-second
 * UpdateStateTask, the player callbacks and the command and popup worker threads post their
 * results as message codes. Device state arrives as broadcasts that MessageReceiver parses and
 * passes to processMsgSyncState or processMsgSyncStateStr. Those methods set G.dv.workState or
 * G.dv.workStateStr and then redraw every bar through updateUIByModeAndWorkState. A press on the
 * command button becomes a numbered command in pressCommandButton, runs on mHandlerThread, and
 * comes back as MSG_COMMAND_RESULT, so processMsgCommand can start or stop the SecondTimer and
 * re-enable the controls. Sleep and wake-up tear down and rebuild the timer, receivers and
 * services by calling the activity's own lifecycle methods.
 */
package com.selnelor.dv.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gku.xtugo.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.KeepAliveService;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.ui.BaseActivity;
import com.selnelor.dv.ui.PreferModelActivityStr;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.weight.GeneralPopupWindow;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live-view screen. It plays the camera's RTSP stream, polls battery and card state every 3 s,
 * applies state messages pushed by MessageService, and runs capture commands on a background
 * thread. CameraParmeras.IsNewAPP selects between two protocols: integer modes and states (Nomode,
 * workState) or string modes with workStateStr. Views are touched only on the main thread, through
 * handler, shortVideoHandler or runOnUiThread.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";// Debug TAG

    /**
     * Runs UpdateStateTask every 3000 ms. It is built in onStart only while the camera is awake,
     * and cancelled and nulled in onStop; a cancelled java.util.Timer cannot take new tasks, so
     * each start needs a fresh one.
     */
    private Timer timer;
    /**
     * Runnable that hides the overlay bars. It is posted 5 s after a touch ends or a popup closes,
     * and removed on touch-down, when a menu opens and in onStop.
     */
    private FullScreenTask fullScreenTask;
    /**
     * Landscape and portrait copies of the overlay. findIncludedViews shows one of them and points
     * the bar view fields at the views inside it, so these fields change identity on every
     * rotation.
     */
    private RelativeLayout layoutFragLand  = null;
    private RelativeLayout layoutFragPort  = null;
    private LinearLayout layoutInfoBar;
    private RelativeLayout layoutSettingBar;
    private RelativeLayout layoutCommandBar;

    // Info Bar View
    private TextView tvResolution;
    private TextView tvCaptureInfo;
    private ImageView ivBatteryCapacity;
    private TextView tvStorageAvailable;
    private TextView tvCountDownTime;

    // Setting Bar View
    private ImageView ivCaptureType;
    private ImageView ivWifiSignal;
    private ImageView ivSettings;

    // Command Bar View
    private ImageView ivBrowseFile;
    private TextView tvRecordTime;
    private ImageView ivLoopRecording;
    private ImageView ivRecordSign;
    private ImageView ivCommand;
    private ImageView ivModeMenu;

    /**
     * Overlay that switchWorkStateStr shows when a time-lapse video starts and hides when it ends.
     */
    private View RecordTimeLapseLayout;
    private ImageView mainTopLogo;

    // Mask View
    private View grayArea;
    private TextView tvPrompt;
    private ImageView ivSavedSign;
    private ImageView ivCountDownBackground;

    /**
     * Clickable cell that opens the work-mode menu; it is held as a plain View because only its
     * listeners, position and visibility are used.
     */
    private View layoutSetMode;
    /**
     * Full cover shown while the camera sleeps; its touch listener consumes every touch, so the
     * controls under it cannot be pressed.
     */
    private View coverOnPowerOff;
    private RelativeLayout layoutSetCapture;
    private ImageView ivPower;
    private ProgressBar pbStorgeUsageVolume;

    /**
     * Posts runnables to mHandlerThread, so executeCommand and G.dv.sleep() run one at a time, in
     * the order they were posted, off the main thread; onDestroy quits its looper.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mHandlerThread;

    private SurfaceView surface;
    private SurfaceHolder holder;
    /**
     * Written by SurfaceHolderCallback on the main thread and read by initPlayerThread, hence
     * volatile. While it is false no player is started and setSurfaceBlack does nothing.
     */
    private volatile boolean bSurfaceOK = false;
    /**
     * Static, so the player object is not tied to one activity instance. It is created, reset and
     * released only inside blocks that hold lock.
     */
    private static volatile HiCamPlayer  player;
    /**
     * Shared by the initAndStartPlayer worker and destroyPlayer, so a reset, prepare and start
     * sequence and a release cannot run at the same time.
     */
    private static final Object lock = new Object();

    /**
     * Main-thread handler that dispatches every MSG_ code below. It reaches the activity through a
     * WeakReference.
     */
    private final MsgHandler handler = new MsgHandler(this);

    /**
     * Message codes for handler; each one is handled by its own case in MsgHandler.handleMessage.
     */
    private static final int MSG_COMMAND_RESULT = 0;
    private static final int MSG_STATE_INFO = 1;
    private static final int MSG_HIDE_SAVED = 2;
    private static final int MSG_PLAYER_CONNECT = 3;
    private static final int MSG_SETTING_CHANGED = 4;
    private static final int MSG_STOP_TIMER = 5;
    private static final int MSG_PREFERENCE_LOADED = 7;
    private static final int MSG_CONFIGURATION_CHANGED = 8;
    private static final int MSG_SLEEP = 9;
    private static final int MSG_CHECK_WAKEUP = 10;
    private static final int MSG_WAKEUP_SUCCESS = 11;
    private static final int MSG_WAKEUP_FAILED = 12;
    private static final int MSG_ENABLE_BUTTONS = 13;
    private static final int MSG_DESTROY_PLAYER = 14;
    private static final int MSG_BLACK_SURFACE = 15;
    private static final int MSG_DV_IS_SLEEPING = 16;

    /**
     * Time-stretch button state: 0 shows the start icon and 1 the stop icon. shortVideoHandler
     * message 2 flips it after the device accepts a press, and updateShortVideoState reads it when
     * redrawing.
     */
    private int  CurrentTimeStretchState = 0;

    /**
     * The capture-setting or work-mode popup in use. hidePopwinMenu dismisses it before a new one
     * is assigned and whenever a sync message arrives.
     */
    private PopupWindow mWindow = null;

    /**
     * Set false by FullScreenTask and true on touch-down; processMsgConfigurationChanged uses it
     * to keep the bars hidden or shown across a rotation.
     */
    private boolean isShowOverlay = true;
    /**
     * Set once G.dv.getDeviceAttr returns 0; until then UpdateStateTask retries it on every tick.
     */
    private boolean deviceAttrLoaded = false;
    /**
     * Cleared in onStart so the next UpdateStateTask tick loads the preferences again.
     * updateInfoBar leaves the resolution text empty until it is true.
     */
    private boolean remotePreferLoaded = false;
    /**
     * Last thread started by initAndStartPlayer. Only the lock decides which thread may touch the
     * player; this field just keeps the reference.
     */
    private volatile Thread initPlayerThread = null;

    // Listen Home Key
    private HomeKeyReceiver homeKeyReceiver;
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * SSID recorded at the first CONNECTED broadcast after onStop cleared it. Later CONNECTED
     * broadcasts for a different SSID return before the MAC address is updated.
     */
    private String mStrSSID;
    private MessageReceiver messageReceiver;
    /**
     * Non-null only while a count runs. startSecondTimer and stopSecondTimer keep the visibility
     * of tvRecordTime and ivRecordSign in step with it.
     */
    private SecondTimer secondTimer;


    /**
     * Builds the views, services and command thread through initView, then starts the loading for
     * the active protocol. The string protocol asks for the work-mode list on a thread and redraws
     * everything one second later, without waiting for the request to finish. The integer protocol
     * loads the preferences on a thread and then redraws only the setting bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Log.d(TAG, "onCreate");
        initView();

        if(CameraParmeras.IsNewAPP) {
            getWorkModelNewAPP();
            // new Handler() here binds to the main looper because onCreate runs on the main
            // thread, so the delayed redraw may touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUIByModeAndWorkState();
                }
            },1000);
        }
        // Registered here and unregistered in onDestroy, so onDvDisconnectionEvent and
        // onMessageEvent are delivered for the whole life of the activity, including while it is
        // stopped.
        EventBus.getDefault().register(this);
        if(SPUtils.getInstance().getData(this)){
            SetDataUIUtils.getInstance().setNoValueDevice(1,this);
        }
        if (!CameraParmeras.IsNewAPP) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    G.dv.loadRemotePreferences();
                    // updateSettingBar changes views, so after the preferences load on the worker
                    // thread it has to be moved back to the UI thread.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSettingBar();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Order matters here: views are looked up before the listeners and the surface sizing use
     * them, and the surface callback is added after sizing so surfaceCreated can start the player.
     * It also starts MessageService and KeepAliveService, starts the command thread and records
     * the current Wi-Fi BSSID as G.dv.macAddress.
     */
    private void initView(){

        if(CameraParmeras.IsNewAPP) {
            // For the string protocol G.dv.isNewAppDevice() runs on a worker thread, so onCreate
            // does not wait on it.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    G.dv.isNewAppDevice();
                }
            }.start();
        }

        findLocalViews();
        findIncludedViews();
        setButtonListeners();
        resizeSurfaceView(null);
        holder = surface.getHolder();
        holder.addCallback(new SurfaceHolderCallback());
        fullScreenTask = new FullScreenTask();
        Intent intent_msg = new Intent(this, MessageService.class);
        startService(intent_msg);
        Intent intent_ka = new Intent(this, KeepAliveService.class);
        startService(intent_ka);
        // The HandlerThread must be started before getLooper() is called, because the looper is
        // created when the thread runs.
        mHandlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        // pressCommandButton compares deviceAttr.type with "34220"; with this fixed value every
        // press takes the branch for other types.
        G.dv.deviceAttr.type = "117";
        // Starting awake is what lets onStart create the state timer and the message receiver.
        G.dv.isSleeping = false;

        homeKeyReceiver = new HomeKeyReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system closes its dialogs, for example
        // on the Home key; this receiver is released in onDestroy.
        IntentFilter intentFilter_HomeKey = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter_HomeKey);

        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        // getConnectionInfo can return null, hence the check. WifiBroadcastReceiver reads the
        // BSSID again on each new connection.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null != wifiInfo){
            G.dv.macAddress = wifiInfo.getBSSID();
        }

    }

    /**
     * Runs HttpProxy.getAllWorkModelNewAPP on a new thread so the network call stays off the main
     * thread; nothing here waits for its result.
     */
    private void getWorkModelNewAPP(){

        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpProxy.getAllWorkModelNewAPP();
            }
        }.start();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(TAG, "onStart");
        // While the camera sleeps no polling timer or message receiver is set up. onWakeupSuccess
        // clears isSleeping first and then calls onStart again, which builds them.
        if(G.dv.isSleeping == false) {
            remotePreferLoaded = false;
            timer = new Timer("updateStateTimer", true);
            // The first run is immediate because the start time is new Date(); later runs follow
            // every 3000 ms on the timer's daemon thread.
            timer.schedule(new UpdateStateTask(), new Date(), 3000);
            messageReceiver = new MessageReceiver();
            // Sync-state broadcasts are received only between onStart and onStop.
            registerReceiver(messageReceiver, new IntentFilter("com.gku.xtugo.MESSAGE_ACTION"));

        }
        // The integer protocol redraws at once; the string protocol relies on the delayed redraw
        // from onCreate and on the sync messages.
        if (!CameraParmeras.IsNewAPP) {
            updateUIByModeAndWorkState();
        }
    }

    /**
     * Copies the device's option list and current value for the active mode into modeConfig's
     * general-purpose fields, which the popups, the setting bar and SecondTimer read. A null map
     * or an empty "item" entry leaves the old values in place. Callers run it from worker threads:
     * sync message 11, switchWorkStateStr and UpdateStateTask.
     */
    private void  initCurModeSetItem(int callSite){

        TreeMap<String, String> treeMap = G.dv.getItemListName();
        if(treeMap == null || treeMap.get("item").equals(""))
        return;
        G.dv.modeConfig.GeneralPurposeValuesList = treeMap.get("item");
        G.dv.modeConfig.GeneralPurposeCurrentValue = treeMap.get("value");
    }

    @Override
    protected void onResume()
    {
        Log.d(TAG, "onResume");
        super.onResume();
        // The Wi-Fi receiver covers signal strength and connection changes and lives from onResume
        // to onPause.
        IntentFilter wifiintentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        wifiintentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiBroadcastReceiver();
        registerReceiver(wifiReceiver, wifiintentFilter);
        // The download cache is cleared every time the screen comes to the front.
        FileListManager.clearDownloadCache();

        new Thread() {
            @Override
            public void run() {
                super.run();
                // NewApi selects the request variant: 0 for the integer protocol, 1 for the string
                // protocol, and 2 for the string protocol when VersionNo equals one exact string.
                int NewApi = 0;
                if (CameraParmeras.IsNewAPP) {
                    if (CameraParmeras.VersionNo.equals("30.8.2.17b.20181026")) {
                        NewApi = 2;
                    } else {
                        NewApi = 1;
                    }
                } else
                {
                    NewApi = 0;
                }
                // Runs on this worker thread, so the HTTP call does not block onResume.
                HttpProxy.getCameraCurrentInfor(MainActivity.this,NewApi);

            }
        }.start();

    }



    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(TAG, "onStop");
        // The count, the timer and the message receiver are released here, so nothing posts view
        // changes while the activity is hidden.
        stopSecondTimer(0);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        // A pending full-screen hide is dropped; the next touch-up posts it again.
        handler.removeCallbacks(fullScreenTask);
        // Resets the integer work state to 3, the value in which updateSettingBar and
        // updateCommandBar show the settings and file browsing.
        G.dv.workState = 3;
        // Cleared so the first CONNECTED broadcast after returning records the SSID afresh.
        mStrSSID = null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause");
        // The null check and the nulling let doSleep call onPause early; when the system calls
        // onPause later, no second unregisterReceiver is tried, which would throw
        // IllegalArgumentException for a receiver no longer registered.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

  
    @Override
    protected void onDestroy()
    {
        // Stops KeepAliveService, leaves EventBus and removes every pending message and runnable
        // on handler, so no handler case runs after the activity is destroyed.
        Log.d(TAG, "onDestroy");
        Intent intent_ka = new Intent(this, KeepAliveService.class);
        stopService(intent_ka);
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        // quit() ends the command thread's looper, and runnables that have not started are
        // discarded, so a queued command may not run.
        mHandlerThread.quit();
        mBackgroundHandler.removeCallbacksAndMessages(null);
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        super.onDestroy();

    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
       
        // The surface is resized at once with the new configuration. View rebinding waits for
        // MSG_CONFIGURATION_CHANGED, and removing a pending one first makes several quick changes
        // rebind only once.
        resizeSurfaceView(newConfig);
        handler.removeMessages(MSG_CONFIGURATION_CHANGED);
        handler.sendEmptyMessage(MSG_CONFIGURATION_CHANGED);
    }

    
    /**
     * Handle Configuration Changed Message
     */

    private void processMsgConfigurationChanged() {
        // Switches the bar fields to the landscape or portrait copy. The views in that copy have
        // no listeners yet, so setButtonListeners must follow.
        findIncludedViews();
        setButtonListeners();
        // Writes the running count into the newly bound text views.
        if(secondTimer != null)
            secondTimer.refreshUi();

        if (isShowOverlay == false) {
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
        } else {

            layoutInfoBar.setVisibility(View.VISIBLE);
            layoutSettingBar.setVisibility(View.VISIBLE);
            layoutCommandBar.setVisibility(View.VISIBLE);
        }

        // Redraws the new copy from the state in G.dv, closes any popup anchored to the old copy
        // and re-enables the controls.
        updateUIByModeAndWorkState();
        hidePopwinMenu(0);
        setCmdMsgEnable(true);

    }
    
    /**
     * Applies one parsed integer-protocol state message on the main thread. Playback modes leave
     * for HomeActivity; otherwise the device state becomes a local work state, the burst and
     * reload codes are handled, switchWorkState applies the result, and events raise toasts or
     * update the battery and card info.
     */
    private void processMsgSyncState(SyncStateMessage msgState) {

        int mode = msgState.mode;
        int state = msgState.state;
        int event = msgState.event;
        int pasttime = msgState.pasttime;
        Log.i(TAG, String.format("SyncMsg: {mode:%d, state(cmd):%d, event:%d, time:%d}",
                mode, state, event, pasttime));
        // Device is in playback mode: no live view
        if (3 == (mode / 10)) {
            // Integer division takes the tens digit, so every mode from 30 to 39 leaves; for
            // example mode 31 gives 31 / 10 = 3. FLAG_ACTIVITY_CLEAR_TOP brings back an existing
            // HomeActivity and finishes the activities above it.
            ToastManager.displayToast(this, R.string.playback_mode_no_live_play);
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            return;
        }
        // Map the device state to the local work state
        int local_State = 3;
        // Device states 0, 1, 2, 3 and 8 map to local states 4, 0, 1, 2 and 5; every other state,
        // including 9, 10 and 11, keeps the starting value 3. Example: device state 1 gives local
        // state 0.
        switch (state) {
            case 0:
                local_State = 4;
                break;
            case 1:
                local_State = 0;
                break;
            case 2:
                local_State = 1;
                break;
            case 3:
                local_State = 2;
                break;
            case 8:
                local_State = 5;
                break;
            case 9:
                // Burst start: the controls are locked and the taking prompt covers the view until
                // state 10 arrives.
                setCmdMsgEnable(false);
                isBursting = true;
                grayArea.setVisibility(View.VISIBLE);
                promptTaking(0);
                break;
            case 10:
                // Acts only after a burst start was seen, so a stray state 10 shows no saved
                // prompt. MSG_HIDE_SAVED is queued before promptSaved, but promptSaved removes it,
                // so the saved prompt still stays its full 1500 ms.
                if (isBursting) {
                    isBursting = false;
                    handler.sendEmptyMessage(MSG_HIDE_SAVED);
                    promptSaved();
                    setCmdMsgEnable(true);
                    grayArea.setVisibility(View.GONE);
                }
                break;
            case 11:
                // State 11 reloads the active mode's settings on a worker thread and then redraws
                // the setting bar on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        if (CameraParmeras.IsNewAPP) {
                            initCurModeSetItem(0);
                        } else {
                            G.dv.loadRemotePreferences();
                        }
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (CameraParmeras.IsNewAPP) {
                                    updateSettingBarStr(0);
                                } else {
                                    updateSettingBar();
                                }

                            }
                        });
                    }
                }.start();
                break;
        }

        // Mode overrides: in mode 22 a mapped 0 becomes 5, in mode 21 it becomes 4. Example:
        // device state 1 in mode 22 maps to 0 and then to 5, which switchWorkState handles by
        // destroying the player.
        if (22 == msgState.mode) {
            if (local_State == 0) {
                local_State = 5;
            }
        }

        if (21 == msgState.mode) {
            if (local_State == 0) {
                local_State = 4;
            }
        }

        // local_State is at least 0 on every path above, so only a negative pasttime skips
        // switchWorkState.
        if (local_State >= 0 && pasttime >= 0) {
            hidePopwinMenu(1);
            switchWorkState(mode, local_State, pasttime);
        }
        // Events 1 to 18 other than 16 index Common.aEventStringRes directly; any other event
        // value shows no toast.
        if (event > 0 && event < 19 && event != 16) {
            ToastManager.displayToast(this, Common.aEventStringRes[event]);
        }

        // Events 5 and 6 drop the cached card info, so updateInfoBar hides the storage bar until
        // the next poll fills it again. Events 17 and 18 set both battery flags on or off and
        // redraw only when battery info has already been loaded.
        switch (event) {
            case 5:
            case 6:
                // Update Storage Usage immediately when SD Plugged-out
                G.dv.sdCardInfo = null;
                updateInfoBar();
                break;
            case 17:
                if (G.dv.batteryInfo != null) {
                    G.dv.batteryInfo.bAC = true;
                    G.dv.batteryInfo.bCharging = true;
                    updateInfoBar();
                }
                break;
            case 18:
                if (G.dv.batteryInfo != null) {
                    G.dv.batteryInfo.bAC = false;
                    G.dv.batteryInfo.bCharging = false;
                    updateInfoBar();
                }
                break;

        }
    }

    /**
     * String-protocol counterpart of processMsgSyncState. The mode arrives as a name and the state
     * is compared with CAMERA_STATE_WORKING_STR directly, so there is no state mapping and no
     * playback-mode exit. A burst start or end is detected from the mode name together with the
     * state.
     */
    private void processMsgSyncStateStr(SyncStateMessageStr msgState) {

        String mode = msgState.mode;
        int state = msgState.state;
        int event = msgState.event;
        int pasttime = msgState.pasttime;


        // Burst modes only: the working state locks the controls behind the taking prompt, and any
        // other state ends a burst that was marked as started.
        if (state == CameraParmeras.CAMERA_STATE_WORKING_STR) {
            if (mode.equals("Burst") || mode.equals(CameraParmeras.NewBurst)) {

                    setCmdMsgEnable(false);
                    isBursting = true;
                    grayArea.setVisibility(View.VISIBLE);
                    promptTaking(1);
            }
        }else {
            if (mode.equals("Burst") || mode.equals(CameraParmeras.NewBurst)) {
                if (isBursting == true) {
                    isBursting = false;
                    handler.sendEmptyMessage(MSG_HIDE_SAVED);
                    promptSaved();
                    setCmdMsgEnable(true);
                    grayArea.setVisibility(View.GONE);
                }
            }
        }

        // Every string sync message closes an open popup, since the mode or its options may have
        // changed.
        hidePopwinMenu(2);
        switchWorkStateStr(mode, state, pasttime);
        if(CameraParmeras.IsNewAPP) {
            updateShortVideoState();
        }

        // Same event handling as processMsgSyncState: toasts for events 1 to 18 other than 16,
        // then the card and charger updates.
        if (event > 0 && event < 19 && event != 16) {
            ToastManager.displayToast(this, Common.aEventStringRes[event]);
        }

        switch (event) {
            case 5:
            case 6:
                // Update Storage Usage immediately when SD Plugged-out
                G.dv.sdCardInfo = null;
                updateInfoBar();
                break;
            case 17:
                if (G.dv.batteryInfo != null) {
                    G.dv.batteryInfo.bAC = true;
                    G.dv.batteryInfo.bCharging = true;
                    updateInfoBar();
                }
                break;
            case 18:
                if (G.dv.batteryInfo != null) {
                    G.dv.batteryInfo.bAC = false;
                    G.dv.batteryInfo.bCharging = false;
                    updateInfoBar();
                }
                break;

        }
    }

    /**
     * Shows all three bars and restarts the 5-second hide; removing the pending task first makes
     * the delay count from the latest call.
     */
    private void resetFullScreenTask()
    {
        Log.d(TAG, "reset FullScreenTask");
        handler.removeCallbacks(fullScreenTask);
        handler.postDelayed(fullScreenTask, 5000);
        layoutInfoBar.setVisibility(View.VISIBLE);
        layoutSettingBar.setVisibility(View.VISIBLE);
        layoutCommandBar.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a mapped integer state. Local state 5 tears the player down and covers the view with
     * the time-lapse prompt; other states cancel a queued tear-down and clear the cover. It then
     * stores G.dv.workState, starts or stops the count from pasttime, sets Nomode and redraws
     * everything.
     */
    private void switchWorkState(int mode, int local_state, int pasttime) {
        Log.i(TAG, String.format("switchWorkState,{mode:%d, local_state:%d, time:%d}", mode,
                local_state, pasttime));

        if (5 == local_state) {
            //time lapse record start
            handler.removeMessages(MSG_PLAYER_CONNECT);
            // The pending reconnect is removed first so it cannot restart the player right after
            // MSG_DESTROY_PLAYER runs; live view stays off while in state 5.
            handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
            tvPrompt.setText(R.string.recording_timelapse);
            grayArea.setVisibility(View.VISIBLE);
        } else  {
            // A queued destroy is cancelled, and in mode 22 the player reconnects after 300 ms; in
            // other modes AhPlayerListener and surfaceCreated request the reconnects.
            handler.removeMessages(MSG_DESTROY_PLAYER);
            if (22 == mode && 5 != local_state) {
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 300);
            }

            // The cover stays while the saved prompt shows, so MSG_HIDE_SAVED clears it on
            // schedule, and it also stays in mode 10, the mode this class pairs with the burst
            // popup and command 3.
            if (!getString(R.string.saved).equals(tvPrompt.getText().toString())
                    && 10 != mode) {
                grayArea.setVisibility(View.GONE);
                tvPrompt.setText("");
            }
        }
        G.dv.workState = local_state;
        // Working states start the count at pasttime, the seconds already elapsed on the device,
        // and startSecondTimer ignores the call while a count runs. Each case also sets a Nomode
        // that the mode value below replaces whenever it is 0 or more. Example: local state 2 with
        // mode -1 leaves Nomode 1.
        switch (local_state) {

            case 0:
                startSecondTimer(pasttime);
                G.dv.Nomode = 20;
                break;
            case 1:
                startSecondTimer(pasttime);
                G.dv.Nomode = 11;
                break;
            case 2:
                startSecondTimer(pasttime);
                G.dv.Nomode = 1;
                break;
            case 4:
                startSecondTimer(pasttime);
                G.dv.Nomode = 21;
                break;
            case 5:
                startSecondTimer(pasttime);
                G.dv.Nomode = 22;
                break;
            default:
                stopSecondTimer(1);
                break;
        }
        if (mode >= 0) {
            G.dv.Nomode = mode;
        }
        updateUIByModeAndWorkState();
    }

    /**
     * String-protocol version of switchWorkState: it records the mode name, handles time-lapse
     * video start and stop, clears the cover now or later, sets workStateStr, starts or stops the
     * count, and finally schedules a settings reload and a redraw.
     */
    private void switchWorkStateStr(String mode, int local_state, int  pasttime) {


        G.dv.Strmode = mode;

        // Time-lapse video start: the player is destroyed, any queued reconnect dropped, and
        // RecordTimeLapseLayout, the prompt and the gray area cover the view.
        if (CameraParmeras.CAMERA_STATE_WORKING_STR == local_state &&
                (mode.equals(CameraParmeras.VideoLapse)|| mode.equals(CameraParmeras.NewTimeLapseVideo))) {
            //time lapse record start
            handler.removeMessages(MSG_PLAYER_CONNECT);
            handler.sendEmptyMessage(MSG_DESTROY_PLAYER);
            tvPrompt.setText(R.string.recording_timelapse);
            RecordTimeLapseLayout.setVisibility(View.VISIBLE);
            tvPrompt.setVisibility(View.VISIBLE);
            grayArea.setVisibility(View.VISIBLE);
        } else {
            handler.removeMessages(MSG_DESTROY_PLAYER);
            if (CameraParmeras.CAMERA_STATE_WORKING_END == local_state &&
                    mode.equals(CameraParmeras.VideoLapse) || mode.equals(CameraParmeras.NewTimeLapseVideo)) {
                //timelapse record stop
                RecordTimeLapseLayout.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 300);
            }

            // If the saved prompt is not showing, the cover and text are cleared at once, except
            // during a working burst, where the gray area goes now and the text is cleared 3 s
            // later.
            if (!getString(R.string.saved).equals(tvPrompt.getText().toString())) {
                if(!(mode.equals(CameraParmeras.Burst) ||mode.equals(CameraParmeras.NewBurst)
                        )  || local_state !=CameraParmeras.CAMERA_STATE_WORKING_STR){

                    grayArea.setVisibility(View.GONE);
                    tvPrompt.setText("");
            }else{
                    grayArea.setVisibility(View.GONE);
                    // This local Handler shadows the handler field; runnables posted through it
                    // are not reached by the removeCallbacks and removeMessages calls on the
                    // field.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvPrompt.setText("");
                        }
                    },3000);
                }
            }
        }
        G.dv.workStateStr = local_state;
        // While working, the count runs only for the mode names listed below and stops for any
        // other name, such as NormalPhoto or Burst; a non-working state always stops it.
        if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR ) {
            if(!(G.dv.Strmode.equals(CameraParmeras.NormalVideo))
                    && !(G.dv.Strmode.equals(CameraParmeras.NewNormalVideo))
                    && !(G.dv.Strmode.equals(CameraParmeras.CarMode))
                    && !(G.dv.Strmode.equals(CameraParmeras.VideoLoop))
                    && !(G.dv.Strmode.equals(CameraParmeras.NewCarLooping))
                    && !(G.dv.Strmode.equals(CameraParmeras.VideoLapse))
                    && !(G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))
                    && !(G.dv.Strmode.equals(CameraParmeras.TimerPhoto))
                    && !(G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))
                    && !(G.dv.Strmode.equals(CameraParmeras.PhotoLapse))
                    && !(G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse))
                    && !(G.dv.Strmode.equals(CameraParmeras.SlowRec))
                    && !(G.dv.Strmode.equals(CameraParmeras.NewSlowMotion))
                    && !(G.dv.Strmode.equals(CameraParmeras.VideoPhoto))
                    && !(G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto))
                    && !(G.dv.Strmode.equals(CameraParmeras.NewQuickStories))
                    && !(G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto))
                    && !(G.dv.Strmode.equals(CameraParmeras.NewTimeStretch))){
                stopSecondTimer(2);
            } else{
                startSecondTimer(pasttime);
            }
        } else  {
            stopSecondTimer(3);
        }

        // A second after each string sync the active mode's option list is reloaded off the main
        // thread, and the bars are redrawn 500 ms later on the main looper.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);
                    initCurModeSetItem(2);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateUIByModeAndWorkState();
                        }
                    },500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * Attaches listeners to the views of the current orientation copy.
     * processMsgConfigurationChanged calls it again after findIncludedViews, because the views of
     * the other copy start without listeners.
     */
    private void setButtonListeners()
    {

        layoutSetCapture.setOnClickListener(new CaptureSettingListener());


        /*
         * Browse File
         */
        ivBrowseFile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                    // Opens the file browser with FILEBROESER_TYPE_DV in the "filebrowserType"
                    // extra.
                    Intent intent = new Intent(MainActivity.this, PriviewImageActvity.class);
                    intent.putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
                    startActivity(intent);
            }
        });
        
        /*
         * Work mode menu
         */
        layoutSetMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode menu opens only while workStateStr is not CAMERA_STATE_WORKING_STR;
                // otherwise a wait toast is shown instead.
                if(G.dv.workStateStr!= CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    // The pending auto-hide is removed so the bars stay while the menu is open;
                    // ModeWindowDismissListener restarts it.
                    handler.removeCallbacks(fullScreenTask);
                    hidePopwinMenu(4);
                    if(CameraParmeras.IsNewAPP) {
                        mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.Strmode);
                    }else {
                        mWindow = new PopupWindowWorkMode(MainActivity.this, G.dv.Nomode);
                    }
                    mWindow.setOnDismissListener(new ModeWindowDismissListener());
                    // Landscape places the menu at the bottom right, shifted by the anchor's right
                    // edge; portrait shifts it by the anchor's bottom edge. Each uses a 32-pixel
                    // offset on the other axis.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mWindow.showAtLocation(layoutSetMode, Gravity.BOTTOM | Gravity.RIGHT, (int) layoutSetMode.getX() + layoutSetMode.getWidth(), 32);
                    } else {
                        mWindow.showAtLocation(layoutSetMode, Gravity.BOTTOM | Gravity.RIGHT, 32, (int) layoutSetMode.getY() + layoutSetMode.getHeight());
                    }
                }else{
                    Toast.makeText(MainActivity.this,getResources().getString(R.string.pls_waite_finish),Toast.LENGTH_SHORT).show();
                }

            }
        });

        /*
         * command
         */
        ivCommand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No card info yet, or sdState 2 or 3, blocks every command. sdState 1 blocks only
                // when workState is 3, so a press in any other work state still goes through, for
                // example to stop a running capture.
                if (G.dv.sdCardInfo == null || 2 == G.dv.sdCardInfo.sdState
                        || 3 == G.dv.sdCardInfo.sdState)
                {
                    ToastManager.displayToast(MainActivity.this, R.string.no_sd_card);
                    return;
                }
                else if(1 == G.dv.sdCardInfo.sdState && 3 == G.dv.workState)
                {
                    ToastManager.displayToast(MainActivity.this, R.string.sd_full);
                    return;
                }

                // The controls stay disabled until processMsgCommand, MSG_ENABLE_BUTTONS or the
                // photo runnable below enables them again.
                setCmdMsgEnable(false);
                if (CameraParmeras.IsNewAPP) {

                    // Single-shot photo modes go through the isTakingPhoto gate; the gate and the
                    // controls are released 1000 ms later whatever the command returns.
                    if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto) || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)
                            || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto)
                            || G.dv.Strmode.endsWith(CameraParmeras.NewRawPhoto)) {
                        // ignore fast repeated clicks while a photo is being taken
                        if (!isTakingPhoto) {
                            isTakingPhoto = true;
                            pressCommandButton();
                            promptTaking(2);
                            // After 1 s the taking prompt turns into the saved prompt; queuing
                            // MSG_HIDE_SAVED before promptSaved does not shorten it because
                            // promptSaved removes that message.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isTakingPhoto = false;
                                    handler.sendEmptyMessage(MSG_HIDE_SAVED);
                                    promptSaved();
                                    setCmdMsgEnable(true);
                                }
                            }, 1000);
                        } else {
                            ToastManager.displayToast(MainActivity.this, getString(R.string.operation_photo));
                        }
                    } else {
                        pressCommandButton();
                    }
                } else {
                    // In the integer protocol only mode 0 is gated like a single photo; every
                    // other mode sends its command directly.
                    if (0 == G.dv.Nomode) {
                        // ignore fast repeated clicks while a photo is being taken
                        if (!isTakingPhoto) {
                            isTakingPhoto = true;
                            pressCommandButton();
                            promptTaking(3);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    isTakingPhoto = false;
                                    handler.sendEmptyMessage(MSG_HIDE_SAVED);
                                    promptSaved();
                                    setCmdMsgEnable(true);
                                }
                            }, 1000);
                        } else {
                            ToastManager.displayToast(MainActivity.this, getString(R.string.operation_photo));
                        }
                    } else {
                        pressCommandButton();
                    }
                }
            }
        });

        /*
         * setting
         */
        ivSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each protocol has its own preferences screen.
                if(CameraParmeras.IsNewAPP) {
                    Intent intent = new Intent(MainActivity.this, PreferModelActivityStr.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, PreferActivity.class);
                    startActivity(intent);
                }
            }
        });

        // These touch listeners pass the event to onTouchEvent and return false, so the auto-hide
        // is reset and the view's click still fires.
        layoutSetMode.setOnTouchListener(new setTouchListener());

        ivCommand.setOnTouchListener(new setTouchListener());

        ivBrowseFile.setOnTouchListener(new setTouchListener());

        layoutSetCapture.setOnTouchListener(new setTouchListener());
        ivSettings.setOnTouchListener(new setTouchListener());

        coverOnPowerOff.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Toggles by G.dv.isSleeping: a sleeping camera is woken, an awake one is put to sleep.
        ivPower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (G.dv.isSleeping) {
                    tryWakeup();
                }
                else {
                    doSleep();
                }
            }
        });
    }

    /**
     * Puts the camera to sleep: G.dv.sleep() is queued on the command thread, isSleeping is set at
     * once, the player is released, and the activity's own onStop and onPause are run to cancel
     * the state timer and release the message and Wi-Fi receivers. Both services stop, the setting
     * bar is redrawn and the power button ignores clicks for 3 s. Because onStop and onPause null
     * what they release, the system's later calls skip those steps.
     */
    private void doSleep() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                G.dv.sleep();
            }
        });
        // Set before onStop runs, so a later onStart does not rebuild the timer or receiver while
        // the camera sleeps.
        G.dv.isSleeping = true;

        destroyPlayer();
        onStop();
        onPause();

        Intent intent_msg = new Intent(this, MessageService.class);
        stopService(intent_msg);
        Intent intent_ka = new Intent(this, KeepAliveService.class);
        stopService(intent_ka);
        if(CameraParmeras.IsNewAPP) {
            updateSettingBarStr(1);
        } else {
            updateSettingBar();
        }
        // Blocks a second toggle for 3000 ms.
        ivPower.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivPower.setClickable(true);
            }
        }, 3000);
        ToastManager.displayToast(this,  R.string.camera_off);
    }

    /**
     * Calls G.dv.wakeup() on a new thread, then starts polling: the first MSG_CHECK_WAKEUP, with
     * arg1 1, fires 3 s later. Removing pending checks first keeps two presses from running two
     * polling chains.
     */
    private void tryWakeup() {
        handler.removeMessages(MSG_CHECK_WAKEUP);

        new Thread(){
            @Override
            public void run() {
                G.dv.wakeup();
                Log.d(TAG, "Wake up Start");
                Message message = handler.obtainMessage();
                message.what = MSG_CHECK_WAKEUP;
                message.arg1 = 1;
                handler.sendMessageDelayed(message, 3000);
            }
        }.start();
        ToastManager.displayToast(this,  R.string.camera_on);
    }

    /**
     * arg1 counts attempts. Each attempt below 20 schedules the next 500 ms later and polls
     * G.dv.getLedState() on a new thread; a non-null answer posts MSG_WAKEUP_SUCCESS and cancels
     * the chain. Example: attempts 1 to 19 poll, then attempt 20 posts MSG_WAKEUP_FAILED, about 3
     * + 19 × 0.5 = 12.5 s after the wake-up call returned.
     */
    private void processMsgCheckWakeup(Message msg) {
        int times = msg.arg1;
        if (times < 20) {
            Message message = handler.obtainMessage();
            message.what = MSG_CHECK_WAKEUP;
            message.arg1 = times + 1;
            handler.sendMessageDelayed(message, 500);

            new Thread() {
                @Override
                public void run() {
                    // Several polls can be in flight at once; onWakeupSuccess returns early once
                    // isSleeping is false, so extra success messages do nothing.
                    if (G.dv.getLedState() != null){
                        handler.sendEmptyMessage(MSG_WAKEUP_SUCCESS);
                        handler.removeMessages(MSG_CHECK_WAKEUP);
                    }
                }
            }.start();
        } else{
                handler.sendEmptyMessage(MSG_WAKEUP_FAILED);
        }
    }

    /**
     * Gates single-photo presses for 1 s so fast repeated clicks send one command.
     */
    private boolean isTakingPhoto = false;
    /**
     * Records that a burst start was seen, so only a burst that started shows the saved prompt
     * when it ends.
     */
    private boolean isBursting = false;
    /**
     * Reverses doSleep. isSleeping is cleared first so onStart registers the timer and receiver;
     * then a player connect is requested, both services restart, onStart and onResume run again
     * and the power-off cover is removed. The early return makes repeated calls do nothing.
     */
    private synchronized void  onWakeupSuccess() {

        if (G.dv.isSleeping == false) {
            return;
        }
        G.dv.isSleeping = false;

        handler.sendEmptyMessage(MSG_PLAYER_CONNECT);

        Intent intent_msg = new Intent(this, MessageService.class);
        startService(intent_msg);
        Intent intent_ka = new Intent(this, KeepAliveService.class);
        startService(intent_ka);

        onStart();
        onResume();
        coverOnPowerOff.setVisibility(View.GONE);
    }

    /**
     * Shows the saved text, the tick and the gray cover for 1500 ms; removing a pending
     * MSG_HIDE_SAVED first restarts that delay, so a second save keeps it up for the full time.
     */
    private void  promptSaved() {
        handler.removeMessages(MSG_HIDE_SAVED);
        tvPrompt.setText(R.string.saved);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.VISIBLE);
        grayArea.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(MSG_HIDE_SAVED, 1500);
    }

    /**
     * Shows the taking text over the gray cover and hides the tick. Removing a pending
     * MSG_HIDE_SAVED stops an earlier saved prompt's timer from clearing it, so it stays until
     * promptSaved or a state change replaces it.
     */
    private void promptTaking(int callSite)
    {
        handler.removeMessages(MSG_HIDE_SAVED);
        tvPrompt.setText(R.string.operation_photo);
        tvPrompt.setVisibility(View.VISIBLE);
        ivSavedSign.setVisibility(View.GONE);
        grayArea.setVisibility(View.VISIBLE);
    }

    /**
     * arg1 carries the result posted by the popups and onMessageEvent: 0 redraws the setting bar
     * for the active protocol, and any other value shows operation_failed.
     */
    private void processMsgSettingChanged(Message msg) {
        if (msg.arg1 == 0) {
            if(CameraParmeras.IsNewAPP) {
                updateSettingBarStr(2);
            }else{
                updateSettingBar();
            }
        }
        else {
            ToastManager.displayToast(MainActivity.this, R.string.operation_failed);
        }
    }

    /**
     * Maps an error code from Common.Result to a message string. Codes not listed fall back to
     * operation_failed, and two of the listed codes share error_record_no_space.
     */
    private String commandError2String(int errorCode){
        int stringId;

        switch (errorCode)
        {
            case -1610579967:
                stringId = R.string.error_record_no_space;
                break;
            case -1560182784:
                stringId = R.string.error_no_sd;
                break;
            case -1560182783:
                stringId = R.string.error_sd_full;
                break;
            case -1560182782:
                stringId = R.string.error_sd_error;
                break;
            case -1560182781:
                stringId = R.string.error_record_no_space;
                break;
            case -1560182780:
                stringId = R.string.error_loop_no_space;
                break;
            case -1560182779:
                stringId = R.string.error_snapshot_no_space;
                break;
            case -1560182778:
                stringId = R.string.error_get_channel_state_fail;
                break;
            case -1560182777:
                stringId = R.string.error_channel_busy;
                break;
            case -1560182776:
                stringId = R.string.error_start_channel_fail;
                break;
            case -1560182775:
                stringId = R.string.error_stop_channel_fail;
                break;
            case -1560182774:
                stringId = R.string.error_snapshot_param_error;
                break;
            default:
                stringId = R.string.operation_failed;
                break;
        }
        return getString(stringId);
    }

    /**
     * Enables or disables the five controls that start a command, a menu or another screen; only
     * the views of the current orientation copy are affected.
     */
    private void setCmdMsgEnable(boolean bEnable) {

        ivCommand.setEnabled(bEnable);
        ivSettings.setEnabled(bEnable);
        ivBrowseFile.setEnabled(bEnable);
        layoutSetCapture.setEnabled(bEnable);
        layoutSetMode.setEnabled(bEnable);

    }

    /**
     * Handles a command result on the main thread, with msg.arg1 the command number from
     * pressCommandButton. A returnCode of -1 shows the mapped error, redraws and restores the
     * controls. Otherwise it plays the command's sound if enabled, moves workState or
     * workStateStr, starts or stops the SecondTimer and the prompts, and redraws everything.
     */
    private void processMsgCommand(Message msg) {
        Common.Result result = (Common.Result) msg.obj;

        if (result.returnCode == -1)
        {
            ToastManager.displayToast(this, commandError2String(result.errorCode));
            updateUIByModeAndWorkState();
            setCmdMsgEnable(true);
            return ;
        }

        // Play a sound for the executed command
        if (G.dv.prefer.soundPrompt)
        {
            // Record start and stop commands share one sound, 2 and 3 use the shutter sound, and 4
            // to 9 play none.
            switch (msg.arg1)
            {
                case 0:
                case 1:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    Utility.playSound(MainActivity.this, R.raw.sound_video_record);
                    break;
                case 2:
                case 3:
                    Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                    break;
                default:
                    break;
            }
        }

        int value = 0;
        // Commands come in start and stop pairs, as pressCommandButton's string branch shows:
        // 10/11 NormalVideo, 12/13 VideoLoop, 14/15 VideoLapse, 16/17 VideoPhoto, 18/19 SlowRec,
        // 4/5 PhotoLapse and 6/7 TimerPhoto; 2 is NormalPhoto and 3 Burst. Commands 0 and 1 are
        // the pair used for device type "34220".
        switch (msg.arg1) {
            case 0:
            case 10:
            case 12:
            case 16:
            case 18:
            {
                // start recording : Start Recording Timer
                if(CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                }else{
                    G.dv.workState = 0;
                }
                // Command 12 sets integer state 4, which SecondTimer and updateCommandBar treat as
                // running like 0; the string protocol keeps a single working value.
                if (12 == msg.arg1) {
                    if(CameraParmeras.IsNewAPP) {
                        G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                    }else{
                        G.dv.workState = 4;
                    }
                }
                // Counting starts at 0; the buttons come back after 1000 ms through
                // MSG_ENABLE_BUTTONS rather than at once.
                startSecondTimer(0);
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                break;
            }
            case 1:
            case 11:
            case 13:
            case 17:
            case 19:
            {
                stopSecondTimer(8);
                if(CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                }else{
                    G.dv.workState = 3;
                }
                promptSaved();
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                break;
            }
            case 2:
                setCmdMsgEnable(true);
                break;
            case 3:
                 // The enable message is queued before the controls are disabled, so they return
                 // after 1500 ms unless a burst-end sync enables them sooner.
                 handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1500);
                 setCmdMsgEnable(false);
                 isBursting = true;
                 grayArea.setVisibility(View.VISIBLE);
                 promptTaking(4);
                 break;
            case 4:
                if(CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                }else{
                    G.dv.workState = 1;
                }
                startSecondTimer(0);
                setCmdMsgEnable(true);
                break;
            case 5:
            {
                // value holds the seconds counted so far; with the integer protocol the saved
                // prompt appears only when at least one interval has passed. Example: interval 5
                // and 12 s give 12 / 5 = 2, so it shows; after 3 s the quotient is 0 and it does
                // not.
                if (secondTimer != null) {
                    value = secondTimer.time;
                }
                if (!CameraParmeras.IsNewAPP) {
                    if (value / G.dv.prefer.timelapseInterval > 0) {
                        promptSaved();
                    }
                } else {
                    promptSaved();
                }
                stopSecondTimer(4);
                if(CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                }else{
                    G.dv.workState = 3;
                }
                setCmdMsgEnable(true);
                break;
            }
            case 6:
            {
                if(CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                }else{
                    G.dv.workState = 2;
                }
                if(CameraParmeras.IsNewAPP) {
                    try {
                        // Keeps only the digits of the current value, so "10S" gives 10 and
                        // "1MIN" gives 60. If nothing parses, the exception is swallowed and value
                        // stays 0, which makes the countdown end on its first tick.
                        value = Integer.parseInt(keepDigits(G.dv.modeConfig.GeneralPurposeCurrentValue.replace("1MIN", "60")));
                    } catch (Exception e) {
                    }
                }else{
                    // The timer photo counts down from the configured seconds; SecondTimer
                    // finishes it when the count reaches 0.
                    value = G.dv.prefer.timerCountDown;
                }
                startSecondTimer(value);
                setCmdMsgEnable(true);
                break;
            }
            case 7:
            {
                stopSecondTimer(5);
                if(CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                }else{
                    G.dv.workState = 3;
                }
                setCmdMsgEnable(true);
                break;
            }
            case 14:
            {
                if(CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_STR;
                }else{
                    G.dv.workState = 5;
                }
                startSecondTimer(0);
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                break;
            }
            case 15:
            {
                stopSecondTimer(6);
                if(CameraParmeras.IsNewAPP) {
                    G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                }else{
                    G.dv.workState = 3;
                }
                promptSaved();
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTONS, 1000);
                break;
            }
            default:
                setCmdMsgEnable(true);
                break;
        }
        updateUIByModeAndWorkState();
    }

    /**
     * Removes every character that is not 0 to 9; an input without digits gives an empty string,
     * which Integer.parseInt rejects.
     */
    public String keepDigits(String input) {
        Pattern pattern_integer = Pattern.compile("[^0-9]");
        Matcher matcher_integer = pattern_integer.matcher(input);
        return matcher_integer.replaceAll("");
    }

    /**
     * Screen metrics read at the first portrait resize and reused by every later portrait resize.
     */
    private DisplayMetrics mPortraitDM;
    /**
     * Landscape fills the parent. Portrait uses the cached screen width and a height of 208 dp, or
     * the video's aspect ratio once the player reports a size. Example: width 1080 and a 1920 ×
     * 1080 video give 1080 × 1080 / 1920 = 607 pixels.
     */
    private void  resizeSurfaceView(Configuration cfg) {
        Configuration config = (cfg == null ? getResources().getConfiguration() : cfg);

        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surface.setLayoutParams(lp);
        }
        else
        {
			if (mPortraitDM == null)
			{
				mPortraitDM = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(mPortraitDM);
			}

            int width, height;
            width = mPortraitDM.widthPixels;
            height = mPortraitDM.heightPixels;

            lp.width = width;
            lp.height = (int) (208.0f * mPortraitDM.density);
            // Until the player reports a non-zero width and height, the 208 dp default height
            // stays.
            if(player!= null)
            {
                int videoHeight = player.getVideoHeight();
                int videoWidth = player.getVideoWidth();
                if (videoWidth > 0 && videoHeight > 0)
                {
                    lp.height = (int) (width * videoHeight * 1.0f / videoWidth);
                    Log.d(TAG, String.format("Screen:[%d,%d], Video:[%d,%d], Set Surface:[%d," +
                                    "%d]", width, height, videoWidth, videoHeight, width,
                            lp.height));
                }
            }

            surface.setLayoutParams(lp);
        }
    }


	/**
	 * Starts the live stream on a new thread: under lock it reuses or creates the player, sets the
	 * listener, the RTSP URL and the surface, prepares, waits 1 s and starts. In every case a
	 * main-thread runnable then either resizes the surface for the video or schedules another
	 * MSG_PLAYER_CONNECT in 1 s, unless the camera sleeps or workState is 5.
	 */
	private void initAndStartPlayer()
	{
        // The surface is checked here and again under the lock, because it can be destroyed before
        // the thread runs.
        if (bSurfaceOK == false || G.dv.workState == 5) {
            return;
        }

        initPlayerThread = new Thread("initPlayerThread") {
            @Override
            public void run() {
                synchronized (lock) {
                    if (bSurfaceOK == false) {
                        return;
                    }
                    // A player that already plays is left alone, so the repeated connect requests
                    // from AhPlayerListener and surfaceCreated do not restart it.
                    if (player != null && player.isPlaying()) {
                        return;
                    }

                    try {
                        if (player != null) {
                            Log.d(TAG, "Reset Player");
                            player.reset();
                        } else {
                            Log.d(TAG, "Create Player");
                            player = new HiCamPlayer();
                        }

                        player.setHiCamPlayerListener(new AhPlayerListener());
                        player.setDataSource(G.dv.getVideoRtspURL());
                        player.setDisplay(holder);
                        player.prepare();
                        Thread.sleep(1000);
                        player.start();

                        // Once the player has started, any queued reconnect is cancelled.
                        handler.removeMessages(MSG_PLAYER_CONNECT);

                        Log.d(TAG, "Player Started");

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Start Player Exception");
                    } finally {
                        // The outcome is checked on the main thread because resizeSurfaceView
                        // changes the surface's layout params.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null && player.isPlaying())
                                {
                                    resizeSurfaceView(null);
                                } else {
                                    Log.d(TAG, "start player failed, reconnect later");
                                    if (G.dv.isSleeping == false && G.dv.workState != 5) {
                                        handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 1000);
                                    }
                                }
                            }
                        });
                    }
                    Log.d(TAG, "initAndStartPlayer Thread END, tid: " + Thread.currentThread().getId());
                }
            }
        };
        initPlayerThread.start();
	}


    private void  destroyPlayer() {
        // Takes the same lock as initAndStartPlayer, so a player being prepared or started is
        // not released under that thread.
        synchronized (lock) {
        if (player != null) {
            Log.d(TAG, "Destroy Player ---");
            player.release();
            player = null;
            Log.d(TAG, "Destroy Player FINISH");
            // Pending reconnects are dropped only when a player was released; with no player they
            // stay queued.
            handler.removeMessages(MSG_PLAYER_CONNECT);
        }
        }
    }

    // ################################################################################################################
    // Nest Class & Interface
    // ################################################################################################################
    // ******************* Class Message Handler **************************************************************
   private static class  MsgHandler extends Handler
    {
        /**
         * Weak, so a message still queued after the activity is gone does not keep it reachable;
         * handleMessage drops such messages.
         */
        private WeakReference<MainActivity>  activity = null;
        public  MsgHandler(MainActivity mainActivity) {
            activity = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity mainActivity = activity.get();
            if (mainActivity == null) {
                Log.d(TAG, "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }

            // Each code calls one activity method; MSG_SLEEP and MSG_DV_IS_SLEEPING both run
            // doSleep.
            switch (msg.what)
            {
                case MSG_DV_IS_SLEEPING:
                    mainActivity.doSleep();
                    break;
                case MSG_STATE_INFO:
                    mainActivity.updateInfoBar();
                    break;
                case MSG_HIDE_SAVED:
                    mainActivity.tvPrompt.setText("");
                    mainActivity.ivSavedSign.setVisibility(View.GONE);
                    // INVISIBLE here, while switchWorkState and the burst paths use GONE; either
                    // way the cover no longer shows.
                    mainActivity.grayArea.setVisibility(View.INVISIBLE);
                    break;
                case MSG_PLAYER_CONNECT:
                    Log.i(TAG, "MSG_PLAYER_CONNECT");
                    // Duplicate connect requests queued by the listeners are removed before this
                    // attempt.
                    removeMessages(MSG_PLAYER_CONNECT);
                    mainActivity.initAndStartPlayer();
                    break;
                case MSG_SETTING_CHANGED:
                    mainActivity.processMsgSettingChanged(msg);
                    break;
                case MSG_STOP_TIMER:
                    mainActivity.stopSecondTimer(7);
                    break;
                case MSG_PREFERENCE_LOADED:
                    mainActivity.updateUIByModeAndWorkState();
                    break;
                case MSG_CONFIGURATION_CHANGED:
                    mainActivity.processMsgConfigurationChanged();
                    break;
                case MSG_SLEEP:
                    mainActivity.doSleep();
                    break;
                case MSG_CHECK_WAKEUP:
                    mainActivity.processMsgCheckWakeup(msg);
                    break;
                case MSG_WAKEUP_FAILED:
                    ToastManager.displayToast(mainActivity,  R.string.wakeup_failed);
                    break;
                case MSG_WAKEUP_SUCCESS:
                    mainActivity.onWakeupSuccess();
                    // Ends the polling chain after a successful wake-up.
                    removeMessages(MSG_CHECK_WAKEUP);
                    break;
                case MSG_ENABLE_BUTTONS:
                    mainActivity.setCmdMsgEnable(true);
                    break;
                case MSG_DESTROY_PLAYER:
                    mainActivity.destroyPlayer();
                    break;
                case MSG_COMMAND_RESULT:

                    mainActivity.processMsgCommand(msg);
                    break;
                case MSG_BLACK_SURFACE:
                    mainActivity.setSurfaceBlack();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Paints the whole surface opaque black. lockCanvas returns null when the surface is not
     * ready, and then nothing is drawn.
     */
    private void setSurfaceBlack() {
        if (bSurfaceOK == false) {
            return;
        }
        SurfaceHolder holder = surface.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null)
        {
            canvas.drawARGB(255, 0, 0, 0);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /*
     * Listens for the Home key
     */
    private class HomeKeyReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                final String SYSTEM_DIALOG_REASON_KEY = "reason";
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                if (reason != null)
                {
                    // Home key event: nothing is done
                    reason.equals("homekey");
                }
            }
        }
    }

    // ################################################################################################################
    // Nest View Define
    // Sub View Init Functions
    // Command Listeners
    // ################################################################################################################
    class PopupWindowRecordTimelapse extends PopupWindow
    {
        /**
         * Rows of the interval menu and their tick marks, indexed 0 to 9 for the rows tagged 0.5
         * (or 0), 1, 2, 3, 5, 10, 15, 30, 45 and 60.
         */
        private LinearLayout[] layoutTimeRows = null;
        private ImageView[] ivSelectedMarks = null;
        /**
         * The device's option strings split at commas. The string protocol's click handler
         * searches them, so they stay null until the loading thread has run.
         */
        private String[] values;

        /**
         * Builds the record time-lapse interval menu: it tags each row with its interval, shows
         * the rows the device lists, ticks the row matching defaultTime, and sends the chosen
         * interval to the device on a worker thread. The integer protocol uses Integer tags and
         * the string protocol String tags; every later comparison depends on that type.
         */
        public PopupWindowRecordTimelapse(Context context, int defaultTime)
        {
            super(LayoutInflater.from(context).inflate(R.layout.menu_timelapse, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            View contentView = getContentView();

            layoutTimeRows = new LinearLayout[10];
            ivSelectedMarks = new ImageView[10];

            layoutTimeRows[0] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_0);
            layoutTimeRows[1] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_1);
            layoutTimeRows[2] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_2);
            layoutTimeRows[3] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_3);
            layoutTimeRows[4] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_5);
            layoutTimeRows[5] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_10);
            layoutTimeRows[6] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_15);
            layoutTimeRows[7] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_30);
            layoutTimeRows[8] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_45);
            layoutTimeRows[9] = (LinearLayout) contentView.findViewById(R.id.layoutRowTimelapse_60);

            if(CameraParmeras.IsNewAPP) {
                layoutTimeRows[0].setTag("0.5");
                layoutTimeRows[1].setTag("1");
                layoutTimeRows[2].setTag("2");
                layoutTimeRows[3].setTag("3");
                layoutTimeRows[4].setTag("5");
                layoutTimeRows[5].setTag("10");
                layoutTimeRows[6].setTag("15");
                layoutTimeRows[7].setTag("30");
                layoutTimeRows[8].setTag("45");
                layoutTimeRows[9].setTag("60");
            }else {
                layoutTimeRows[0].setTag(0);
                layoutTimeRows[1].setTag(1);
                layoutTimeRows[2].setTag(2);
                layoutTimeRows[3].setTag(3);
                layoutTimeRows[4].setTag(5);
                layoutTimeRows[5].setTag(10);
                layoutTimeRows[6].setTag(15);
                layoutTimeRows[7].setTag(30);
                layoutTimeRows[8].setTag(45);
                layoutTimeRows[9].setTag(60);
            }


            ivSelectedMarks[0] = (ImageView) contentView.findViewById(R.id.ivTimelapse0Selected);
            ivSelectedMarks[1] = (ImageView) contentView.findViewById(R.id.ivTimelapse1Selected);
            ivSelectedMarks[2] = (ImageView) contentView.findViewById(R.id.ivTimelapse2Selected);
            ivSelectedMarks[3] = (ImageView) contentView.findViewById(R.id.ivTimelapse3Selected);
            ivSelectedMarks[4] = (ImageView) contentView.findViewById(R.id.ivTimelapse5Selected);
            ivSelectedMarks[5] = (ImageView) contentView.findViewById(R.id.ivTimelapse10Selected);
            ivSelectedMarks[6] = (ImageView) contentView.findViewById(R.id.ivTimelapse15Selected);
            ivSelectedMarks[7] = (ImageView) contentView.findViewById(R.id.ivTimelapse30Selected);
            ivSelectedMarks[8] = (ImageView) contentView.findViewById(R.id.ivTimelapse45Selected);
            ivSelectedMarks[9] = (ImageView) contentView.findViewById(R.id.ivTimelapse60Selected);

            // The option list is parsed on a worker thread; each entry loses its spaces and every
            // S, then the first row with an equal tag is shown. Example: "0.5S" becomes "0.5",
            // which equals the string tag "0.5", or parses as 0.5 and truncates to 0 for the
            // Integer tag 0.
            new Thread() {
                public void run() {
                    String res;
                    if (!CameraParmeras.IsNewAPP) {
                        res = G.dv.modeConfig.videoTimelapseIntervalValues;
                    } else {
                        res = G.dv.modeConfig.GeneralPurposeValuesList;
                    }
                    if (res == null) {
                        return;
                    }
                    values = res.split(",");
                    for (String value : values) {
                        for (LinearLayout aLayoutTimeRow : layoutTimeRows) {
                            if (value.contains(" ")) {
                                value = value.replaceAll(" ", "");
                            }
                            value = value.replaceAll("S", "");
                                if(CameraParmeras.IsNewAPP) {
                                    if (value.replace("S","").equals(aLayoutTimeRow.getTag())) {
                                        aLayoutTimeRow.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }else
                                {
                                    if ((int) Float.parseFloat(value) == (Integer) (aLayoutTimeRow.getTag())) {
                                        aLayoutTimeRow.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }

                        }
                    }
                }
            }.start();

            // The transparent background drawable is what lets an outside-touchable PopupWindow
            // close on a touch outside it.
            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new ColorDrawable(0x00000000));

            // Compared as text; with Integer tags a defaultTime of 0 ticks row 0. When no tag
            // matches, no row is ticked.
            String index = defaultTime + "";
            for (int i = 0; i < ivSelectedMarks.length; i ++) {
                    if (index.equals(layoutTimeRows[i].getTag() + "")) {
                        ivSelectedMarks[i].setVisibility(View.VISIBLE);
                        break;
                    }
            }

            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Integer protocol: choosing the value already active in mode 22 just closes
                    // the menu.
                    if(!CameraParmeras.IsNewAPP) {
                        final int newTime = (Integer) view.getTag();
                        if ((22 == G.dv.Nomode && newTime == G.dv.prefer.recordTimelapse)) {
                            dismiss();
                            return;
                        }

                        new Thread() {
                            @Override
                            public void run() {
                                // Only a return of 0 updates prefer.recordTimelapse; the result
                                // reaches processMsgSettingChanged as arg1 either way.
                                int ret = G.dv.setRecordTimelapseInfo(newTime);
                                if (ret == 0) {
                                    G.dv.prefer.recordTimelapse = newTime;
                                }

                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = ret;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }else
                    {
                        new Thread(){
                            @Override
                            public void run() {
                                // The first option entry containing the row's tag text is sent
                                // with GeneralPurposeItemName. When the device accepts, tag "0.5"
                                // is stored as 0 in prefer.recordTimelapse, and updateSettingBar
                                // shows 0 as "0.5" again.
                                String  timelapseBuf = "";
                                for (int i = 0; i < values.length; i++) {
                                    if (values[i].contains(view.getTag() + "")) {
                                        timelapseBuf = values[i];
                                        break;
                                    }
                                }
                                int value = -1;
                                boolean accepted = HttpProxy.setModelPamarsStr(timelapseBuf,G.dv.modeConfig.GeneralPurposeItemName,0);
                                        if (accepted) {
                                            value = 0;
                                            int newTime = 0;
                                            String tag = (String) view.getTag();
                                            if (!tag.toString().equals("0.5")) {
                                                newTime = Integer.parseInt((String) view.getTag());
                                            }
                                            G.dv.prefer.recordTimelapse = newTime;
                                        }

                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = value;
                                handler.sendMessage(msg);
                            }
                        }.start();

                    }

                    // The menu closes at once; the result arrives later through
                    // MSG_SETTING_CHANGED.
                    dismiss();
                }
            };

            for (int i = 0; i < layoutTimeRows.length; i++)
            {
                layoutTimeRows[i].setOnClickListener(onClickListener);
            }
        }
    }
    class PopupWindowTime extends PopupWindow
    {
        private LinearLayout[] layoutTimeRows = null;
        private ImageView[] ivSelectedMarks = null;
        /**
         * Maps each supported seconds value to its row index, for example "10" to 3; the
         * constructor uses it to tick the default row.
         */
        private TreeMap<String, Integer> map;
        private String valueList;
        private String values[];
        /**
         * Builds the timer or interval menu for integer modes 1 and 11, or for the string
         * timer-photo and photo-lapse modes. defaultTime must be one of 1, 3, 5, 10, 15, 30, 45 or
         * 60: for any other value map.get returns null, and unboxing it throws
         * NullPointerException.
         */
        public PopupWindowTime(Context context, int defaultTime)
        {
            super(LayoutInflater.from(context).inflate(R.layout.menu_time, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            View contentView = getContentView();

            layoutTimeRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];

            map = new TreeMap<String, Integer>();
            map.put("1", 0);
            map.put("3", 1);
            map.put("5", 2);
            map.put("10", 3);
            map.put("15", 4);
            map.put("30", 5);
            map.put("45", 6);
            map.put("60", 7);

            layoutTimeRows[0] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_1);
            layoutTimeRows[1] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_3);
            layoutTimeRows[2] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_5);
            layoutTimeRows[3] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_10);
            layoutTimeRows[4] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_15);
            layoutTimeRows[5] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_30);
            layoutTimeRows[6] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_45);
            layoutTimeRows[7] = (LinearLayout) contentView.findViewById(R.id.layoutRowTime_60);
            if (CameraParmeras.IsNewAPP) {
                layoutTimeRows[0].setTag("1");
                layoutTimeRows[1].setTag("3");
                layoutTimeRows[2].setTag("5");
                layoutTimeRows[3].setTag("10");
                layoutTimeRows[4].setTag("15");
                layoutTimeRows[5].setTag("30");
                layoutTimeRows[6].setTag("45");
                layoutTimeRows[7].setTag("60");
            } else {
                layoutTimeRows[0].setTag(1);
                layoutTimeRows[1].setTag(3);
                layoutTimeRows[2].setTag(5);
                layoutTimeRows[3].setTag(10);
                layoutTimeRows[4].setTag(15);
                layoutTimeRows[5].setTag(30);
                layoutTimeRows[6].setTag(45);
                layoutTimeRows[7].setTag(60);
            }

            ivSelectedMarks[0] = (ImageView) contentView.findViewById(R.id.ivTime1Selected);
            ivSelectedMarks[1] = (ImageView) contentView.findViewById(R.id.ivTime3Selected);
            ivSelectedMarks[2] = (ImageView) contentView.findViewById(R.id.ivTime5Selected);
            ivSelectedMarks[3] = (ImageView) contentView.findViewById(R.id.ivTime10Selected);
            ivSelectedMarks[4] = (ImageView) contentView.findViewById(R.id.ivTime15Selected);
            ivSelectedMarks[5] = (ImageView) contentView.findViewById(R.id.ivTime30Selected);
            ivSelectedMarks[6] = (ImageView) contentView.findViewById(R.id.ivTime45Selected);
            ivSelectedMarks[7] = (ImageView) contentView.findViewById(R.id.ivTime60Selected);
            // Option strings lose S, have "1MIN" turned into "60" and lose spaces before matching.
            // Example: "1MIN" becomes "60" and shows row 7, "10S" becomes "10" and shows row 3.
            // With Integer tags the text must parse as an int.
            new Thread() {
                public void run() {

                    if (!CameraParmeras.IsNewAPP) {
                        if (G.dv.Nomode == 11) {
                            valueList = G.dv.modeConfig.multiTimelapseIntervalValues;
                        } else {
                            valueList = G.dv.modeConfig.photoTimerTimeValues;
                        }
                    } else {
                        valueList = G.dv.modeConfig.GeneralPurposeValuesList;
                    }
                    if (valueList == null) {
                        return;
                    }
                    values = valueList.split(",");
                    for (String tmp : values) {
                        for (LinearLayout aLayoutTimeRow : layoutTimeRows) {
                            tmp = tmp.replace("S", "").replace("1MIN", "60");
                            if (tmp.contains(" ")) {
                                tmp = tmp.replaceAll(" ", "");
                            }
                            if (CameraParmeras.IsNewAPP) {
                                if (tmp.equals(aLayoutTimeRow.getTag())) {
                                    aLayoutTimeRow.setVisibility(View.VISIBLE);
                                    break;
                                }
                            } else {
                                if (Integer.parseInt(tmp) == (Integer) (aLayoutTimeRow.getTag())) {
                                    aLayoutTimeRow.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }.start();
            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new ColorDrawable(0x00000000));

            ivSelectedMarks[map.get(Integer.toString(defaultTime))].setVisibility(View.VISIBLE);

            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The row id gives the seconds; the default branch keeps the mode's current
                    // value, which the integer check below then treats as unchanged.
                    int newTime = 0;
                    switch (view.getId()) {
                        case R.id.layoutRowTime_1:
                            newTime = 1;
                            break;
                        case R.id.layoutRowTime_3:
                            newTime = 3;
                            break;
                        case R.id.layoutRowTime_5:
                            newTime = 5;
                            break;
                        case R.id.layoutRowTime_10:
                            newTime = 10;
                            break;
                        case R.id.layoutRowTime_15:
                            newTime = 15;
                            break;
                        case R.id.layoutRowTime_30:
                            newTime = 30;
                            break;
                        case R.id.layoutRowTime_45:
                            newTime = 45;
                            break;
                        case R.id.layoutRowTime_60:
                            newTime = 60;
                            break;
                        default:
                            if (1 == G.dv.Nomode) {
                                newTime = G.dv.prefer.timerCountDown;
                            }
                            else {
                                newTime = G.dv.prefer.timelapseInterval;
                            }
                            break;
                    }
                    // Integer protocol: an unchanged value for mode 11 or mode 1 just closes the
                    // menu.
                    if (!CameraParmeras.IsNewAPP) {
                        if ((11 == G.dv.Nomode && newTime == G.dv.prefer.timelapseInterval)
                                || (1 == G.dv.Nomode && newTime == G.dv.prefer.timerCountDown)) {
                            dismiss();
                            return;
                        }

                        final int newTime1 = newTime;
                        new Thread() {
                            @Override
                            public void run() {
                                int ret = -1;
                                // Only modes 11 and 1 send anything; in any other mode ret stays
                                // -1 and operation_failed is shown.
                                if (G.dv.Nomode == 11) {
                                    ret = G.dv.setTimelapseInfo(newTime1);
                                    if (ret == 0) {
                                        G.dv.prefer.timelapseInterval = newTime1;
                                    }
                                } else if (G.dv.Nomode == 1) {
                                    ret = G.dv.setTimerInfo(newTime1);
                                    if (ret == 0) {
                                        G.dv.prefer.timerCountDown = newTime1;
                                    }
                                }

                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = ret;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    } else {
                        new Thread() {
                            @Override
                            public void run() {

                                boolean accepted;
                                String timerBuf = "";
                                // Same lookup as the time-lapse menu: the first entry containing
                                // the tag text is sent. Only the timer-photo and photo-lapse modes
                                // send it; other modes report -1.
                                for (int i = 0; i < values.length; i++) {
                                    if (values[i].contains(view.getTag() + "")) {
                                        timerBuf = values[i];
                                        break;
                                    }
                                }
                                int value = -1;
                                if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)|| G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                                accepted = HttpProxy.setModelPamarsStr(timerBuf, G.dv.modeConfig.GeneralPurposeItemName, 0);
                                    if (accepted) {
                                        value = 0;
                                        G.dv.prefer.timerCountDown = Integer.parseInt((String) view.getTag());
                                    }
                                } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse) ||G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)) {
                                    accepted = HttpProxy.setModelPamarsStr(timerBuf, G.dv.modeConfig.GeneralPurposeItemName, 0);
                                    if (accepted) {
                                        value = 0;
                                        G.dv.prefer.timelapseInterval = Integer.parseInt((String) view.getTag());
                                    }
                                }

                                Message msg = handler.obtainMessage();
                                msg.what = MSG_SETTING_CHANGED;
                                msg.arg1 = value;
                                handler.sendMessage(msg);
                            }
                        }.start();

                    }
                    dismiss();
                }
            };

            for (int i = 0; i < layoutTimeRows.length; i++)
            {
                layoutTimeRows[i].setOnClickListener(onClickListener);
            }
        }

    }

    class PopupWindowBurst extends PopupWindow
    {
        private LinearLayout[] layoutBurstRows = null;
        private ImageView[] ivSelectedMarks = null;
        private String[] values;
        /**
         * Builds the burst menu: rows tagged 2 to 30 photos, shown when the device lists them, a
         * tick for the current rate, and a worker thread that sends the choice. Every row sets
         * burst time 1.
         */
        public PopupWindowBurst(Context context, int defaultBurstTime, int defaultBurstCount)
        {
            super(LayoutInflater.from(context).inflate(R.layout.menu_burst, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            View contentView = getContentView();

            layoutBurstRows = new LinearLayout[8];
            ivSelectedMarks = new ImageView[8];


            layoutBurstRows[0] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_2);
            layoutBurstRows[1] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_3);
            layoutBurstRows[2] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_5);
            layoutBurstRows[3] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_10);
            layoutBurstRows[4] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_15);
            layoutBurstRows[5] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_20);
            layoutBurstRows[6] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_25);
            layoutBurstRows[7] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_30);

            layoutBurstRows[0].setTag(2);
            layoutBurstRows[1].setTag(3);
            layoutBurstRows[2].setTag(5);
            layoutBurstRows[3].setTag(10);
            layoutBurstRows[4].setTag(15);
            layoutBurstRows[5].setTag(20);
            layoutBurstRows[6].setTag(25);
            layoutBurstRows[7].setTag(30);

            layoutBurstRows[1] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_3);
            layoutBurstRows[2] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_5);
            layoutBurstRows[3] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_10);
            layoutBurstRows[4] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_15);
            layoutBurstRows[5] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_20);
            layoutBurstRows[6] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_25);
            layoutBurstRows[7] = (LinearLayout) contentView.findViewById(R.id.layoutRowBurst_1_30);

            ivSelectedMarks[0] = (ImageView) contentView.findViewById(R.id.ivBurst12Selected);
            ivSelectedMarks[1] = (ImageView) contentView.findViewById(R.id.ivBurst13Selected);
            ivSelectedMarks[2] = (ImageView) contentView.findViewById(R.id.ivBurst15Selected);
            ivSelectedMarks[3] = (ImageView) contentView.findViewById(R.id.ivBurst110Selected);
            ivSelectedMarks[4] = (ImageView) contentView.findViewById(R.id.ivBurst115Selected);
            ivSelectedMarks[5] = (ImageView) contentView.findViewById(R.id.ivBurst120Selected);
            ivSelectedMarks[6] = (ImageView) contentView.findViewById(R.id.ivBurst125Selected);
            ivSelectedMarks[7] = (ImageView) contentView.findViewById(R.id.ivBurst130Selected);

            // Entries like "10 Photos" lose "Photos" and their spaces, so "10" shows the row
            // tagged 10. Empty entries are skipped, and a non-numeric entry makes Integer.valueOf
            // throw on this thread.
            new Thread(){
                public void run() {
                    String valueList;
                    if (!CameraParmeras.IsNewAPP) {
                        valueList = G.dv.modeConfig.multiBurstRateValues;
                    } else {
                        valueList = G.dv.modeConfig.GeneralPurposeValuesList;
                    }
                            if (valueList == null) {
                                return;
                            }
                            values = valueList.split(",");

                            for (String value : values) {
                                for (LinearLayout aLayoutBurstRow : layoutBurstRows){
                                    if (!value.equals("")) {
                                        value = value.replace("Photos", "");
                                        if (value.contains(" ")) {
                                            value = value.replaceAll(" ", "");
                                        }
                                    if (Integer.valueOf(value) == (Integer) (aLayoutBurstRow.getTag())) {
                                        aLayoutBurstRow.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                        }

                }
            }.start();


            setOutsideTouchable(true);
            setTouchable(true);
            setBackgroundDrawable(new ColorDrawable(0x00000000));

            // Example: burst time 1 with count 5 ticks row 2; any pair not listed, including count
            // 2, leaves row 0 ticked.
            int nDefaultBurstOption = 0;
            if (defaultBurstTime == 1 && defaultBurstCount == 3)
            {
                nDefaultBurstOption = 1;
            }
            else if (defaultBurstTime == 1 && defaultBurstCount == 5)
            {
                nDefaultBurstOption = 2;
            }
            else if (defaultBurstTime == 1 && defaultBurstCount == 10)
            {
                nDefaultBurstOption = 3;
            }
            else if (defaultBurstTime == 1 && defaultBurstCount == 15)
            {
                nDefaultBurstOption = 4;
            }
            else if (defaultBurstTime == 1 && defaultBurstCount == 20)
            {
                nDefaultBurstOption = 5;
            }
            else if (defaultBurstTime == 1 && defaultBurstCount == 25)
            {
                nDefaultBurstOption = 6;
            }
            else if (defaultBurstTime == 1 && defaultBurstCount == 30)
            {
                nDefaultBurstOption = 7;
            }

            ivSelectedMarks[nDefaultBurstOption].setVisibility(View.VISIBLE);

            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    int newBurstTime = 1;
                    int newBurstCount;

                    switch (view.getId()) {
                        case R.id.layoutRowBurst_1_2:
                            newBurstCount = 2;
                            break;
                        case R.id.layoutRowBurst_1_3:
                            newBurstCount = 3;
                            break;
                        case R.id.layoutRowBurst_1_5:
                            newBurstCount = 5;
                            break;
                        case R.id.layoutRowBurst_1_10:
                            newBurstCount = 10;
                            break;
                        case R.id.layoutRowBurst_1_15:
                            newBurstCount = 15;
                            break;
                        case R.id.layoutRowBurst_1_20:
                            newBurstCount = 20;
                            break;
                        case R.id.layoutRowBurst_1_25:
                            newBurstCount = 25;
                            break;
                        case R.id.layoutRowBurst_1_30:
                            newBurstCount = 30;
                            break;
                        default:
                            newBurstTime = G.dv.prefer.burstTime;
                            newBurstCount = G.dv.prefer.burstCount;
                            break;
                    }

                    // Integer protocol: an unchanged time and count just close the menu; the
                    // string protocol always sends.
                    if (!CameraParmeras.IsNewAPP) {
                        if ((newBurstTime == G.dv.prefer.burstTime) && (newBurstCount == G.dv.prefer.burstCount)) {
                            dismiss();
                            return;
                        }
                    }

                    final int newBurstTime1 = newBurstTime;
                    final int newBurstCount1 = newBurstCount;
                    new Thread() {
                        @Override
                        public void run() {
                            int ret = 0;
                            String burstBuf = "";
                            // String protocol: the first entry containing the tag text is sent;
                            // the integer protocol sends time and count through setBurstInfo.
                            // prefer changes only when the device accepts.
                            if(CameraParmeras.IsNewAPP){
                                for (int i = 0; i < values.length; i++) {
                                    if (values[i].contains( view.getTag()+"")) {
                                        burstBuf = values[i];
                                        break;
                                    }
                                }
                                boolean accepted = HttpProxy.setModelPamarsStr(burstBuf,G.dv.modeConfig.GeneralPurposeItemName,0);
                                if (!accepted) {
                                    ret = -1;
                                }
                                if(ret == 0){
                                    G.dv.prefer.burstTime = newBurstTime1;
                                    G.dv.prefer.burstCount = newBurstCount1;
                                }
                            }else{
                                ret = G.dv.setBurstInfo(newBurstTime1, newBurstCount1);
                                if (ret == 0) {
                                    G.dv.prefer.burstTime = newBurstTime1;
                                    G.dv.prefer.burstCount = newBurstCount1;
                                }
                            }

                            Message msg = handler.obtainMessage();
                            msg.what = MSG_SETTING_CHANGED;
                            msg.arg1 = ret;
                            handler.sendMessage(msg);
                        }
                    }.start();
                    dismiss();
                }
            };

            for (int i = 0; i < layoutBurstRows.length; i++)
            {
                layoutBurstRows[i].setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Feeds each touch on a control to onTouchEvent so the bars stay shown, then returns false so
     * the view still handles its click.
     */
    class setTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            onTouchEvent(event);
            return false;
        }
    }

    /**
     * After the work-mode menu closes, everything is redrawn and the 5-second auto-hide restarts.
     */
    class ModeWindowDismissListener implements PopupWindow.OnDismissListener
    {
        @Override
        public void onDismiss() {
            Log.d(TAG, "Mode Window onDismiss()");
            updateUIByModeAndWorkState();
            updateInfoBar();
            resetFullScreenTask();
        }
    }
    /**
     * Opens the capture-setting popup for the current mode. The string protocol uses
     * GeneralPopupWindow with the device's option list and current value for burst, photo lapse,
     * timer photo and time-lapse video; the integer protocol picks the popup for modes 22, 1, 10
     * and 11 with the matching prefer value.
     */
    class CaptureSettingListener implements OnClickListener
    {
        @Override
        public void onClick(View v) {
            handler.removeCallbacks(fullScreenTask);
            hidePopwinMenu(3);

            if(CameraParmeras.IsNewAPP) {
                 // No popup is built until the option list has been loaded.
                 if( G.dv.modeConfig.GeneralPurposeValuesList != null){

                     if (G.dv.Strmode.equals(CameraParmeras.Burst)|| G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
                         mWindow = new GeneralPopupWindow(MainActivity.this,G.dv.modeConfig.GeneralPurposeValuesList.split(","),G.dv.modeConfig.GeneralPurposeCurrentValue );
                     } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)||G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse) || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
                         mWindow = new GeneralPopupWindow(MainActivity.this,G.dv.modeConfig.GeneralPurposeValuesList.split(","),G.dv.modeConfig.GeneralPurposeCurrentValue );
                     } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)||G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                         mWindow = new GeneralPopupWindow(MainActivity.this,G.dv.modeConfig.GeneralPurposeValuesList.split(","),G.dv.modeConfig.GeneralPurposeCurrentValue );
                     } else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)||G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
                         mWindow = new GeneralPopupWindow(MainActivity.this,G.dv.modeConfig.GeneralPurposeValuesList.split(","),G.dv.modeConfig.GeneralPurposeCurrentValue );
                     }
                 }
           }else  {
                switch (G.dv.Nomode) {
                    case 22:
                        int recordTimelapse = G.dv.prefer.recordTimelapse;
                        mWindow = new PopupWindowRecordTimelapse(MainActivity.this, recordTimelapse);
                        break;
                    case 1:
                        int timerCountDown = G.dv.prefer.timerCountDown;
                        mWindow = new PopupWindowTime(MainActivity.this, timerCountDown);
                        break;
                    case 10:
                        int burstTime = G.dv.prefer.burstTime;
                        int burstCount = G.dv.prefer.burstCount;
                        mWindow = new PopupWindowBurst(MainActivity.this, burstTime, burstCount);
                        break;
                    case 11:
                        int timelapseInterval = G.dv.prefer.timelapseInterval;
                        mWindow = new PopupWindowTime(MainActivity.this, timelapseInterval);
                        break;
                }
            }

            if (mWindow != null)
            {
                // When the popup closes, resetFullScreenTask shows the bars and restarts the
                // auto-hide.
                mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.d(TAG, "PopupWindow onDismiss()");
                        resetFullScreenTask();
                    }
                });

                // Landscape anchors at the bottom left, shifted by the anchor's width; portrait
                // drops the popup below the capture cell.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mWindow.showAtLocation(layoutSetCapture, Gravity.BOTTOM | Gravity.LEFT, layoutSetCapture.getWidth(), 32);
                } else {
                    mWindow.showAsDropDown(layoutSetCapture, 0, 0);
                }
            }

        }
    }



    /*
     * Timer Layer Define
     * UpdateStateTask
     * FullScreenTask
     */
    class UpdateStateTask extends TimerTask
    {
        /**
         * Runs on the Timer thread every 3 s: it probes the LED state, refreshes card and battery
         * info, loads device attributes until that succeeds, loads the preferences once per start,
         * and asks the main thread to redraw the info bar.
         */
        @Override
        public void run() {
            // A null LED state skips the whole tick, including the info-bar redraw.
            if (G.dv.getLedState() == null)
            {

                return;
            }

            G.dv.getSdCardInfo();

            G.dv.getBatteryInfo();

            if (!deviceAttrLoaded) {
                if (G.dv.getDeviceAttr(G.dv.deviceAttr) == 0) {
                    deviceAttrLoaded = true;
                }
            }

            // remotePreferLoaded is set even though the string-protocol load runs on another
            // thread a second later, so it is not tried again before the next onStart.
            if (!remotePreferLoaded) {
                if (!CameraParmeras.IsNewAPP) {
                    G.dv.loadRemotePreferences();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(1000);
                            initCurModeSetItem(1);
                        }
                    }).start();
                }
                    remotePreferLoaded = true;

                }

            // Views may only change on the main thread, so the redraw goes through MSG_STATE_INFO.
            handler.sendEmptyMessage(MSG_STATE_INFO);       // UPDATE INFO BAR
        }
    }

    /**
     * Starts the per-second count at time seconds and shows the record sign and time. While a
     * count runs the call is ignored, so later sync messages do not reset it; stopSecondTimer must
     * run before a new start value can take effect.
     */
    private void startSecondTimer(int time)
    {
        if (secondTimer != null) {
            return;
        }
        tvRecordTime.setVisibility(View.VISIBLE);
        ivRecordSign.setVisibility(View.VISIBLE);
        secondTimer = new SecondTimer(time);
        secondTimer.start();
    }

    /**
     * Cancels the count and hides the time and sign; with no count running it changes nothing.
     */
    private void stopSecondTimer(int callSite)
    {
        if (secondTimer != null)
        {
            secondTimer.cancel();
            secondTimer = null;
            tvRecordTime.setVisibility(View.INVISIBLE);
            ivRecordSign.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A CountDownTimer used as an endless one-second ticker: with Long.MAX_VALUE as the length,
     * onFinish is not reached in practice and the count ends only through cancel. time holds the
     * seconds shown, counting up for recordings and lapses and down for the timer photo.
     */
    class SecondTimer extends CountDownTimer {
        int time;
        public SecondTimer(int time) {
            super(Long.MAX_VALUE, 1000);
            this.time = time;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            {
                boolean finished = false;

                // String protocol: working modes other than timer and lapse count up, the lapse
                // modes also count up, and the timer photo counts down and finishes at 0.
                if (CameraParmeras.IsNewAPP) {
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR
                            && !(G.dv.Strmode.equals(CameraParmeras.TimerPhoto))
                            && !(G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))
                            && !(G.dv.Strmode.equals(CameraParmeras.PhotoLapse))
                            && !(G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse))
                            && !(G.dv.Strmode.equals(CameraParmeras.VideoLapse))
                            && !(G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))) {
                        tvRecordTime.setText(Utility.time2String(time));
                        time++;
                    } else if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR
                            && G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                            || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                            || G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                            || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
                        tvRecordTime.setText(String.format("%s", Utility.time2String(time)));
                        time++;
                    } else if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR
                            && G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                            || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                        // When the countdown reaches 0 the work state goes back to END, the
                        // shutter sound plays if enabled and the saved prompt shows; finished then
                        // sends MSG_STOP_TIMER.
                        if (time <= 0) {
                            G.dv.workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
                            finished = true;
                            tvCountDownTime.setText("");
                            updateUIByModeAndWorkState();
                            if (G.dv.prefer.soundPrompt) {
                                Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                            }
                            promptSaved();
                        }

                        tvCountDownTime.setText(Integer.toString(time));
                        tvRecordTime.setText(Utility.time2String(time));
                        time--;
                    }

                } else {
                    // Integer protocol by workState: 0, 4 and 5 count up, 1 counts up and adds the
                    // photo number, 2 counts down, and any other state ends the timer.
                    switch (G.dv.workState) {

                        case 0: {

                            tvRecordTime.setText(Utility.time2String(time));
                            time++;
                            break;
                        }

                        case 1: {

                            // The photo number is time / interval + 1. Example: interval 5 at 12 s
                            // gives 12 / 5 + 1 = 3, shown after the time as "/3P".
                            tvRecordTime.setText(String.format("%s/%dP", Utility.time2String(time), time / G.dv.prefer.timelapseInterval + 1));
                            time++;
                            break;
                        }

                        case 2: {

                            // Example: starting at 3, the ticks show 3, 2 and 1; the tick that
                            // sees 0 sets workState 3, plays the sound and shows the saved prompt.
                            if (time <= 0) {
                                G.dv.workState = 3;
                                finished = true;
                                tvCountDownTime.setText("");
                                updateUIByModeAndWorkState();
                                if (G.dv.prefer.soundPrompt) {
                                    Utility.playSound(MainActivity.this, R.raw.sound_camera_click);
                                }
                                promptSaved();
                            }

                            tvCountDownTime.setText(Integer.toString(time));
                            time--;
                            break;
                        }

                        case 4:
                        case 5: {

                            tvRecordTime.setText(Utility.time2String(time));
                            time++;
                            break;
                        }

                        default:
                            finished = true;
                            break;

                    }
                }

                // The stop goes through the handler as MSG_STOP_TIMER instead of calling
                // stopSecondTimer from inside onTick.
                if (finished)
                {
                    handler.sendEmptyMessage(MSG_STOP_TIMER);
                }
            }
        }

        /**
         * Writes the current count into the views without changing time;
         * processMsgConfigurationChanged calls it after rebinding to the other orientation's
         * views.
         */
        public void refreshUi() {

            if (CameraParmeras.IsNewAPP) {
                if (!(G.dv.Strmode.equals(CameraParmeras.NormalVideo))
                        && !(G.dv.Strmode.equals(CameraParmeras.NewNormalVideo))
                        && !(G.dv.Strmode.equals(CameraParmeras.CarMode))
                        && !(G.dv.Strmode.equals(CameraParmeras.VideoLoop))
                        && !(G.dv.Strmode.equals(CameraParmeras.NewCarLooping))
                        && !(G.dv.Strmode.equals(CameraParmeras.VideoLapse))
                        && !(G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))
                        && !(G.dv.Strmode.equals(CameraParmeras.NewUnderWater))){
                    if (!(G.dv.Strmode.equals(CameraParmeras.PhotoLapse))
                            && !(G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse))
                            && !(G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto))) {
                        if ((G.dv.Strmode.equals(CameraParmeras.TimerPhoto)||G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto))) {
                            tvCountDownTime.setText(Integer.toString(time));
                        }
                    } else
                    {
                        tvRecordTime.setText(String.format("%s/%dP", Utility.time2String(time), time / G.dv.prefer.timelapseInterval));
                    }
                } else {
                    tvRecordTime.setText(Utility.time2String(time));
                }
            } else {
                switch (G.dv.workState) {
                    case 0: {
                        tvRecordTime.setText(Utility.time2String(time));
                        break;
                    }

                    case 1: {

                        tvRecordTime.setText(String.format("%s/%dP", Utility.time2String(time), time / G.dv.prefer.timelapseInterval + 1));
                        break;
                    }

                    case 2: {
                        tvCountDownTime.setText(Integer.toString(time));
                        break;
                    }

                    case 4:
                    case 5: {

                        tvRecordTime.setText(Utility.time2String(time));
                        break;
                    }
                }
            }

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Hides the three bars and the power button and records isShowOverlay as false; the next
     * touch-down brings the bars back.
     */
    class FullScreenTask implements Runnable
    {
        @Override
        public void run() {
            Log.d(TAG, "Set FullScreen");
            isShowOverlay = false;

            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutSettingBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);

            ivPower.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Turns errors, end of stream and a non-playing state into delayed MSG_PLAYER_CONNECT
     * requests; MsgHandler removes duplicates, and initAndStartPlayer skips a player that already
     * plays.
     */
    class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener
    {
        @Override
        public void onError(HiCamPlayer mp, String what, int extra) {
            Log.e(TAG, "player onError " + what);
            // No retry on error while workState is 5, the surface is gone or the camera sleeps.
            if (G.dv.workState != 5 && bSurfaceOK && G.dv.isSleeping == false) {
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 500);
            }
        }

        @Override
        public void onFinish(HiCamPlayer mp) {
            // End of stream asks to reconnect after 250 ms without those checks;
            // initAndStartPlayer still returns early when there is no surface or workState is 5.
            handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 250);
        }

        @Override
        public void onASRChange(HiCamPlayer mp) {
        }

        @Override
        public void onStateChange(HiCamPlayer mp, HiCamPlayer.HiCamPlayerState state) {
            if (!mp.isPlaying()) {
                handler.sendEmptyMessageDelayed(MSG_PLAYER_CONNECT, 250);
            }
        }

        @Override
        public void onBufferingUpdate(HiCamPlayer mp, int percent) {

        }
    }

    /**
     * Ties the player to the surface's life: creation allows playback and asks for a connect if
     * nothing plays, destruction forbids it and releases the player.
     */
    class SurfaceHolderCallback implements SurfaceHolder.Callback
    {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, String.format("surfaceChanged:%d,%d", width, height));
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            Log.d(TAG, "surfaceCreated");
            bSurfaceOK = true;

            if (player == null || !player.isPlaying()) {
                handler.sendEmptyMessage(MSG_PLAYER_CONNECT);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            Log.d(TAG, "surfaceDestroyed");
            // Cleared before destroyPlayer, so a worker still waiting for the lock finds no
            // surface when it gets it.
            bSurfaceOK = false;
            destroyPlayer();
        }
    }

    /**
     * Updates the Wi-Fi icon from the signal strength and, on each CONNECTED state, keeps the SSID
     * and refreshes G.dv.macAddress from the BSSID.
     */
    class WifiBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // calculateSignalLevel with 5 levels gives 0 to 4, used as the icon's image level.
                int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
                ivWifiSignal.setImageLevel(level);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                Log.d(TAG, "networkInfo.getDetailedState:" + networkInfo.getDetailedState());
                if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    String connectWifiName = disconnectReceiver.mHiWifiManager.getConnectWifiName();
                    // The first connection after onStop stores the SSID; a later connection to a
                    // different SSID returns before the MAC address is updated.
                    if (mStrSSID != null && !mStrSSID.equals("")) {
                        // connected to a different network than before
                        if (connectWifiName != null && !mStrSSID.equals(connectWifiName)) {
                            Log.d(TAG, "startWifiSet");
                            return;
                        }
                    } else {
                        mStrSSID = connectWifiName;
                    }
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (null != wifiInfo) {
                        G.dv.macAddress = wifiInfo.getBSSID();
                    }
                }
            }
        }
    }


    /**
     * Hides the record sign, time, loop icon and countdown; ivLoopRecording uses GONE, while the
     * others use INVISIBLE and keep their space.
     */
    private void hideAllVideoOSD() {
        ivRecordSign.setVisibility(View.INVISIBLE);
        tvRecordTime.setVisibility(View.INVISIBLE);
        ivLoopRecording.setVisibility(View.GONE);
        ivCountDownBackground.setVisibility(View.INVISIBLE);
        tvCountDownTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Dismisses mWindow when it is showing; the field itself keeps the popup.
     */
    private void hidePopwinMenu(int callSite) {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    /**
     * Receives the sync broadcasts registered in onStart. The "data" extra goes to the
     * SyncMessageManager parser for the active protocol; a null result is ignored, and only
     * MSG_SYNC_STATE messages are acted on.
     */
    class MessageReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String content = intent.getStringExtra("data");
            Message msg ;
            if(CameraParmeras.IsNewAPP){
                msg= SyncMessageManager.parseSyncMessageStr(content);
            }else{
                msg= SyncMessageManager.parseSyncMessage(content);
            }
            if (msg == null)
                return;
            if (msg.what == SyncMessageManager.MSG_SYNC_STATE) {
                if(CameraParmeras.IsNewAPP){
                    processMsgSyncStateStr((SyncStateMessageStr)msg.obj);
                }else{
                    processMsgSyncState((SyncStateMessage) msg.obj);
                }
            }
        }
    }
    
    /**
     * Back finishes the activity; the key event still goes on to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.d(TAG, "KeyEvent.KEYCODE_BACK4");
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Touch-down shows the bars, cancels the auto-hide and redraws the setting, command and info
     * bars; touch-up restarts the 5-second hide. Returning true claims the gesture, so the later
     * events of the same touch also arrive here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        {
            isShowOverlay = true;
            handler.removeCallbacks(fullScreenTask);
            layoutInfoBar.setVisibility(View.VISIBLE);
            layoutSettingBar.setVisibility(View.VISIBLE);
            layoutCommandBar.setVisibility(View.VISIBLE);
            if(CameraParmeras.IsNewAPP) {
                updateSettingBarStr(4);
            }else{
                updateSettingBar();
            }

            if(CameraParmeras.IsNewAPP) {
                updateCommandBarStr();
            }else{
                updateCommandBar();
            }
            updateInfoBar();
            break;
        }
        case MotionEvent.ACTION_UP:
            // Posted without removing a pending one; touch-down removes it, so a full tap leaves
            // one pending hide.
            handler.postDelayed(fullScreenTask, 5000);
            break;

        }

        return true;
    }
    
    /**
     * A disconnection closes the screen; ThreadMode.MAIN delivers the event on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent event){
        finish();
    }


    /**
     * Type 0 redraws everything; type 1 is treated as a successful setting change, so the setting
     * bar is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event){
        switch (event.getMESSAGE_TYPE()){
            case 0:
                updateUIByModeAndWorkState();
                break;
            case 1:
                Message msg = handler.obtainMessage();
                msg.what = MSG_SETTING_CHANGED;
                msg.arg1 = 0;
                handler.sendMessage(msg);
                break;
        }
    }

    /**
     * Chooses the command number for the current mode and work state and runs it through
     * executeCommandAndSendResult. The starting value 1 is kept only in the "34220" branches while
     * working, and unknown modes send -1. Example: string mode VideoLoop gives 12 while not
     * working and 13 while working.
     */
    private void pressCommandButton()
    {
        int cmd = 1;
        if (CameraParmeras.IsNewAPP) {
            if (G.dv.Strmode.equals(CameraParmeras.NormalVideo) || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                    || G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
                    || G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)) {
                // Device type "34220" gets command 0 when not working and keeps 1 when working;
                // other types use 10 and 11.
                if (!G.dv.deviceAttr.type.equals("34220")) {
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                        cmd = 11;
                    } else {
                        cmd = 10;
                    }
                } else if (G.dv.workStateStr != CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 0;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoLoop) || G.dv.Strmode.equals(CameraParmeras.CarMode)
                    || G.dv.Strmode.equals(CameraParmeras.NewCarLooping)) {
                if (G.dv.workStateStr != CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 12;
                } else {
                    cmd = 13;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
                if (G.dv.workStateStr != CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 14;
                } else {
                    cmd = 15;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 17;
                } else {
                    cmd = 16;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.SlowRec)
                    || G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 19;
                } else {
                    cmd = 18;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewRawPhoto)) {
                // Photo modes show the taking prompt before the command is sent; the timer photo
                // shows the saved prompt when it is stopped.
                promptTaking(5);
                cmd = 2;
            } else if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                    || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    promptSaved();
                    cmd = 7;
                } else {
                    promptTaking(6);
                    cmd = 6;
                }
            } else if (G.dv.Strmode.equals(CameraParmeras.Burst)
                    || G.dv.Strmode.equals(CameraParmeras.NewBurst)) {
                promptTaking(7);
                cmd = 3;
            } else if (G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                    || G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                    cmd = 5;
                } else {
                    cmd = 4;
                }
            } else {
                cmd = -1;
            }
        } else {
            // Integer protocol: the same pairs chosen by Nomode; modes 21 and 22 count both 0 and
            // their own state, 4 or 5, as running.
            switch (G.dv.Nomode) {
                case 0:
                    cmd = 2;
                    break;
                case 1:
                    if (G.dv.workState == 2) {
                        cmd = 7;
                    } else {
                        cmd = 6;
                    }
                    break;
                case 10:
                    cmd = 3;
                    break;
                case 11:
                    if (G.dv.workState == 1) {
                        cmd = 5;
                    } else {
                        cmd = 4;
                    }
                    break;
                case 20:
                    if (G.dv.deviceAttr.type.equals("34220")) {
                        if (G.dv.workState != 0) {
                            cmd = 0;
                        }
                    } else if (G.dv.workState == 0) {
                        cmd = 11;
                    } else {
                        cmd = 10;
                    }
                    break;
                case 21:
                    if (G.dv.workState != 4 && G.dv.workState != 0) {
                        cmd = 12;
                    } else {
                        cmd = 13;
                    }
                    break;
                case 22:
                    if (G.dv.workState != 5 && G.dv.workState != 0) {
                        cmd = 14;
                    } else {
                        cmd = 15;
                    }
                    break;
                case 23:
                    if (G.dv.workState == 0) {
                        cmd = 17;
                    } else {
                        cmd = 16;
                    }
                    break;
                case 24:
                    if (G.dv.workState == 0) {
                        cmd = 19;
                    } else {
                        cmd = 18;
                    }
                    break;
                default:
                    cmd = -1;
                    break;
            }
        }
        executeCommandAndSendResult(cmd);
    }

    /**
     * Runs G.dv.executeCommand on the command thread, so commands execute one after another in
     * press order, and hands a non-null result to processMsgCommand as MSG_COMMAND_RESULT with the
     * command in arg1. A null result posts nothing.
     */
    private void executeCommandAndSendResult(final int cmd)
    {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Common.Result result = G.dv.executeCommand(cmd);
                if (result != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_COMMAND_RESULT;
                    msg.arg1 = cmd;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Redraws resolution, battery and card usage from G.dv. The resolution text appears only after
     * remotePreferLoaded is set; it comes from modeConfig when supportWorkMode() is true, and
     * otherwise from prefer for the integer protocol or GeneralPurposeResolution for the string
     * protocol.
     */
    private void updateInfoBar() {
        String resolution = G.dv.prefer.videoResolution;
        String s = "";
        if (remotePreferLoaded)
        {

            if (G.dv.supportWorkMode()) {
                if(CameraParmeras.IsNewAPP) {
                    s = G.dv.modeConfig.GeneralPurposeResolution;
                }else{
                    // Each integer mode reads its own resolution field; a mode not listed shows an
                    // empty string.
                    switch (G.dv.Nomode) {
                        case 21:
                            s = G.dv.modeConfig.videoLoopResolution;
                            break;
                        case 20:
                            s = G.dv.modeConfig.videoNormalResolution;
                            break;
                        case 22:
                            s = G.dv.modeConfig.videoTimelapseResolution;
                            break;
                        case 24:
                            s = G.dv.modeConfig.videoSlowResolution;
                            break;
                        case 23:
                            s = G.dv.modeConfig.videoPhotoVideoResolution;
                            break;
                        case 0:
                            s = G.dv.modeConfig.photoSingleResolution;
                            break;
                        case 2:
                            s = G.dv.modeConfig.photoRawResolution;
                            break;
                        case 1:
                            s = G.dv.modeConfig.photoTimerResolution;
                            break;
                        case 10:
                            s = G.dv.modeConfig.multiBurstResolution;
                            break;
                        case 11:
                            s = G.dv.modeConfig.multiTimelapseResolution;
                            break;
                        case 12:
                            s = G.dv.modeConfig.multiContinuousResolution;
                            break;
                    }
                }
                    tvResolution.setText(s);
                } else {

                if(CameraParmeras.IsNewAPP) {
                    String res = G.dv.modeConfig.GeneralPurposeResolution;
                    if (G.dv.Strmode.equals(CameraParmeras.VideoLoop)
                            || G.dv.Strmode.equals(CameraParmeras.NormalVideo)
                            || G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                            || (G.dv.Strmode.equals(CameraParmeras.CarMode))
                            || (G.dv.Strmode.equals(CameraParmeras.NewCarLooping))
                            || (G.dv.Strmode.equals(CameraParmeras.VideoLapse))
                            || (G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo))) {
                        tvResolution.setText(res);
                    } else if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)
                            || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)
                            || (G.dv.Strmode.equals(CameraParmeras.TimerPhoto))
                            || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)
                            || (G.dv.Strmode.equals(CameraParmeras.Burst))
                            || G.dv.Strmode.equals(CameraParmeras.NewBurst)
                            || (G.dv.Strmode.equals(CameraParmeras.PhotoLapse))
                            || (G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse))){
                        tvResolution.setText(res);
                    }
                }else{
                    switch (G.dv.Nomode) {
                        case 20:
                        case 21:
                        case 22:
                            // Integer modes 20 to 22 show resolution and frame rate, 0, 1, 10 and
                            // 11 resolution and field of view in degrees; other modes leave the
                            // text as it was.
                            tvResolution.setText(String.format("%s/%s", resolution, G.dv.prefer.frameRate));
                            break;
                        case 0:
                        case 1:
                        case 10:
                        case 11:
                            tvResolution.setText(String.format("%s/%s°", resolution, G.dv.prefer.fieldOfView));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        else
        {
            tvResolution.setText("");
        }

        // Battery Level
        if (G.dv.batteryInfo == null)
        {
            ivBatteryCapacity.setImageBitmap(null);
        }
        else if(G.dv.batteryInfo.bCharging)
        {
            // The charging image is an AnimationDrawable, which animates only after start().
            ivBatteryCapacity.setImageResource(R.drawable.animation_charging);
            AnimationDrawable charging = (AnimationDrawable) ivBatteryCapacity.getDrawable();
            charging.start();
        }
        else if(G.dv.batteryInfo.bAC)
        {
            ivBatteryCapacity.setImageResource(R.drawable.top_icon_battery_5);
        }
        else
        {
            ivBatteryCapacity.setImageResource(R.drawable.level_battery);
            // level_battery picks its image by level, set here from batteryInfo.capactiy.
            ivBatteryCapacity.setImageLevel(G.dv.batteryInfo.capactiy);
        }

        // Usage is shown only for sdState 0 or 1 with a positive total and a used value of 0 or
        // more.
        if (G.dv.sdCardInfo == null || (G.dv.sdCardInfo.sdState != 0 && G.dv.sdCardInfo.sdState != 1) || G.dv.sdCardInfo.total <= 0 || G.dv.sdCardInfo.used < 0)
        {
            pbStorgeUsageVolume.setVisibility(View.INVISIBLE);
            tvStorageAvailable.setVisibility(View.INVISIBLE);
        }
        else
        {
            pbStorgeUsageVolume.setVisibility(View.VISIBLE);
            tvStorageAvailable.setVisibility(View.VISIBLE);

            pbStorgeUsageVolume.setMax(G.dv.sdCardInfo.total);
            pbStorgeUsageVolume.setProgress(G.dv.sdCardInfo.used);
            // Both values are divided by 1000 and shown with one decimal; example: used 15230 and
            // total 30500 give "15.2G/30.5G". The progress bar uses the raw values.
            tvStorageAvailable.setText(String.format("%.1fG/%.1fG", G.dv.sdCardInfo.used / (float) 1000,
                    G.dv.sdCardInfo.total / (float) 1000));
        }

    }
    /**
     * Integer-protocol setting bar: the settings icon and capture cell are active only in
     * workState 3, and the power-off cover shows only while asleep. For modes 10, 11, 1 and 22 the
     * capture cell shows an icon level and the current burst, interval, timer or record-lapse
     * value; modes 0, 12, 20, 21, 23 and 24 hide it.
     */
    @SuppressLint("StringFormatMatches")
    private void updateSettingBar()
    {
        // update capture setting bar
        if (G.dv.workState == 3)
        {
            ivSettings.setVisibility(View.VISIBLE);

            layoutSetCapture.setEnabled(true);
        }
        else
        {
            ivSettings.setVisibility(View.INVISIBLE);

            layoutSetCapture.setEnabled(false);
        }

        if (G.dv.supportWakeSleep())
        {
            if(G.dv.isSleeping)
            {
                ivPower.setVisibility(View.INVISIBLE);

                coverOnPowerOff.setVisibility(View.VISIBLE);
            }
            else
            {
                if (isShowOverlay && G.dv.workState == 3)
                {
                    ivPower.setVisibility(View.INVISIBLE);
                    coverOnPowerOff.setVisibility(View.INVISIBLE);
                }
                else
                {
                    ivPower.setVisibility(View.INVISIBLE);
                    coverOnPowerOff.setVisibility(View.INVISIBLE);
                }
            }
        }
        else
        {
            ivPower.setVisibility(View.INVISIBLE);
            coverOnPowerOff.setVisibility(View.INVISIBLE);
        }

        Log.e("updateInfoBar", "mode=" + G.dv.Nomode);
        switch (G.dv.Nomode)
        {
            case 10:
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(10);
                if (CameraParmeras.IsNewAPP) {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                } else {
                    tvCaptureInfo.setText(getString(R.string.format_burst_rate, G.dv.prefer.burstCount));
                }
                break;
            case 12:
            case 0:
                layoutSetCapture.setVisibility(View.GONE);
                break;
            case 11:
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(11);
                if (CameraParmeras.IsNewAPP) {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                } else {
                    tvCaptureInfo.setText(getString(R.string.format_timelpase, G.dv.prefer.timelapseInterval));
                }
                break;
            case 1:
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(1);
                if (CameraParmeras.IsNewAPP) {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                } else {
                    tvCaptureInfo.setText(getString(R.string.format_timer, G.dv.prefer.timerCountDown));
                }
                break;
            case 21:
                layoutSetCapture.setVisibility(View.GONE);
                break;
            case 20:
                layoutSetCapture.setVisibility(View.GONE);
                break;
            case 24:
                layoutSetCapture.setVisibility(View.GONE);
                break;
            case 22:
                layoutSetCapture.setVisibility(View.VISIBLE);
                ivCaptureType.setImageLevel(22);
                // recordTimelapse 0 is displayed as "0.5"; the time-lapse menu stores the 0.5
                // choice as 0.
                String recordLapseTime = G.dv.prefer.recordTimelapse > 0 ? Integer.toString(G.dv.prefer.recordTimelapse) : "0.5";
                if (CameraParmeras.IsNewAPP) {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                } else {
                    tvCaptureInfo.setText(getString(R.string.format_recordtimelapse, recordLapseTime));
                }
                break;
            case 23:
                layoutSetCapture.setVisibility(View.GONE);
                break;

        }
    }

    /*
     *  SETTINGS_BAR
     */
    @SuppressLint("StringFormatMatches")
    private void updateSettingBarStr(int callSite)
    {
        // update capture setting bar
        if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END)
        {
            // Settings are reachable and the capture cell enabled only at
            // CAMERA_STATE_WORKING_END.
            ivSettings.setVisibility(View.VISIBLE);

            layoutSetCapture.setEnabled(true);
        }
        else
        {
            ivSettings.setVisibility(View.INVISIBLE);

            layoutSetCapture.setEnabled(false);
        }
        if (G.dv.supportWakeSleep())
        {
            if(G.dv.isSleeping)
            {
                ivPower.setVisibility(View.INVISIBLE);

                coverOnPowerOff.setVisibility(View.VISIBLE);
            }
            else
            {
                if (isShowOverlay&& G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END)
                {
                    ivPower.setVisibility(View.INVISIBLE);
                    coverOnPowerOff.setVisibility(View.INVISIBLE);
                }
                else
                {
                    ivPower.setVisibility(View.INVISIBLE);
                    coverOnPowerOff.setVisibility(View.INVISIBLE);
                }
            }
        }
        else
        {
            ivPower.setVisibility(View.INVISIBLE);
            coverOnPowerOff.setVisibility(View.INVISIBLE);
        }

        // Video, single-photo and special modes hide the capture cell. Of the other names,
        // time-lapse video, burst, photo lapse and timer photo show it with an icon named
        // ic_image_ plus the lowercased modelExchage name and the current option text; any other
        // name leaves the cell as it was.
        if(!G.dv.Strmode.equals(CameraParmeras.NormalVideo) && !G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                && !G.dv.Strmode.equals(CameraParmeras.CarMode) && !G.dv.Strmode.equals(CameraParmeras.VideoLoop)
                && !G.dv.Strmode.equals(CameraParmeras.NewCarLooping)
                && !G.dv.Strmode.equals(CameraParmeras.VideoPhoto) && !G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)
                && !G.dv.Strmode.equals(CameraParmeras.SlowRec) && !G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)
                && !G.dv.Strmode.equals(CameraParmeras.NormalPhoto) && !G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                && !G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
                && !G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)
                && !G.dv.Strmode.equals(CameraParmeras.NewRawPhoto)
                && !G.dv.Strmode.equals(CameraParmeras.NewNightPhoto)
                && !G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)){
            if(!G.dv.Strmode.equals(CameraParmeras.VideoLapse) && !G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)) {
                if(!G.dv.Strmode.equals(CameraParmeras.Burst)  && !G.dv.Strmode.equals(CameraParmeras.NewBurst)){
                    if(!G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                            && !G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                            && !G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)) {
                        if (G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                                || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)) {
                            layoutSetCapture.setVisibility(View.VISIBLE);
                            // Example: "Timing Photo" maps to "TimerPhoto", lowercases to
                            // "timerphoto" and resolves drawable ic_image_timerphoto;
                            // getIdentifier returns 0 when no drawable has that name.
                            String capture = modelExchage(G.dv.Strmode).toLowerCase();
                            if (capture.contains(" ")){
                                capture = capture.replaceAll(" ","");
                            }
                            ivCaptureType.setImageResource(getResources().
                                    getIdentifier("ic_image_" + capture, "drawable", getPackageName()));
                            if (CameraParmeras.IsNewAPP) {
                                tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                            } else {
                                tvCaptureInfo.setText(getString(R.string.format_timer, G.dv.prefer.timerCountDown));
                            }
                        }
                    } else {
                        layoutSetCapture.setVisibility(View.VISIBLE);
                        String capture = modelExchage(G.dv.Strmode).toLowerCase();
                        if (capture.contains(" ")){
                            capture = capture.replaceAll(" ","");
                        }
                        ivCaptureType.setImageResource(getResources().
                                getIdentifier("ic_image_" + capture, "drawable", getPackageName()));
                        if (CameraParmeras.IsNewAPP) {
                            tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                        } else {
                            tvCaptureInfo.setText(getString(R.string.format_timelpase, G.dv.prefer.timelapseInterval));
                        }
                    }
                } else {
                    layoutSetCapture.setVisibility(View.VISIBLE);
                    String capture = modelExchage(G.dv.Strmode).toLowerCase();
                    if (capture.contains(" ")){
                        capture = capture.replaceAll(" ","");
                    }
                    ivCaptureType.setImageResource(getResources().
                            getIdentifier("ic_image_" + capture, "drawable", getPackageName()));
                    if (CameraParmeras.IsNewAPP) {
                        tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                    } else {
                        tvCaptureInfo.setText(getString(R.string.format_burst_rate, G.dv.prefer.burstCount));
                    }
                }
            } else {
                layoutSetCapture.setVisibility(View.VISIBLE);
                String capture = modelExchage(G.dv.Strmode).toLowerCase();
                if (capture.contains(" ")){
                    capture = capture.replaceAll(" ","");
                }
                ivCaptureType.setImageResource(getResources().
                        getIdentifier("ic_image_" + capture, "drawable", getPackageName()));
                String recordLapseTime = G.dv.prefer.recordTimelapse > 0 ? Integer.toString(G.dv.prefer.recordTimelapse) : "0.5";
                if (CameraParmeras.IsNewAPP) {
                    tvCaptureInfo.setText(FileUtils.getInstance().changeStr(G.dv.modeConfig.GeneralPurposeCurrentValue, Locale.getDefault().getLanguage()));
                } else {
                    tvCaptureInfo.setText(getString(R.string.format_recordtimelapse, recordLapseTime));
                }
            }
        }else {
            layoutSetCapture.setVisibility(View.GONE);
        }
    }

    /**
     * Integer-protocol command bar: the browse and mode buttons appear only in workState 3, the
     * mode icon level comes from Nomode, and the command icon is capture, capture-stop,
     * record-start or record-stop by mode and state.
     */
    private void updateCommandBar()
    {
        if (G.dv.workState == 3)
        {
            ivBrowseFile.setVisibility(View.VISIBLE);
            layoutSetMode.setVisibility(View.VISIBLE);
        }
        else
        {
            ivBrowseFile.setVisibility(View.INVISIBLE);
            layoutSetMode.setVisibility(View.INVISIBLE);
        }

        ivModeMenu.setImageLevel(G.dv.Nomode);

        switch (G.dv.Nomode)
        {
            case 10:{
                ivCommand.setImageResource(R.drawable.selector_capture);
            }
            break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            {
                // Recording modes count states 0, 4 and 5 as running and show the stop icon then.
                if (G.dv.workState != 0 && G.dv.workState != 5 && G.dv.workState != 4)
                {
                    ivCommand.setImageResource(R.drawable.selector_record_start);
                }
                else
                {
                    ivCommand.setImageResource(R.drawable.selector_record_stop);
                }
            }
            break;
            case 0:
            case 12:
            {
                ivCommand.setImageResource(R.drawable.selector_capture);
            }
            break;
            case 1:
            {
                if (G.dv.workState == 2)
                {
                    ivCommand.setImageResource(R.drawable.selector_capture_stop);
                }
                else
                {
                    ivCommand.setImageResource(R.drawable.selector_capture);
                }
            }
            break;
            case 11:
            {
                if (G.dv.workState == 1)
                {
                    ivCommand.setImageResource(R.drawable.selector_capture_stop);
                }
                else
                {
                    ivCommand.setImageResource(R.drawable.selector_capture);
                }
            }
            break;
        }
    }

    /*
     *  Command_Bar
     */
    private void updateCommandBarStr() {

              // Unlike updateCommandBar, the browse and mode buttons are shown in every state.
              // Recording modes get a record start or stop icon, the other modes a capture or
              // capture-stop icon, and the mode icon is looked up by name in both cases.
              ivBrowseFile.setVisibility(View.VISIBLE);
              layoutSetMode.setVisibility(View.VISIBLE);

                if(!G.dv.Strmode.equals(CameraParmeras.NormalVideo) && !G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                        && !G.dv.Strmode.equals(CameraParmeras.VideoLoop)&& !G.dv.Strmode.equals(CameraParmeras.CarMode)
                        && !G.dv.Strmode.equals(CameraParmeras.NewCarLooping)
                        && !G.dv.Strmode.equals(CameraParmeras.VideoLapse) && !G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)
                        && !G.dv.Strmode.equals(CameraParmeras.VideoPhoto) && !G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)
                        && !G.dv.Strmode.equals(CameraParmeras.SlowRec) && !G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                        && !G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
                        && !G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)
                        && !G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)){
                    if(!G.dv.Strmode.equals(CameraParmeras.NormalPhoto) && !G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)){
                        if(!G.dv.Strmode.equals(CameraParmeras.TimerPhoto) && !G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)){
                            if(!G.dv.Strmode.equals(CameraParmeras.Burst)  &&  !G.dv.Strmode.equals(CameraParmeras.NewBurst)){
                                if(!G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                                        && !G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)
                                        && !G.dv.Strmode.equals(CameraParmeras.NewNightTimeLapsePhoto)){
                                    // Of the remaining names only raw and night photo set the
                                    // capture icon; any other name leaves the command icon as it
                                    // was.
                                    if(G.dv.Strmode.equals(CameraParmeras.NewRawPhoto)
                                            || G.dv.Strmode.equals(CameraParmeras.NewNightPhoto)) {
                                    ivCommand.setImageResource(R.drawable.selector_capture);
                                   }
                                } else {
                                    if(G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                                    ivCommand.setImageResource(R.drawable.selector_capture_stop);
                                   } else{
                                    ivCommand.setImageResource(R.drawable.selector_capture);
                                   }
                                }
                            } else
                                {
                                    ivCommand.setImageResource(R.drawable.selector_capture);
                                }
                        } else {
                                if(G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                                ivCommand.setImageResource(R.drawable.selector_capture_stop);
                                } else{
                                ivCommand.setImageResource(R.drawable.selector_capture);
                                }
                            }
                    } else {
                            ivCommand.setImageResource(R.drawable.selector_capture);
                        }

                    String mode="ic_image_" + modelExchage(G.dv.Strmode).toLowerCase();

                    if (mode.contains(" ")) {
                        mode = mode.replaceAll(" ", "");
                    }
                            ivModeMenu.setImageResource(getResources().
                              getIdentifier(mode, "drawable", getPackageName()));

                } else{

                        String modeicon="ic_image_" + modelExchage(G.dv.Strmode).toLowerCase();
                        if (modeicon.contains(" ")){
                            modeicon = modeicon.replaceAll(" ","");
                        }
                        ivModeMenu.setImageResource(getResources().
                                getIdentifier(modeicon, "drawable", getPackageName()));

                        if(G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                            ivCommand.setImageResource(R.drawable.selector_record_stop);
                        } else{
                            ivCommand.setImageResource(R.drawable.selector_record_start);
                        }
                    }
        }

    /**
     * Normalises a mode name: the compact and the spaced device name map to one form, for example
     * "Timelapse Video" and "VideoLapse" both give "VideoLapse". Names not listed give "", which
     * makes the icon name just ic_image_.
     */
    private  String modelExchage(String msg){
        String str = "";
            if(msg.equals( "NormalVideo")
                    || msg.equals("Normal Video")){
                str =  "NormalVideo";
            } else if(msg.equals( "VideoLapse")
                    || msg.equals("Timelapse Video")){
                str =  "VideoLapse";
            } else if(msg.equals( "SlowRec")
                    || msg.equals("Slow Motion")){
                str =  "SlowRec";
            }else if(msg.equals("CarMode")
                    || msg.equals("Car Looping")){
                str =  "CarMode";
            }else if(msg.equals("VideoPhoto")
                    || msg.equals("Video and Photo")){
                str =  "VideoPhoto";
            }else if(msg.equals("Quick Stories")
                    || msg.equals("Quick Stories")){
                str =  "Quick Stories";
            }else if(msg.equals("Under Water")
                    || msg.equals("Under Water")){
                str =  "Under Water";
            }else if(msg.equals("Time Stretch")
                    || msg.equals("Time Stretch")){
                str =  "Time Stretch";
            }else if(msg.equals( "NormalPhoto")
                    || msg.equals("Normal Photo")){
                str =  "NormalPhoto";
            }
            else if(msg.equals( "PhotoLapse")
                    || msg.equals("Timelapse Photo")){
                str =  "PhotoLapse";
            }
           else if(msg.equals( "TimerPhoto")
            || msg.equals("Timing Photo")){
            str =  "TimerPhoto";
           }
            else if(msg.equals( "Burst")
                    || msg.equals("Burst Photo")){
                str =  "Burst";
            }else if(msg.equals( "Night Photo")
                    || msg.equals("Night Photo")){
                str =  "Night Photo";
            }else if(msg.equals( "Night Timelapse Photo")
                    || msg.equals("Night Timelapse Photo")){
                str =  "Night Timelapse Photo";
            } else if(msg.equals("Raw Photo")
                    || msg.equals("Raw Photo")){
                str =  "Raw Photo";
            } else if("Loop Video".equals(msg)){
                str =  "Loop Video";
            }
        return  str;
    }

    /**
     * Shows or hides the on-screen recording marks. String protocol: video modes show the sign and
     * time while working, plus the loop icon for time-lapse video, and the photo modes show only
     * the time while working, not for burst. The integer protocol decides by Nomode and workState.
     */
    private void updateVideoArea() {

        if (CameraParmeras.IsNewAPP) {
            if(!G.dv.Strmode.equals(CameraParmeras.NormalVideo) && !G.dv.Strmode.equals(CameraParmeras.NewNormalVideo)
                    &&!G.dv.Strmode.equals(CameraParmeras.CarMode)&& !G.dv.Strmode.equals(CameraParmeras.VideoLoop)
                    && !G.dv.Strmode.equals(CameraParmeras.NewCarLooping)
                    && !G.dv.Strmode.equals(CameraParmeras.VideoLapse)
                    && !G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)
                    && !G.dv.Strmode.equals(CameraParmeras.VideoPhoto)
                    && !G.dv.Strmode.equals(CameraParmeras.NewVideoAndPhoto)
                    && !G.dv.Strmode.equals(CameraParmeras.SlowRec)
                    && !G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)
                    && !G.dv.Strmode.equals(CameraParmeras.NewQuickStories)
                    && !G.dv.Strmode.equals(CameraParmeras.NewUnderWater)
                    && !G.dv.Strmode.equals(CameraParmeras.NewSlowMotion)) {
                if (G.dv.Strmode.equals(CameraParmeras.NormalPhoto)
                        || G.dv.Strmode.equals(CameraParmeras.NewNormalPhoto)
                        || G.dv.Strmode.equals(CameraParmeras.TimerPhoto)
                        || G.dv.Strmode.equals(CameraParmeras.NewTimerPhoto)
                        || G.dv.Strmode.equals(CameraParmeras.Burst)
                        || G.dv.Strmode.equals(CameraParmeras.NewBurst)
                        || G.dv.Strmode.equals(CameraParmeras.PhotoLapse)
                        || G.dv.Strmode.equals(CameraParmeras.NewPhotoLapse)) {
                    if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
                        hideAllVideoOSD();
                    } else {

                        tvCountDownTime.setVisibility(View.INVISIBLE);
                        ivCountDownBackground.setVisibility(View.INVISIBLE);
                        ivRecordSign.setVisibility(View.GONE);
                        ivLoopRecording.setVisibility(View.GONE);
                        if( G.dv.Strmode.equals(CameraParmeras.Burst)
                                || G.dv.Strmode.equals(CameraParmeras.NewBurst)){
                            tvRecordTime.setVisibility(View.INVISIBLE);
                        }else {
                            tvRecordTime.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }else{
                if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_END) {
                    hideAllVideoOSD();
                 } else {
                    tvCountDownTime.setVisibility(View.INVISIBLE);
                    ivCountDownBackground.setVisibility(View.INVISIBLE);
                    ivRecordSign.setVisibility(View.VISIBLE);
                    tvRecordTime.setVisibility(View.VISIBLE);
                    if( G.dv.Strmode.equals(CameraParmeras.VideoLapse)|| G.dv.Strmode.equals(CameraParmeras.NewTimeLapseVideo)){
                        ivLoopRecording.setVisibility(View.VISIBLE);
                    }
                     if( G.dv.Strmode.equals(CameraParmeras.Burst)
                            || G.dv.Strmode.equals(CameraParmeras.NewBurst)){
                        tvRecordTime.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }else{
            switch (G.dv.Nomode) {
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    if (G.dv.workState != 0 && G.dv.workState != 5 && G.dv.workState != 4) {
                        hideAllVideoOSD();
                    } else {

                        tvCountDownTime.setVisibility(View.INVISIBLE);
                        ivCountDownBackground.setVisibility(View.INVISIBLE);
                        ivRecordSign.setVisibility(View.VISIBLE);
                        tvRecordTime.setVisibility(View.VISIBLE);
                        if (G.dv.Nomode == 21)
                            ivLoopRecording.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                case 10:
                case 12:
                {
                    hideAllVideoOSD();
                }
                break;
                case 1:
                {
                    // Mode 1 in state 2 shows the countdown and its background instead of the
                    // record time.
                    if (G.dv.workState == 2) {

                        tvCountDownTime.setVisibility(View.VISIBLE);
                        ivCountDownBackground.setVisibility(View.VISIBLE);
                        ivLoopRecording.setVisibility(View.GONE);
                        ivRecordSign.setVisibility(View.INVISIBLE);
                        tvRecordTime.setVisibility(View.INVISIBLE);
                    } else {
                        hideAllVideoOSD();
                    }
                }
                break;
                case 11:
                {
                    if (G.dv.workState == 1)
                    {

                        tvCountDownTime.setVisibility(View.INVISIBLE);
                        ivCountDownBackground.setVisibility(View.INVISIBLE);
                        ivRecordSign.setVisibility(View.GONE);
                        ivLoopRecording.setVisibility(View.GONE);
                        tvRecordTime.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        hideAllVideoOSD();
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows the layout copy for the current orientation, hides the other and rebinds the bar
     * fields to the shown one; both copies must contain every id findViewsFromFrag looks up.
     */
    private void findIncludedViews() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutFragPort.setVisibility(View.GONE);
            layoutFragLand.setVisibility(View.VISIBLE);
            findViewsFromFrag(layoutFragLand);
        } else {
            layoutFragLand.setVisibility(View.GONE);
            layoutFragPort.setVisibility(View.VISIBLE);
            findViewsFromFrag(layoutFragPort);
        }
    }

    /**
     * Full redraw in a fixed order: info bar, command bar, setting bar, video marks, then the
     * short-video controls for the string protocol.
     */
    private void updateUIByModeAndWorkState() {
        updateInfoBar();
        if (CameraParmeras.IsNewAPP) {
            updateCommandBarStr();
        } else {
            updateCommandBar();
        }
        if (CameraParmeras.IsNewAPP) {
            updateSettingBarStr(3);
        } else {
            updateSettingBar();
        }
        updateVideoArea();
        if (CameraParmeras.IsNewAPP) {
            updateShortVideoState();
        }
    }

    /**
     * Time stretch shows the start or stop button only while working, with its icon from
     * CurrentTimeStretchState. Quick stories show the countdown and add-time button and start the
     * countdown while working, and stop it otherwise. Other modes hide both.
     */
    private void updateShortVideoState() {
        if (G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)) {
            ShortVideoCountdown.setVisibility(View.INVISIBLE);
            if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                StartSlowStartStopRec.setVisibility(View.VISIBLE);
                if (CurrentTimeStretchState == 0) {
                    StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_start);
                } else {
                    StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_stop);
                }
            } else {
                StartSlowStartStopRec.setVisibility(View.INVISIBLE);
            }
        } else if (G.dv.Strmode.equals(CameraParmeras.NewQuickStories)) {
            if (G.dv.workStateStr == CameraParmeras.CAMERA_STATE_WORKING_STR) {
                ShortVideoCountdown.setVisibility(View.VISIBLE);
                StartSlowStartStopRec.setVisibility(View.VISIBLE);
                StartSlowStartStopRec.setImageResource(R.drawable.short_video_add_time_draw);
                startCountDown();
            } else {
                ShortVideoCountdown.setVisibility(View.INVISIBLE);
                StartSlowStartStopRec.setVisibility(View.INVISIBLE);
                stopCountDown();
            }
        } else {
            ShortVideoCountdown.setVisibility(View.INVISIBLE);
            StartSlowStartStopRec.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebinds every bar view field to the given layout copy; listeners and texts must be applied
     * again afterwards because that copy's views are separate objects.
     */
    private void findViewsFromFrag(RelativeLayout layoutFrag) {
        /*
         * define info bar
         */
        tvResolution        = (TextView)    layoutFrag.findViewById(R.id.tvResolution);
        tvCaptureInfo       = (TextView)    layoutFrag.findViewById(R.id.tvCaptureInfo);
        tvStorageAvailable  = (TextView)    layoutFrag.findViewById(R.id.tvStorageAvailable);
        tvRecordTime        = (TextView)    layoutFrag.findViewById(R.id.tvRecordTime);
        ivLoopRecording     = (ImageView)   layoutFrag.findViewById(R.id.ivLoopRecording);
        // The loop icon starts hidden unless Nomode is 21; updateVideoArea sets it later.
        if( G.dv.Nomode!=21)
        ivLoopRecording.setVisibility(View.INVISIBLE);
        ivRecordSign        = (ImageView)   layoutFrag.findViewById(R.id.ivRecordSign);
        ivBatteryCapacity   = (ImageView)   layoutFrag.findViewById(R.id.ivBatteryCapacity);

        /*
         * define setting bar
         */
        ivModeMenu = (ImageView) layoutFrag.findViewById(R.id.ivModeMenu);
        ivCaptureType = (ImageView) layoutFrag.findViewById(R.id.ivCaptureType);
        ivWifiSignal = (ImageView) layoutFrag.findViewById(R.id.ivWifiSignal);
        ivSettings = (ImageView) layoutFrag.findViewById(R.id.ivSettings);

        /*
         * define command bar
         */
        ivBrowseFile = (ImageView) layoutFrag.findViewById(R.id.ivBrowseFile);
        ivCommand = (ImageView) layoutFrag.findViewById(R.id.ivCommand);

        /*
         * define two image cell
         */
        layoutSetCapture     = (RelativeLayout)  layoutFrag.findViewById(R.id.layoutSetCapture);
        layoutSetMode        = layoutFrag.findViewById(R.id.layoutSetMode);

        layoutInfoBar       = (LinearLayout)    layoutFrag.findViewById(R.id.layoutInfoBar);
        layoutSettingBar   = (RelativeLayout)   layoutFrag.findViewById(R.id.layoutSettingBar);
        layoutCommandBar    = (RelativeLayout)   layoutFrag.findViewById(R.id.layoutCommandBar);

        pbStorgeUsageVolume = (ProgressBar) layoutFrag.findViewById(R.id.pbStorgeUsageVolume);

        coverOnPowerOff = layoutFrag.findViewById(R.id.viewCoverOnPowerOff);
        ivPower = (ImageView) layoutFrag.findViewById(R.id.ivPower);
    }
    
    /**
     * Looks up the views that sit outside the orientation copies and so stay the same across
     * rotations, sets the top logo from ResultResIDUtils or hides it when the id is -1, and wires
     * the short-video button.
     */
    private void findLocalViews() {
        grayArea = findViewById(R.id.grayArea);

        tvCountDownTime = (TextView) findViewById(R.id.tvCountDownTime);

        surface = (SurfaceView) findViewById(R.id.surfaceView);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        ivSavedSign = (ImageView)findViewById(R.id.ivSavedSign);
        ivCountDownBackground = (ImageView)findViewById(R.id.ivCountDownBackground);

        layoutFragLand = (RelativeLayout) findViewById(R.id.layoutFragLand);
        layoutFragPort = (RelativeLayout) findViewById(R.id.layoutFragPort);


        RecordTimeLapseLayout = findViewById(R.id.view_space_layout);
        mainTopLogo = (ImageView) findViewById(R.id.main_top_logo);

        int id = ResultResIDUtils.getInstance().resultID(4, 0);
        if (id != -1) {
            mainTopLogo.setImageResource(id);
        } else {
            mainTopLogo.setVisibility(View.INVISIBLE);
        }
        ShortVideoCountdown = (TextView)findViewById(R.id.short_video_time_text);// remaining time display
        ShortVideoAddTime = (TextView)findViewById(R.id.short_video_add_time_text);
        StartSlowStartStopRec = (ImageView)findViewById(R.id.short_video_add_time);

        // The device call runs on a worker thread, and view changes go through shortVideoHandler
        // or a main-looper Handler. Time stretch flips the start and stop icon when accepted;
        // quick stories add 5 s to the countdown and show the add-time label for 2 s.
        StartSlowStartStopRec.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        if(G.dv.Strmode.equals(CameraParmeras.NewTimeStretch)){
                           boolean accepted =  SetDataUtils.getInstance().shortOrSloweContral();
                           if(accepted) {
                               shortVideoHandler.sendEmptyMessage(2);
                           }
                        }else if(G.dv.Strmode.equals(CameraParmeras.NewQuickStories)){
                            boolean accepted =  SetDataUtils.getInstance().shortOrSloweContral();
                            if(accepted) {
                            // CurrentSecond is also decremented on the countdown Timer thread, so
                            // both updates lock on the activity.
                            synchronized (MainActivity.this) { CurrentSecond =  CurrentSecond +5; }
                            shortVideoHandler.sendEmptyMessage(1);
                            android.os.Handler  handler = new android.os.Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ShortVideoAddTime.setVisibility(View.INVISIBLE);
                                }
                            },2000);
                            }
                        }
                    }
                }.start();

            }
        });
    }

    /**
     * Countdown for quick stories: a java.util.Timer posts its ticks to shortVideoHandler.
     */
    private Timer shortVideoTimer;
    /**
     * Keeps startCountDown from scheduling a second countdown while one runs.
     */
    private boolean IsCountNow;
    private TimerTask shortVideoTimerTask;
    /**
     * Seconds left, starting at 15; stopCountDown resets it to 15 and each accepted add-time press
     * raises it by 5.
     */
    private   int CurrentSecond =15;
    /**
     * Main-looper handler for short-video updates: 0 shows the seconds left, 1 shows the add-time
     * label, and 2 flips the time-stretch state and icon.
     */
    private Handler shortVideoHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    ShortVideoCountdown.setText(CurrentSecond + " S");
                    break;
                case 1:
                    ShortVideoAddTime.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if(CurrentTimeStretchState == 1){
                        CurrentTimeStretchState = 0;
                        StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_start);
                    }else{
                        CurrentTimeStretchState = 1;
                        StartSlowStartStopRec.setImageResource(R.drawable.time_stretch_rec_stop);
                    }
                    break;
            }
        }
    };

    /**
     * The first tick comes after 500 ms, then one every 1000 ms. Each tick shows CurrentSecond and
     * then decrements it; once it has dropped below 0 the next tick posts stopCountDown. Example:
     * from 15 the display runs 15 down to 0, then the count stops and resets.
     */
    private void startCountDown(){
        if(!IsCountNow) {
            IsCountNow = true;
            // A cancelled Timer or TimerTask cannot be scheduled again, so stopCountDown nulls
            // both and they are rebuilt here.
            if (shortVideoTimer == null)
                shortVideoTimer = new Timer();
            if (shortVideoTimerTask == null) {
                shortVideoTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (CurrentSecond >= 0) {
                            shortVideoHandler.sendEmptyMessage(0);
                            synchronized (MainActivity.this) { CurrentSecond--; }
                        } else {
                            // stopCountDown touches views, so run it on the main thread
                            shortVideoHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopCountDown();
                                }
                            });
                        }
                    }
                };
            }
            shortVideoTimer.schedule(shortVideoTimerTask, 500, 1000);
            ShortVideoCountdown.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Cancels the timer and task, clears IsCountNow, resets CurrentSecond to 15 and hides the
     * countdown; with no countdown running it only resets the fields and text.
     */
    private void stopCountDown(){
        if(shortVideoTimer != null){
            shortVideoTimer.cancel();
            shortVideoTimer = null;
        }
        if(shortVideoTimerTask != null){
            shortVideoTimerTask.cancel();
            shortVideoTimerTask = null;
        }
        IsCountNow = false;
        CurrentSecond =15;
        ShortVideoCountdown.setText("");
        ShortVideoCountdown.setVisibility(View.INVISIBLE);
    }

    /**
     * Short-video views from the main layout, bound once in findLocalViews.
     */
    private TextView ShortVideoCountdown ;
    private TextView ShortVideoAddTime;
    private ImageView StartSlowStartStopRec;


}
