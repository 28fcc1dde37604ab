/*
 * Hosts the main screen: a frame holding one of several fragments (connected camera, disconnected
 * camera, videos, photos, user centre), a bottom tab bar and a title bar whose right icon toggles
 * file-selection mode. Camera state follows connectivity broadcasts: ScanResultReceiver probes the
 * device info endpoint on a worker thread, sendInfor broadcasts "UpdateUI", MyReceiver stores the
 * flag in NeedUpdateUI and posts message 10001, and the handler then swaps the camera page. The
 * first visit to videos or photos moves files between two local folders once, recorded by the
 * "sync" flag in the "File" preferences. Selection actions travel as MessageFileEvent codes over
 * EventBus.
 */
package com.selnelor.dv.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.xtugo.R;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.dlg.CustomDialog_Progress;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.ui.fragment.FragmentConnectedCamera;
import com.selnelor.dv.ui.fragment.FragmentDisConnectCamera;
import com.selnelor.dv.ui.fragment.FragmentPhotos;
import com.selnelor.dv.ui.fragment.FragmentUserCenter;
import com.selnelor.dv.ui.fragment.FragmentVideos;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.weight.BottomButtomItem;
import com.selnelor.dv.localimage.utils.SJCamTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends FragmentActivity {

    /**
     * Handler message codes; MSG_SCAN_WIFI re-posts itself every 2000 ms, so after checkWifi a
     * scan starts every two seconds until the handler's messages are removed.
     */
    public static final int MSG_SCAN_WIFI = 5000;
    public static final int MSG_CONNECT_TIMEOUT = 5001;
    public static final int MSG_CONNECT_AP = 5002;
    /**
     * Static lock around the check-then-clear steps of the timeout case and of a successful join
     * in NetworkStateReceiver, so the two never interleave.
     */
    public static final Object mConnectLock = new Object();
    @Bind(R.id.layout_title)
    RelativeLayout titleLayout;
    @Bind(R.id.ic_back)
    ImageView icBack;
    @Bind(R.id.center_logo)
    ImageView centerLogo;
    @Bind(R.id.bottom_camera)
    BottomButtomItem bottomCamera;
    @Bind(R.id.bottom_video)
    BottomButtomItem bottomVideo;
    @Bind(R.id.bottom_photo)
    BottomButtomItem bottomPhoto;
    @Bind(R.id.bottom_user)
    BottomButtomItem bottomUser;
    @Bind(R.id.bottom_linear)
    LinearLayout bottomLinear;
    @Bind(R.id.iv_save)
    ImageView ivSave;
    @Bind(R.id.framelayout)
    FrameLayout framelayout;
    @Bind(R.id.bottom_rela)
    RelativeLayout bottomRela;
    @Bind(R.id.delete_files)
    Button deleteFiles;
    @Bind(R.id.select_all_files)
    Button selectAllFiles;
    @Bind(R.id.select_files_layout)
    LinearLayout selectFilesLayout;
    /**
     * scanFile is static and reads this context, which is why onCreate assigns it before calling
     * scanFile.
     */
    public static Context mContext;
    private FragmentManager supportFragmentManager;
    private FragmentConnectedCamera fragmentConnectedCamera;
    private FragmentDisConnectCamera fragmentDisConnectCamera;
    private FragmentUserCenter fragmentUserCenter;
    private FragmentVideos fragmentVideos;
    private FragmentPhotos fragmentPhotos;
    private ProgressDialog progressDialog;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Replaced wholesale by each scanFile result, one MediaModel per scanned album item; empty
     * until the first scan reports.
     */
    public static ArrayList<MediaModel> list = new ArrayList<>();
    private MyReceiver receiver;
    private ScanResultReceiver scanResultReceiver;
    private List<ScanResult> wifiScanList;
    private Wifipasswdinputfrag mWifi_passwdInput;
    /**
     * Target of a join begun by startConnectThread; the key arrives through handler message 2. An
     * empty SSID means no such attempt, and NetworkStateReceiver checks for "" before matching.
     */
    private String connectingSSID = "";
    private String connectingKey = "";
    /**
     * Target of a join begun by connectAP, whose key is looked up from HiWifiManager;
     * NetworkStateReceiver resets both to "" once this network is reached.
     */
    private String waitforToConnectSSID = "";
    private String waitforToConnectKey = "";
    private HiWifiManager mHiWifiManager;
    /**
     * True from the start of a join in startConnectThread or connectAP until NetworkStateReceiver
     * sees it succeed or connectAP bails out for missing data.
     */
    private boolean bConnecting = false;
    private NetworkStateReceiver networkStateReceiver;
    private CustomDialog_Progress mProgressdlg;
    /**
     * Selected tab index: 0 camera, 1 videos, 2 photos, 3 user. The delayed step in
     * showProgressDialog reads it to decide which tab to open once syncing ends.
     */
    private int CurrentPosition;
    /**
     * Last isConnected flag received by MyReceiver; message 10001 reads it to pick the connected
     * or disconnected page.
     */
    private boolean NeedUpdateUI;
    /**
     * Static flag read by onResume, which opens the user-centre page and clears it, but only for
     * the app type that has that page.
     */
    public static boolean IsOutLink;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops the fragment manager from restoring
        // earlier fragments, so setDefault always starts from an empty frame and the fragment
        // fields match what is attached.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Every step below touches bound view fields, so binding has to come first.
        ButterKnife.bind(this);
        mContext = this;
        scanFile();
        supportFragmentManager = getSupportFragmentManager();

        // Labels and resets the bottom items before setDefault highlights the camera tab on them.
        setDefaultBottom();
        resetTitle();

        initBottomFileSelect();
        setDefault();
        // Stores the current Wi-Fi peer address before any probe builds a URL from it.
        guessDeviceIP();
        mHiWifiManager = new HiWifiManager(this, true);
        // Registered for connectivity changes; a CONNECTED change starts a device probe and a
        // DISCONNECTED change marks the camera as gone.
        scanResultReceiver = new ScanResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(scanResultReceiver, filter);
        // Starts the repeating two-second scan loop on the handler.
        checkWifi();
        // Adds MyReceiver for the "UpdateUI" broadcasts that sendInfor sends after each probe.
        register();


        // Enables the two onMessageEvent subscribers; onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the dialog only when the field is null; showProgressDialog also assigns this field,
     * so the connecting message is set on every call.
     */
    private void showConnectingProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消

        }
        progressDialog.setMessage(getString(R.string.connecting));
        progressDialog.show();
    }

    /**
     * Dismisses whatever dialog the field holds at the time, which can also be the sync dialog
     * created by showProgressDialog.
     */
    private void hideConnectingProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Probes the camera on a worker thread, then on the UI thread either opens the system Wi-Fi
     * settings when no info came back or asks the connected-camera fragment to connect. The IP is
     * refreshed first so the URL targets the current Wi-Fi peer.
     */
    public void connectByRetry() {
        showConnectingProgressDialog();
        CameraParmeras.baseIp = guessDeviceIP();
        final String baseUrl = "http://" + CameraParmeras.baseIp + "/cgi-bin/hi3510/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("connectByRetry", "-----start ");

                CameraInfors info = HttpProxy.doForGetDeviceInfor(baseUrl + "getdeviceattr.cgi");
                Log.i("connectByRetry", "-----info: " + info);

                if (info != null) {
                    DV.cameraInfors = info;
                    DV.IsConnectCamera = true;
                    //解析获取的相机固件版本号
                    CameraParmeras.VersionNo = info.getSoftversion();
                    // Only an exact "NewAPP" hardware version sets IsNewAPP; unlike
                    // checkConnection, the language file is fetched here only when the version
                    // differs.
                    if (info.getHardversion().equals("NewAPP")) {
                        CameraParmeras.IsNewAPP = true;
                    } else {
                        CameraParmeras.IsNewAPP = false;
                        FileUtils.getInstance().getLanguageXml(HomeActivity.this);
                    }
                    CameraParmeras.BaseUrl = baseUrl;
                    // Only success is broadcast here; a failed probe opens the settings screen and
                    // leaves the connection flags as they were.
                    sendInfor(true);
                }
                // Kept in a final local because the inner Runnable can read only effectively final
                // values.
                final boolean noConnectDvWifi = info == null;
                // Dismissing dialogs and starting activities must happen on the UI thread, not on
                // this worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideConnectingProgressDialog();
                        if (noConnectDvWifi) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        } else if (fragmentConnectedCamera != null) {
                            fragmentConnectedCamera.ConnectCamera();
                        }
                    }
                });
            }
        }).start();
    }

    private void checkWifi() {
        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it; the field is set while
     * the activity is constructed on the main thread, so every case below runs there.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCAN_WIFI: {
                    mHiWifiManager.startScan();
                    // Re-posting itself turns one message into a loop; onBackPressed and the
                    // finish event stop it with removeCallbacksAndMessages(null).
                    sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);

                }
                break;
                // Posted 13 s after a join starts. If DV.IsConnectCamera is already false it
                // returns without a toast; otherwise it clears the flag, closes the wait dialog
                // and shows the timeout toast.
                case MSG_CONNECT_TIMEOUT:
                    synchronized (mConnectLock) {
                        if (!DV.IsConnectCamera)
                            return;
                        DV.IsConnectCamera = false;

                        closeWaitDialog();
                        ToastManager.displayToast(
                                HomeActivity.this,
                                R.string.connect_timeout);
                    }
                    break;
                case MSG_CONNECT_AP:
                    connectAP();

                    break;
                // msg.obj carries the key; only arg1 == 2 also starts joining connectingSSID, any
                // other arg1 just stores the key for later.
                case 2:
                    connectingKey = (String) msg.obj;
                    if (msg.arg1 == 2) {
                        startConnectThread();
                    }
                    break;
                // Posted by MyReceiver after each "UpdateUI" broadcast. For the app type with a
                // disconnected page NeedUpdateUI picks which camera page to show; every other type
                // always gets the connected page. Each path also resets the bottom bar to the
                // camera tab, whatever tab was selected.
                case 10001:
                    if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                        if (NeedUpdateUI) {
                            Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
                            //2.显示连接成功的Home
                            hideFragment();
                            // hideFragment has already committed its own hiding transaction; this
                            // second one hides the opposite camera page and adds the chosen page
                            // if it does not exist yet, then shows it.
                            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                            if (fragmentDisConnectCamera != null) {
                                transaction.hide(fragmentDisConnectCamera);
                            }
                            setDefaultBottom();
                            if (fragmentConnectedCamera == null) {
                                fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                                addViews(fragmentConnectedCamera, transaction);
                            }
                            transaction.show(fragmentConnectedCamera);
                            // The broadcast can arrive after onSaveInstanceState, when a plain
                            // commit would throw IllegalStateException; this variant commits
                            // anyway and accepts that the change may not survive a state restore.
                            transaction.commitAllowingStateLoss();
                            //初始化home底部按钮
                            setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                        } else {
                            Log.d("4564641352", "handleMessage:  ------------------   显示未连接");
                            hideFragment();
                            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                            if (fragmentConnectedCamera != null) {
                                transaction.hide(fragmentConnectedCamera);
                            }
                            setDefaultBottom();
                            if (fragmentDisConnectCamera == null) {
                                fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                                addViews(fragmentDisConnectCamera, transaction);
                            }
                            transaction.show(fragmentDisConnectCamera);
                            transaction.commitAllowingStateLoss();
                            //初始化home底部按钮
                            setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                        }
                    } else {
                        Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
                        //2.显示连接成功的Home
                        hideFragment();
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        if (fragmentDisConnectCamera != null) {
                            transaction.hide(fragmentDisConnectCamera);
                        }
                        setDefaultBottom();
                        if (fragmentConnectedCamera == null) {
                            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                            addViews(fragmentConnectedCamera, transaction);
                        }
                        transaction.show(fragmentConnectedCamera);
                        transaction.commitAllowingStateLoss();
                        //初始化home底部按钮
                        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                    }

                    break;
            }
        }
    };

    /**
     * 静态加载列表
     */
    public static void scanFile() {
        // The result callback is installed before execute so it is in place when the task reports;
        // list stays as it was until then.
        MediaScanTask scanTask = new MediaScanTask(mContext, com.selnelor.dv.refesh.FileUtils.getMediaPath(), 5);
        scanTask.setResultCallback(new MediaScanTask.CallBack() {
            @Override
            public void onScanResultCallback(List<AlbumItemModel> result) {
                if (list.size() != 0) {
                    list.clear();
                }
                for (int i = 0; i < result.size(); i++) {
                    // Each AlbumItemModel becomes a MediaModel holding its path and length, with
                    // an empty string and 0 for the other two arguments.
                    list.add(new MediaModel(result.get(i).getPath(), "", 0, result.get(i).getLength()));
                }
            }
        });
        scanTask.execute();
    }

    /**
     * Every page goes into the same frame and stays attached; pages are then switched with hide
     * and show rather than replace.
     */
    private void addViews(Fragment fragment, FragmentTransaction transaction) {
        transaction.add(R.id.framelayout, fragment);
    }

    /**
     * Chooses the first page once at start-up: for the app type with a disconnected page
     * DV.IsConnectCamera decides, and every other type gets the connected page.
     */
    private void setDefault() {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            if (DV.IsConnectCamera) {
                //首次进入App加载，已连接相机
                fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                addViews(fragmentConnectedCamera, transaction);
            } else {
                //首次进入App加载，未连接相机
                fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                addViews(fragmentDisConnectCamera, transaction);
            }
        } else {
            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
            addViews(fragmentConnectedCamera, transaction);
        }

        // Plain commit is enough here because onCreate runs before any instance state has been
        // saved.
        transaction.commit();

        //初始化home底部按钮
        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
    }

    private void initTitleBar() {
        icBack.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.INVISIBLE);
    }

    /**
     * The activity only relays these buttons: delete posts MessageFileEvent code 0 and select-all
     * posts code 1 for the page subscribers to act on.
     */
    private void initBottomFileSelect() {

        deleteFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFileEvent messageFileEvent = new MessageFileEvent();
                messageFileEvent.setMESSAGE_EVENT(0);
                EventBus.getDefault().post(messageFileEvent);
            }
        });

        selectAllFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFileEvent messageFileEvent = new MessageFileEvent();
                messageFileEvent.setMESSAGE_EVENT(1);
                EventBus.getDefault().post(messageFileEvent);
            }
        });

    }

    /**
     * Title layout for the camera and user tabs: back and right icons hidden, logo shown and the
     * background picked by app type.
     */
    private void resetTitle() {
        icBack.setVisibility(View.INVISIBLE);
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_2);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2);
        }
        setCenterLogo(true);

        ivSave.setVisibility(View.INVISIBLE);
    }

    /**
     * Each app type sets its own logo and then applies isShow; one type hides the logo whatever
     * isShow says, and a type matching no branch leaves the logo untouched.
     */
    private void setCenterLogo(boolean isShow) {

        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            centerLogo.setImageResource(R.drawable.logo_main_xtu);

            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU) {
            centerLogo.setImageResource(R.drawable.logo_main_yutu);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX) {
            centerLogo.setImageResource(R.drawable.lamax_main_logo_1);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9) {
            centerLogo.setImageResource(R.drawable.logo_main_x9);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO) {
            centerLogo.setVisibility(View.INVISIBLE);
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            centerLogo.setImageResource(R.drawable.logo_main_caddx);
            if (isShow) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Title layout for the videos and photos tabs, where the right icon becomes the selection
     * toggle. The click listener is replaced on every call and keeps its state in
     * CameraParmeras.IsSelectFiles.
     */
    private void changeTitle() {
        icBack.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.VISIBLE);
        setCenterLogo(false);
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_2);
        } else {
            titleLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2_1);
        }
        ivSave.setImageResource(R.drawable.menu_icon_detail);

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving selection mode restores the icon and bottom bar, removes the
                // delete/select-all strip and posts code 3; entering posts code 2 and swaps the
                // strip in.
                if (CameraParmeras.IsSelectFiles) {
                    CameraParmeras.IsSelectFiles = false;
                    ivSave.setImageResource(R.drawable.menu_icon_detail);
                    selectFilesLayout.setVisibility(View.GONE);
                    bottomRela.setVisibility(View.VISIBLE);

                    //关闭选择
                    MessageFileEvent messageFileEvent = new MessageFileEvent();
                    messageFileEvent.setMESSAGE_EVENT(3);
                    EventBus.getDefault().post(messageFileEvent);
                } else {
                    CameraParmeras.IsSelectFiles = true;

                    MessageFileEvent messageFileEvent = new MessageFileEvent();
                    messageFileEvent.setMESSAGE_EVENT(2);
                    EventBus.getDefault().post(messageFileEvent);
                    ivSave.setImageResource(R.drawable.icon_select_out);
                    selectFilesLayout.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the bottom bar's space in the layout while the selection
                    // strip, shown with VISIBLE, takes over the actions.
                    bottomRela.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @OnClick({R.id.bottom_camera, R.id.bottom_video, R.id.bottom_photo, R.id.bottom_user})
    public void onViewClicked(View view) {
        // While files are selected, the tabs ignore taps so the page cannot change under the
        // selection.
        if (CameraParmeras.IsSelectFiles)//选择模式下底部按钮失效
            return;
        // hideFragment commits its own transaction first; the one started below then shows or adds
        // a single page and commits at the end of the method.
        hideFragment();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.bottom_camera:
                resetTitle();
                // The camera tab writes its index here, but the delayed open in showProgressDialog
                // acts only on 1 and 2.
                CurrentPosition = 0;
                setDefaultBottom();
                //设置字体颜色
                setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));

                if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                    if (DV.IsConnectCamera) {
                        if (fragmentConnectedCamera == null) {
                            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                            addViews(fragmentConnectedCamera, transaction);
                        } else {
                            transaction.show(fragmentConnectedCamera);
                        }
                    } else {
                        if (fragmentDisConnectCamera == null) {
                            fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                            addViews(fragmentDisConnectCamera, transaction);
                        } else {
                            transaction.show(fragmentDisConnectCamera);
                        }
                    }
                } else {
                    if (fragmentConnectedCamera == null) {
                        fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                        addViews(fragmentConnectedCamera, transaction);
                    } else {
                        transaction.show(fragmentConnectedCamera);
                    }
                }

                break;
            case R.id.bottom_video:
                // Title and CurrentPosition are set before the sync check so the delayed open
                // after syncing knows which tab was chosen.
                CameraParmeras.CURRENT_PAGES = 1;
                changeTitle();
                CurrentPosition = 1;

                sp = getSharedPreferences("File", 0);
                editor = sp.edit();
                // getBoolean defaults to false when the key is missing, so the first visit after
                // install always goes through synchronizationFile, and no page is shown until that
                // finishes.
                isSynchronization = sp.getBoolean("sync", false);//如果不存在，默认为false
                if (!isSynchronization) {//文件不是同步的
                    synchronizationFile(isSynchronization);
                } else {//文件已同步
                    setDefaultBottom();
                    //设置字体颜色
                    setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), ResultResIDUtils.getInstance().resultID(1, 1));
                    // checkSync re-reads the flag just found true, so on this path it starts
                    // nothing.
                    checkSync();
                    if (fragmentVideos == null) {
                        fragmentVideos = FragmentVideos.newInstance();
                        addViews(fragmentVideos, transaction);
                    } else {
                        transaction.show(fragmentVideos);
                    }
                }

                break;
            case R.id.bottom_photo:
                CameraParmeras.CURRENT_PAGES = 2;
                changeTitle();
                CurrentPosition = 2;
                sp = getSharedPreferences("File", 0);
                editor = sp.edit();
                isSynchronization = sp.getBoolean("sync", false);//如果不存在，默认为false
                if (!isSynchronization) {//文件不是同步的
                    synchronizationFile(isSynchronization);
                } else {//文件已同步
                    setDefaultBottom();
                    //设置字体颜色
                    setBottomClick(bottomPhoto.getTextView(), bottomPhoto.getImage(), ResultResIDUtils.getInstance().resultID(2, 1));
                    checkSync();
                    if (fragmentPhotos == null) {
                        fragmentPhotos = FragmentPhotos.newInstance();
                        addViews(fragmentPhotos, transaction);
                    } else {
                        transaction.show(fragmentPhotos);
                    }
                }
                break;
            case R.id.bottom_user:
                // Only the app type that shows the user tab opens a page; for other types
                // setDefaultBottom has hidden this button with GONE.
                if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                    resetTitle();
                    CurrentPosition = 3;
                    setDefaultBottom();
                    //设置字体颜色
                    setBottomClick(bottomUser.getTextView(), bottomUser.getImage(), ResultResIDUtils.getInstance().resultID(3, 1));
                    if (fragmentUserCenter == null) {
                        fragmentUserCenter = FragmentUserCenter.newInstance();
                        addViews(fragmentUserCenter, transaction);
                    } else {
                        transaction.show(fragmentUserCenter);
                    }
                }

                break;
        }

        // With a sync pending this transaction is empty, leaving every page hidden until the
        // delayed open in showProgressDialog runs.
        transaction.commitAllowingStateLoss();

    }

    /**
     * 隐藏所有的
     */
    private void hideFragment() {
        // A separate transaction from the caller's; the user-centre page is hidden only for the
        // one app type that creates it.
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (fragmentConnectedCamera != null) {
            transaction.hide(fragmentConnectedCamera);
        }
        if (fragmentDisConnectCamera != null) {
            transaction.hide(fragmentDisConnectCamera);
        }
        if (fragmentVideos != null) {
            transaction.hide(fragmentVideos);
        }
        if (fragmentPhotos != null) {
            transaction.hide(fragmentPhotos);
        }
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            if (fragmentUserCenter != null) {
                transaction.hide(fragmentUserCenter);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * colorIndex 0 gives the gradient start colour and any other value the end colour. Returns -1
     * when the app type matches no branch.
     */
    private int resultColorID(int colorIndex) {
        if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_XTU) {
            if (colorIndex == 0) {//渐变色的前景色
                return R.color.text_deep_blue;
            } else {//渐变色的背景色
                return R.color.text_light_blue;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_YUTU) {
            if (colorIndex == 0) {//渐变色的前景色
                return R.color.yutu_deep_red;
            } else {//渐变色的背景色
                return R.color.yutu_light_red;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
            if (colorIndex == 0) {//渐变色的前景色
                return R.color.lamax_deep_black;
            } else {//渐变色的背景色
                return R.color.lamax_light_black;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_X9) {
            if (colorIndex == 0) {//渐变色的前景色
                return R.color.x9_deep_red;
            } else {//渐变色的背景色
                return R.color.x9_light_red;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
            if (colorIndex == 0) {//渐变色的前景色
                return R.color.lamax_deep_black;
            } else {//渐变色的背景色
                return R.color.lamax_light_black;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_CADDX) {
            if (colorIndex == 0) {//渐变色的前景色
                return R.color.lamax_deep_black;
            } else {//渐变色的背景色
                return R.color.lamax_light_black;
            }
        }
        return -1;
    }

    /**
     * 设置底部图片
     */
    private void setBottomClick(TextView textView, ImageView itemImage, int imageResourceID) {
        // The gradient runs vertically from y = 0 to y = text size; with a text size of 36 px it
        // spans the first 36 px, and CLAMP repeats the end colour below that.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(),
                getResources().getColor(resultColorID(0)), getResources().getColor(resultColorID(1)), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradient);
        // Callers run setDefaultBottom first, which clears every item's shader, so only the item
        // passed here ends up highlighted.
        itemImage.setImageResource(imageResourceID);
    }

    /**
     * 底部设置未选中的颜色
     *
     * @param itemText
     */
    private void setTextNormalColor(TextView itemText) {
        itemText.setTextColor(getResources().getColor(R.color.gray_text));
    }

    private void reMoveShard(TextView itemText) {
        // While a shader is set it overrides the paint colour, so clearing it is needed for the
        // gray from setTextNormalColor to show.
        itemText.getPaint().setShader(null);
    }

    /**
     * 设置每个按钮的图片及文字
     *
     * @param bottomButtomItem
     * @param imageResouce
     * @param textResouce
     */
    private void setBottomButtomItem(BottomButtomItem bottomButtomItem, int imageResouce, int textResouce) {
        // Puts an item back to its unselected look: icon, label, gray text and no gradient.
        bottomButtomItem.setImage(imageResouce);
        bottomButtomItem.setBtnText(getResources().getString(textResouce));
        setTextNormalColor(bottomButtomItem.getTextView());
        reMoveShard(bottomButtomItem.getTextView());
    }


    /**
     * 底部按钮初始化
     */
    private void setDefaultBottom() {

        // resultID(index, 0) gives an item's unselected icon and resultID(index, 1), used by
        // setBottomClick, its selected one.
        setBottomButtomItem(bottomCamera, ResultResIDUtils.getInstance().resultID(0, 0), R.string.camera);
        setBottomButtomItem(bottomVideo, ResultResIDUtils.getInstance().resultID(1, 0), R.string.videos);
        setBottomButtomItem(bottomPhoto, ResultResIDUtils.getInstance().resultID(2, 0), R.string.photos);
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            setBottomButtomItem(bottomUser, ResultResIDUtils.getInstance().resultID(3, 0), R.string.usercenter);
        } else {
            // GONE removes the fourth item from the bar; nothing shown here makes it visible
            // again.
            bottomUser.setVisibility(View.GONE);
        }

    }

    /**
     * Cached copy of the "sync" flag; onRequestPermissionsResult passes it back into
     * synchronizationFile after a grant.
     */
    boolean isSynchronization;//是否同步

    private void checkSync() {
        // Reloads sp and editor each time, which showProgressDialog relies on when it writes the
        // flag.
        sp = getSharedPreferences("File", 0);
        editor = sp.edit();

        isSynchronization = sp.getBoolean("sync", false);
        if (!isSynchronization) {//文件不是同步的
            synchronizationFile(isSynchronization);
        }
    }


    private void synchronizationFile(boolean isSynchronization) {
        // Nothing happens once files are synced. Without the storage permission the request goes
        // out with code 6, and onRequestPermissionsResult resumes from here after a grant.
        if (!isSynchronization) {// 文件尚未同步
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            } else {
                showProgressDialog();
            }
        }
    }

    /**
     * Assigns a new dialog to the shared progressDialog field on every call, and runs the move on
     * the calling thread; the 1.5 s wait before the tab opens runs on a worker thread. editor must
     * already come from the "File" preferences; onViewClicked and checkSync set it before any
     * path reaches here.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.sync_ing));
        progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
        progressDialog.show();

        if (moveFile()) {
            // The flag is written only after a successful move, so a failure leaves it false and
            // the next videos or photos visit tries again; commit writes it synchronously.
            editor.putBoolean("sync", true);
            editor.commit();
            new Thread(new Runnable() {
                @Override
                public void run() {
            try {
                Thread.sleep(1500);
                Log.d("456464132", "synchronizationFile: --------同步-----------    同步文件完毕");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // Dismisses whatever dialog the shared field holds when this runs.
                progressDialog.dismiss();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                // Only positions 1 and 2 open a page; for any other value the transaction below
                // commits with nothing in it.
                if (CurrentPosition == 1) {
                    setDefaultBottom();
                    //设置字体颜色
                    setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), ResultResIDUtils.getInstance().resultID(1, 1));
                    // The flag was committed as true before the wait, so this checkSync starts
                    // nothing.
                    checkSync();

                    if (fragmentVideos == null) {
                        fragmentVideos = FragmentVideos.newInstance();
                        addViews(fragmentVideos, transaction);
                    } else {
                        transaction.show(fragmentVideos);
                    }

                } else if (CurrentPosition == 2) {
                    setDefaultBottom();
                    //设置字体颜色
                    setBottomClick(bottomPhoto.getTextView(), bottomPhoto.getImage(), ResultResIDUtils.getInstance().resultID(2, 1));
                    checkSync();
                    if (fragmentPhotos == null) {
                        fragmentPhotos = FragmentPhotos.newInstance();
                        addViews(fragmentPhotos, transaction);
                    } else {
                        transaction.show(fragmentPhotos);
                    }
                }
                transaction.commitAllowingStateLoss();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
                }
            }).start();
        } else {// 同步失败
            // Failure covers missing folders as well as an unreadable source; the retry prompt is
            // offered only when the source path is set.
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
            if (com.selnelor.dv.biz.G.localDataPath != null) {
                syncTryAgain();
            }

        }
    }

    /**
     * Returns false when either folder is null or the source cannot be listed. Otherwise every
     * listed entry is passed to move and the result is true, whatever each single move did.
     */
    private boolean moveFile() {
        if (com.selnelor.dv.biz.G.localDataPath == null) {
            return false;
        }
        // A trailing "/" lets move append a file name straight onto the directory.
        String srcDir = com.selnelor.dv.biz.G.localDataPath.getAbsolutePath() + "/";
        File localUpdateDataPath = com.selnelor.dv.biz.G.localUpdateDataPath;
        if (localUpdateDataPath == null) {
            return false;
        }
        String dstDir = localUpdateDataPath.getAbsolutePath() + "/";
        Vector<String> files = GetFileName(srcDir);
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                move(files.get(i), dstDir);
            }
            return true;
        } else {
            // This case reaches the caller as a failure, so the sync_failed toast follows this
            // one.
            Toast.makeText(this, "没有可同步的文件", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * The file keeps its name in destDir: a source ending in clip.mp4 with destDir ending in "/"
     * lands at destDir + "clip.mp4". If that target already exists nothing moves and the source
     * stays put. After renaming, a media-scanner broadcast for the new path lets the media store
     * index it.
     */
    public void move(String srcFileName, String destDir) {
        File srcFile = new File(srcFileName);
        File destDirFile = new File(destDir);
        // The destination folder is created on demand, so the first move also builds the folder.
        if (!destDirFile.exists()) {
            destDirFile.mkdirs();
        }
        File destFile = new File(destDir + srcFile.getName());
        if (destFile.exists()) {
            return;
        }
        srcFile.renameTo(destFile);
        Uri data = Uri.fromFile(destFile);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    /**
     * Lists the absolute paths of the direct children, including subfolders. The result is null
     * when the path is not a readable directory and empty for an empty one, in which case moveFile
     * reports success with nothing moved.
     */
    public Vector<String> GetFileName(String fileAbsolutePath) {
        Vector<String> vecFile = new Vector<String>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();
        // 目录不存在或无法读取
        if (subFile == null) {
            return null;
        }
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            String filename = subFile[iFileLength].getAbsolutePath();
            vecFile.add(filename);
        }
        return vecFile;
    }

    private void syncTryAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.sync_again))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes runs the whole sync again, which can bring this prompt back if it
                        // fails once more.
                        showProgressDialog();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Disconnecting and joining run on a worker thread, while the timeout, the bConnecting flag
     * and the wait dialog are set on the calling thread as soon as the thread starts.
     * NetworkStateReceiver is registered only once across every attempt.
     */
    private void startConnectThread() {
        new Thread() {
            @Override
            public void run() {
                mHiWifiManager.disconnectWifi();
                mHiWifiManager.connectNetwork(Utility.doubleQuote(connectingSSID), Utility.doubleQuote(connectingKey));
                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    registerReceiver(networkStateReceiver, filter);
                }
            }
        }.start();
        // Dropping any pending timeout first keeps a single 13 s timer for the newest attempt.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
        bConnecting = true;
        showWaitDialog();
    }

    private void saveKey() {
        // Stores the key for the SSID just joined; it runs only from NetworkStateReceiver after a
        // confirmed address.
        if (mHiWifiManager != null && connectingSSID != null && connectingKey != null)
            mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
    }

    protected void connectAP() {
        // Resets the device IP to its default before joining.
        G.dv.setIP(G.dv.getDefaultIP());
        // The SSID field starts as "", not null, so this check only stops an explicit null; a
        // missing stored password is caught by the next check.
        if (waitforToConnectSSID == null) {
            bConnecting = false;
            closeWaitDialog();
            return;
        }
        waitforToConnectKey = mHiWifiManager
                .getDevicePassword(waitforToConnectSSID);
        if (waitforToConnectKey == null) {
            bConnecting = false;
            closeWaitDialog();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                mHiWifiManager.disconnectWifi();
                mHiWifiManager.connectNetwork(
                        Utility.doubleQuote(waitforToConnectSSID),
                        Utility.doubleQuote(waitforToConnectKey));
                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    registerReceiver(networkStateReceiver, filter);
                }
            }
        }.start();
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
        bConnecting = true;
        showWaitDialog();
    }

    /**
     * Finishes joins: on CONNECTED or OBTAINING_IPADDR it checks the connectAP target first and
     * then the startConnectThread target. The first match ends without saving anything; the second
     * also needs a non-zero IP and a pending attempt under the lock, then saves the key and
     * refreshes the device IP.
     */
    class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                if (state == NetworkInfo.DetailedState.CONNECTED
                        || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    String ssidObtain = mHiWifiManager.getConnectWifiName();
                    // Targets are stored with quotes, so they are stripped before comparing with
                    // the current network name.
                    if (!waitforToConnectSSID.equals("")
                            && ssidObtain.equals(Utility.removeDoubleQuote(waitforToConnectSSID))) {
                        handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        waitforToConnectSSID = "";
                        waitforToConnectKey = "";
                        bConnecting = false;
                        closeWaitDialog();
                        return;
                    }
                    if (!connectingSSID.equals("")
                            && ssidObtain
                            .equals(Utility.removeDoubleQuote(connectingSSID))) {
                        // OBTAINING_IPADDR arrives before the address exists; a zero IP here
                        // defers completion to a later broadcast that carries it.
                        if (mHiWifiManager.getConnectWifiInfo().getIpAddress() != 0) {
                            synchronized (mConnectLock) {
                                // Returns when no join is pending any more.
                                if (!bConnecting)
                                    return;
                                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                                bConnecting = false;
                                closeWaitDialog();
                                saveKey();
                                guessDeviceIP();
                            }

                        }
                    }
                }
            }
        }
    }

    private void closeWaitDialog() {
        // Skipped while the activity is finishing; setting the field to null lets the next
        // showWaitDialog build a fresh dialog.
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    private void showWaitDialog() {
        // Built once and reused while the field is set; it cannot be cancelled, so the key
        // listener passes Back to onBackPressed and the two-press exit still works.
        if (mProgressdlg == null) {
            CustomDialog_Progress.Builder builder = new CustomDialog_Progress.Builder(this);
            builder.setTitle(getString(R.string.device_connect));
            builder.setMessage(getString(R.string.please_wait));
            mProgressdlg = builder.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        mProgressdlg.show();
    }

    /**
     * Handles connectivity changes, not scan results: CONNECTED starts a probe, DISCONNECTED marks
     * the camera gone right away, and other states or a missing NetworkInfo are ignored.
     */
    class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了");
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    NetworkInfo.DetailedState state = info.getDetailedState();
                    switch (state) {

                        case CONNECTED:
                            checkConnection(false);
                            Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了CONNECTED");
                            break;
                        case DISCONNECTED:
                            checkConnection(true);
                            Log.d("1231546456", "onReceive:  ---------------------  DISCONNECTED");
                            break;
                    }
                }
                Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了 end");
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the two receivers that onCreate registered.
        unregisterReceiver(receiver);
        unregisterReceiver(scanResultReceiver);
        EventBus.getDefault().unregister(this);
        // Ends the whole process, so static state such as list and IsOutLink starts fresh on the
        // next launch.
        System.exit(0);
    }

    /**
     * True while a probe thread runs; a CONNECTED change that arrives meanwhile starts no second
     * probe, and a disconnection resets it to false at once.
     */
    boolean IsChecking;

    /**
     * On disconnection it clears the camera state and broadcasts straight away; otherwise it
     * refreshes the IP on the calling thread and probes the info endpoint on a worker thread, then
     * publishes the result through sendInfor.
     */
    public void checkConnection(boolean isDisconnection) {
        if (isDisconnection) {
            DV.cameraInfors = null;
            DV.IsConnectCamera = false;
            Log.d("1231546456", "run:  ---------------------   检查完了  不是链接的对应设备");
            sendInfor(false);
            IsChecking = false;
        } else {
            CameraParmeras.baseIp = guessDeviceIP();
            Log.d("1231546456", "onReceive:  ---------------------  开始验证网络"+Thread.currentThread().getName());
            final String baseUrl = "http://" + CameraParmeras.baseIp + "/cgi-bin/hi3510/";
            final String finalUrl = baseUrl + "getdeviceattr.cgi";
            Log.d("1231546456", "onReceive:  ---------------------  开始验证网络    :"+IsChecking);
            if (!IsChecking) {
                IsChecking = true;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        CameraInfors cameraInfors = HttpProxy.doForGetDeviceInfor(finalUrl);
                        Log.d("1231546456", "run:  ---------------------   检查完:cameraInfors:"+cameraInfors);
                        Log.d("1231546456", "run:  ---------------------   检查完:finalUrl:"+finalUrl);
                        if (cameraInfors != null) {
                            DV.cameraInfors = cameraInfors;
                            Log.d("1231546456", "run:  --------Home----------------    连上相机了");
                            DV.IsConnectCamera = true;
                            //解析获取的相机固件版本号
                            CameraParmeras.VersionNo = cameraInfors.getSoftversion();

                            if (cameraInfors.getHardversion().equals("NewAPP")) {
                                CameraParmeras.IsNewAPP = true;
                            } else {
                                CameraParmeras.IsNewAPP = false;
                            }

                            // Here the language file is fetched for both hardware versions, unlike
                            // in connectByRetry.
                            FileUtils.getInstance().getLanguageXml(HomeActivity.this);
                            CameraParmeras.BaseUrl = baseUrl;
                            Log.d("1231546456", "run:  ---------------------   检查完了  是链接的对应设备");
                            sendInfor(true);
                        } else {
                            DV.cameraInfors = null;
                            DV.IsConnectCamera = false;
                            Log.d("1231546456", "run:  ---------------------   检查完了  不是链接的对应设备");
                            sendInfor(false);
                        }
                        Log.d("1231546456", "run:  ---------------------   检查完了");
                        // Cleared only after the result has been published, so the next CONNECTED
                        // change can start a new probe.
                        IsChecking = false;
                    }
                }.start();

            }
        }
    }

    /**
     * MyReceiver turns the "UpdateUI" broadcast into message 10001; a disconnection also posts
     * DvDisconnectionEvent on EventBus for other subscribers.
     */
    private void sendInfor(boolean isConnected) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("UpdateUI");
        updateIntent.putExtra("isConnected", isConnected);
        sendBroadcast(updateIntent);
        if (!isConnected) {
            EventBus.getDefault().post(new DvDisconnectionEvent());
        }
    }

    /**
     * Writes the address from getWifiRemoteIp into both stored IP fields and returns it for
     * building probe URLs.
     */
    private String guessDeviceIP() {
        G.dv.ip = SJCamTools.getWifiRemoteIp(HomeActivity.this);
        G.DEFAULTE_IP = G.dv.ip;
        return G.dv.ip;
    }

    private void register() {
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UpdateUI");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * A missing extra reads as false, so such a broadcast shows the disconnected page; the page
     * swap itself runs in the handler's message 10001.
     */
    public class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = intent.getBooleanExtra("isConnected",false);
            if (isConnected) {
                NeedUpdateUI = true;
            } else {
                NeedUpdateUI = false;
            }
            handler.sendEmptyMessage(10001);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For other app types the flag stays set. CurrentPosition and the title are not updated on
        // this path.
        if (IsOutLink) {
            if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                IsOutLink = false;
                hideFragment();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                setDefaultBottom();
                if (fragmentUserCenter == null) {
                    fragmentUserCenter = FragmentUserCenter.newInstance();
                    addViews(fragmentUserCenter, transaction);
                }
                transaction.show(fragmentUserCenter);
                transaction.commitAllowingStateLoss();
                //设置字体颜色
                setBottomClick(bottomUser.getTextView(), bottomUser.getImage(), ResultResIDUtils.getInstance().resultID(3, 1));
            }
        }
    }

    /**
     * Time of the last Back press that did not exit. A press at 10000 ms shows the toast and
     * stores 10000; a press at 11500 ms differs by 1500 < 2000 and finishes, while one at 12500 ms
     * differs by 2500, shows the toast again and restarts the window.
     */
    private long lastBackPressedTime = 0;
    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        if (current - lastBackPressedTime < 2000) {
            // Clears the scan loop and any pending timeout before finishing.
            handler.removeCallbacksAndMessages(null);
            finish();
        } else {
            ToastManager.displayToast(this, R.string.press_again_quit);
            lastBackPressedTime = current;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 6 with a grant resumes syncing; a denial, like any other request code,
        // just shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 6) {//如果同意授权
            // isSynchronization is false on this path, so synchronizationFile now opens the
            // progress dialog and moves the files.
            synchronizationFile(isSynchronization);
        } else {
            Toast.makeText(this, "你还有文件没有同步，请授予文件读写权限", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        // Message type 1 closes the activity the same way as the two-press Back exit.
        if (event.getMESSAGE_TYPE() == 1) {
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent event) {
        // Code 4 refreshes the count on the delete button: with three deleteMap entries the label
        // reads the delete text followed by "(3)".
        if (event.getMESSAGE_EVENT() == 4) {
            Log.d("4531231032", "main:  ------------------  收到刷新Button    " + CameraParmeras.deleteMap.size());
            String names = getResources().getString(R.string.delete);
            deleteFiles.setText(names + "(" + CameraParmeras.deleteMap.size() + ")");
        } else if (event.getMESSAGE_EVENT() == 5) {//取消选择文件
            // Leaves selection mode like the title toggle does, but without posting code 3, and
            // resets the delete count label.
            CameraParmeras.IsSelectFiles = false;
            ivSave.setImageResource(R.drawable.menu_icon_detail);
            selectFilesLayout.setVisibility(View.GONE);
            bottomRela.setVisibility(View.VISIBLE);
            String names = getResources().getString(R.string.delete);
            deleteFiles.setText(names + "(" + CameraParmeras.deleteMap.size() + ")");
        }
    }
}
