/*
 * Hosts the main screen: a title bar, a frame that shows one of up to five fragments at a time,
 * and a bottom bar of camera, videos, photos and user-center tabs. Connectivity broadcasts trigger
 * an HTTP query of the camera at the address from SJCamTools.getWifiRemoteIp. The result is stored
 * in the static DV and CameraParmeras fields and re-broadcast as an "UpdateUI" intent, which
 * MyReceiver turns into handler message 10001 so the camera tab swaps between the connected and
 * disconnected fragments. Opening the videos or photos tab first needs a one-time file move,
 * recorded as "sync" in the "File" preferences. Selection mode for the file tabs is shared through
 * the static CameraParmeras.IsSelectFiles and EventBus MessageFileEvent codes.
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
import com.selnelor.dv.localimage.utils.ToastUtils;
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

public class HomeActivity2 extends FragmentActivity {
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
     * When true on resume under APP_XTU, onResume switches to the user center tab and clears it.
     */
    public static boolean IsOutLink;
    /**
     * Set in onCreate before scanFile, whose MediaScanTask takes it; being static lets the static
     * scanFile reach it.
     */
    public static Context mContext;
    /**
     * Filled by scanFile's callback with one MediaModel per scanned album item, replacing any
     * earlier contents.
     */
    public static ArrayList<MediaModel> list = new ArrayList<>();
    /**
     * Each fragment field is created on first need and afterwards only hidden or shown, never
     * reset, so null means that fragment has not been created yet.
     */
    private FragmentConnectedCamera fragmentConnectedCamera;
    private FragmentDisConnectCamera fragmentDisConnectCamera;
    private FragmentVideos fragmentVideos;
    private FragmentPhotos fragmentPhotos;
    private FragmentUserCenter fragmentUserCenter;
    private FragmentManager supportFragmentManager;
    /**
     * Copy of the "sync" preference, reread on each file-tab click and in checkSync;
     * onRequestPermissionsResult passes it on after a grant.
     */
    boolean isSynchronization;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private ProgressDialog progressDialog;
    /**
     * Last chosen tab: 0 camera, 1 videos, 2 photos, 3 user center; showProgressDialog reads 1 or
     * 2 to know which file tab to open once syncing ends.
     */
    private int CurrentPosition;
    /**
     * Last connection state received by MyReceiver; handler message 10001 uses it under APP_XTU to
     * choose the connected or disconnected camera fragment.
     */
    private boolean NeedUpdateUI;

    /**
     * Order matters: views must be bound before setDefaultBottom, resetTitle and
     * initBottomFileSelect touch them, supportFragmentManager must be set before setDefault adds
     * the first fragment, and mContext must be set before scanFile hands it to the scan task.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the framework from restoring fragments
        // of an earlier instance, so setDefault adds fresh ones.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        mContext = this;
        scanFile();
        supportFragmentManager = getSupportFragmentManager();
        setDefaultBottom();
        resetTitle();
        initBottomFileSelect();
        setDefault();
        // The return value is dropped; the call is made for storing the address in G.dv.ip and
        // G.DEFAULTE_IP.
        guessDeviceIP();
        // Must exist before checkWifi, because the first MSG_SCAN_WIFI message calls
        // mHiWifiManager.startScan.
        mHiWifiManager = new HiWifiManager(this, true);
        scanResultReceiver = new ScanResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From here on every connectivity change makes ScanResultReceiver probe or clear the
        // camera state; onDestroy unregisters it.
        this.registerReceiver(scanResultReceiver, filter);
        checkWifi();
        // Registers MyReceiver for the "UpdateUI" broadcasts that sendInfor sends.
        register();
        // Subscribes both onMessageEvent methods; onDestroy undoes it.
        EventBus.getDefault().register(this);
        ToastUtils.show(this,"ddddddddddddddd");
    }


    /**
     * Builds the dialog once and reuses it. The field is shared with showProgressDialog, which
     * replaces it with a new dialog, so the connecting message is set on every call.
     */
    private void showConnectingProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(R.string.connecting));
        progressDialog.show();
    }

    /**
     * Only dismisses; the dialog stays in progressDialog so showConnectingProgressDialog can reuse
     * it.
     */
    private void hideConnectingProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Probes the camera once on a worker thread at the address from guessDeviceIP. When
     * getdeviceattr.cgi yields device info, the shared DV and CameraParmeras state is filled and a
     * connected "UpdateUI" broadcast goes out; otherwise the system Wi-Fi settings screen opens.
     * In both cases the connecting dialog is dismissed on the UI thread.
     */
    public void connectByRetry() {
        showConnectingProgressDialog();
        // Stored before the thread starts, so baseUrl and any later reader of
        // CameraParmeras.baseIp use the same address.
        CameraParmeras.baseIp = guessDeviceIP();
        final String baseUrl = "http://" + CameraParmeras.baseIp + "/cgi-bin/hi3510/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("connectByRetry", "-----start ");
                // Blocking HTTP call, hence the worker thread; a null result is taken to mean the
                // phone is not on the camera's network.
                final CameraInfors info = HttpProxy.doForGetDeviceInfor(baseUrl + "getdeviceattr.cgi");
                Log.i("connectByRetry", "-----info: " + info);
                boolean noConnectDvWifi = false;
                if (info != null) {
                    DV.cameraInfors = info;
                    DV.IsConnectCamera = true;
                    CameraParmeras.VersionNo = info.getSoftversion();
                    // IsNewAPP is set only for the exact string "NewAPP"; only the other branch
                    // loads the language XML here, whereas checkConnection loads it in both cases.
                    if (info.getHardversion().equals("NewAPP")) {
                        CameraParmeras.IsNewAPP = true;
                    } else {
                        CameraParmeras.IsNewAPP = false;
                        FileUtils.getInstance().getLanguageXml(HomeActivity2.this);
                    }
                    CameraParmeras.BaseUrl = baseUrl;
                    // Sent from the worker thread; MyReceiver then posts 10001 so the handler
                    // redraws the camera tab on the main thread.
                    sendInfor(true);
                } else {
                    noConnectDvWifi = true;
                }

                // Copied into a final local so the UI-thread Runnable can read it.
                final boolean show = noConnectDvWifi;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideConnectingProgressDialog();
                        if (show == true) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        } else {
                            // The connected fragment may not exist yet, for example under APP_XTU
                            // when the activity started disconnected and only
                            // FragmentDisConnectCamera was created.
                            if (fragmentConnectedCamera != null) {
                                fragmentConnectedCamera.ConnectCamera();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Starts an asynchronous MediaScanTask over the media path with 5 passed as given; results
     * reach the static list only when the callback runs, so until then callers see the old or
     * empty list.
     */
    public static void scanFile() {
        MediaScanTask mediaScan = new MediaScanTask(mContext, com.selnelor.dv.refesh.FileUtils.getMediaPath(), 5);
        mediaScan.setResultCallback(new MediaScanTask.CallBack() {
            @Override
            public void onScanResultCallback(List<AlbumItemModel> models) {
                // Each callback replaces the whole list: three models yield three MediaModels with
                // their paths and lengths, and "" and 0 in the other two slots.
                if (list.size() != 0) {
                    list.clear();
                }
                for (int i = 0; i < models.size(); i++) {
                    list.add(new MediaModel(models.get(i).getPath(), "", 0, models.get(i).getLength()));
                }
            }
        });
        mediaScan.execute();
    }


    /**
     * Starts a self-repeating loop: each handled MSG_SCAN_WIFI calls startScan and queues the next
     * one 2000 ms later, until removeCallbacksAndMessages(null) clears the queue.
     */
    private void checkWifi() {
        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    /**
     * Adds into the framelayout container; the caller commits the transaction.
     */
    private void addViews(Fragment fragment, FragmentTransaction transaction) {
        transaction.add(R.id.framelayout, fragment);
    }

    /**
     * Chooses the first camera-tab fragment: under APP_XTU it follows DV.IsConnectCamera at
     * launch, while every other app type starts with FragmentConnectedCamera. The camera tab is
     * then drawn as selected.
     */
    private void setDefault() {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            if (DV.IsConnectCamera) {
                fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
                addViews(fragmentConnectedCamera, transaction);
            } else {
                fragmentDisConnectCamera = FragmentDisConnectCamera.newInstance();
                addViews(fragmentDisConnectCamera, transaction);
            }
        } else {
            fragmentConnectedCamera = FragmentConnectedCamera.newInstance();
            addViews(fragmentConnectedCamera, transaction);
        }
        // A plain commit is used because this runs from onCreate, before any state save.
        transaction.commit();
        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
    }

    private void initTitleBar() {
        icBack.setVisibility(View.INVISIBLE);
        ivSave.setVisibility(View.INVISIBLE);
    }


    /**
     * The two buttons of the selection bar only post MessageFileEvent codes, 0 for delete and 1
     * for select all; EventBus subscribers do the actual work.
     */
    private void initBottomFileSelect() {
        deleteFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageFileEvent event = new MessageFileEvent();
                event.setMESSAGE_EVENT(0);
                EventBus.getDefault().post(event);
            }
        });
        selectAllFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageFileEvent event = new MessageFileEvent();
                event.setMESSAGE_EVENT(1);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Title style for the camera and user tabs: back and detail icons hidden and the logo shown,
     * with APP_CADDX using its own background.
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
     * Picks the logo drawable by CameraParmeras.CURRENT_APP_TYPE and shows or hides it by the
     * flag. APP_SUPERMO always hides it without setting an image, and an app type matching no
     * branch leaves the logo unchanged.
     */
    private void setCenterLogo(boolean Visibility) {
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            centerLogo.setImageResource(R.drawable.logo_main_xtu);
            if (Visibility) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU) {
            centerLogo.setImageResource(R.drawable.logo_main_yutu);
            if (Visibility) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX) {
            centerLogo.setImageResource(R.drawable.lamax_main_logo_1);
            if (Visibility) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9) {
            centerLogo.setImageResource(R.drawable.logo_main_x9);
            if (Visibility) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO) {
            centerLogo.setVisibility(View.INVISIBLE);
        } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            centerLogo.setImageResource(R.drawable.logo_main_caddx);
            if (Visibility) {
                centerLogo.setVisibility(View.VISIBLE);
            } else {
                centerLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Title style for the videos and photos tabs: logo hidden and ivSave turned into the
     * selection-mode toggle. setOnClickListener replaces the previous listener, so repeated calls
     * leave one listener.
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
                // Leaving selection mode restores the icon and tab bar and posts event 3; entering
                // it posts event 2, swaps the icon and puts the delete/select-all bar in place of
                // the tab bar. The flag is static, so onViewClicked and onMessageEvent see the
                // same value.
                if (CameraParmeras.IsSelectFiles) {
                    CameraParmeras.IsSelectFiles = false;
                    ivSave.setImageResource(R.drawable.menu_icon_detail);
                    selectFilesLayout.setVisibility(View.GONE);
                    bottomRela.setVisibility(View.VISIBLE);
                    MessageFileEvent event = new MessageFileEvent();
                    event.setMESSAGE_EVENT(3);
                    EventBus.getDefault().post(event);
                } else {
                    CameraParmeras.IsSelectFiles = true;
                    MessageFileEvent event = new MessageFileEvent();
                    event.setMESSAGE_EVENT(2);
                    EventBus.getDefault().post(event);
                    ivSave.setImageResource(R.drawable.icon_select_out);
                    selectFilesLayout.setVisibility(View.VISIBLE);
                    bottomRela.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Switches tabs and is ignored while selection mode is on. hideFragment first hides every
     * fragment in its own commit, then this transaction adds or shows the chosen one. Videos and
     * photos are shown only when the "sync" preference is already true; otherwise
     * synchronizationFile starts the move and showProgressDialog opens the tab later.
     */
    @OnClick({R.id.bottom_camera, R.id.bottom_video, R.id.bottom_photo, R.id.bottom_user})
    public void onViewClicked(View view) {
        if (CameraParmeras.IsSelectFiles) {
            return;
        }

        hideFragment();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.bottom_camera:
                resetTitle();
                CurrentPosition = 0;
                setDefaultBottom();
                setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                    // Under APP_XTU the camera tab shows the fragment matching the current
                    // DV.IsConnectCamera; the other one stays hidden from hideFragment.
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
                CameraParmeras.CURRENT_PAGES = 1;
                changeTitle();
                CurrentPosition = 1;
                // The preference is reread on every click because showProgressDialog may have set
                // it since the last one.
                sp = getSharedPreferences("File", MODE_PRIVATE);
                editor = sp.edit();
                isSynchronization = sp.getBoolean("sync", false);
                if (isSynchronization) {
                    setDefaultBottom();
                    setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), ResultResIDUtils.getInstance().resultID(1, 1));
                    // isSynchronization is true here, so checkSync only rereads the preference and
                    // starts nothing.
                    checkSync();

                    if (fragmentVideos == null) {
                        fragmentVideos = FragmentVideos.newInstance();
                        addViews(fragmentVideos, transaction);
                    } else {
                        transaction.show(fragmentVideos);
                    }
                } else {
                    // With sync still false nothing is added to the transaction, so after
                    // hideFragment the frame stays empty and the previous tab stays highlighted
                    // until the sync ends, or until the permission result arrives if write
                    // permission is missing.
                    synchronizationFile(isSynchronization);
                }
                break;
            case R.id.bottom_photo:
                CameraParmeras.CURRENT_PAGES = 2;
                changeTitle();
                CurrentPosition = 2;

                sp = getSharedPreferences("File", MODE_PRIVATE);
                editor = sp.edit();
                isSynchronization = sp.getBoolean("sync", false);
                if (isSynchronization) {
                    setDefaultBottom();
                    setBottomClick(bottomPhoto.getTextView(), bottomPhoto.getImage(), ResultResIDUtils.getInstance().resultID(2, 1));
                    checkSync();
                    if (fragmentPhotos == null) {
                        fragmentPhotos = FragmentPhotos.newInstance();
                        addViews(fragmentPhotos, transaction);
                    } else {
                        transaction.show(fragmentPhotos);
                    }
                } else {
                    //同步文件
                    synchronizationFile(isSynchronization);
                }
                break;
            case R.id.bottom_user:
                // For other app types this case adds nothing, leaving only the hides already
                // committed.
                if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                    resetTitle();
                    CurrentPosition = 3;
                    setDefaultBottom();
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
        // commitAllowingStateLoss lets the switch run even after state was saved, at the price of
        // losing the change if the activity is recreated.
        transaction.commitAllowingStateLoss();

    }


    /**
     * Hides every fragment created so far in one commit of its own; the user center fragment is
     * hidden only under APP_XTU, the only app type under which this class creates it.
     */
    private void hideFragment() {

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
     * Returns the color pair for the selected tab label: index 0 gives the deep color, any other
     * index the light one. APP_LAMAX, APP_SUPERMO and APP_CADDX share one pair, and an unmatched
     * app type returns -1. The app type comes from ResultResIDUtils here, not from
     * CameraParmeras.CURRENT_APP_TYPE as elsewhere in this class.
     */
    private int resultColorID(int colorIndex) {
        if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_XTU) {
            if (colorIndex == 0) {
                return R.color.text_deep_blue;
            } else {
                return R.color.text_light_blue;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_YUTU) {
            if (colorIndex == 0) {
                return R.color.yutu_deep_red;
            } else {
                return R.color.yutu_light_red;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
            if (colorIndex == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_X9) {
            if (colorIndex == 0) {
                return R.color.x9_deep_red;
            } else {
                return R.color.x9_light_red;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
            if (colorIndex == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        } else if (ResultResIDUtils.getInstance().resultCurrentAppType() == CameraParmeras.APP_CADDX) {
            if (colorIndex == 0) {
                return R.color.lamax_deep_black;
            } else {
                return R.color.lamax_light_black;
            }
        }
        return -1;
    }

    /**
     * 设置底部按钮（点击）
     *
     * @param textView
     * @param imageView
     * @param resultid
     */
    private void setBottomClick(TextView textView, ImageView imageView, int resultid) {
        // The vertical gradient runs from y 0 to y equal to the text size in pixels, and CLAMP
        // keeps the end colors beyond that; at a text size of 42 px, everything below y 42 gets
        // the light color.
        Shader shader = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(), getResources().getColor(resultColorID(0)), getResources().getColor(resultColorID(1)), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        imageView.setImageResource(resultid);
    }

    /**
     * 设置字体颜色（正常状态）
     *
     * @param textView
     */
    private void setTextNormalColor(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.gray_text));//设置默认的字体颜色
    }

    /**
     * 设置底部按钮（正常）
     *
     * @param textView
     */
    private void reMoveShard(TextView textView) {
        textView.getPaint().setShader(null);//设置默认的颜色
    }

    /**
     * Gives a tab its unselected look; the shader must be cleared because a set shader overrides
     * the plain gray color set just before.
     */
    private void setBottomButtomItem(BottomButtomItem bottomItem, int resurceID, int stringID) {
        bottomItem.setImage(resurceID);
        bottomItem.setBtnText(getResources().getString(stringID));
        setTextNormalColor(bottomItem.getTextView());
        reMoveShard(bottomItem.getTextView());
    }

    /**
     * 设置默认底部按钮状态
     */
    private void setDefaultBottom() {
        setBottomButtomItem(bottomCamera, ResultResIDUtils.getInstance().resultID(0, 0), R.string.camera);
        setBottomButtomItem(bottomVideo, ResultResIDUtils.getInstance().resultID(1, 0), R.string.videos);
        setBottomButtomItem(bottomPhoto, ResultResIDUtils.getInstance().resultID(2, 0), R.string.photos);

        // Only APP_XTU shows the user tab; for other app types it is hidden, and this class never
        // makes it visible again.
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
            setBottomButtomItem(bottomUser, ResultResIDUtils.getInstance().resultID(3, 0), R.string.usercenter);

        } else {
            bottomUser.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the sync when the stored flag is still false; when it is true it only refreshes sp,
     * editor and isSynchronization.
     */
    private void checkSync() {
        sp = getSharedPreferences("File", MODE_PRIVATE);
        editor = sp.edit();
        isSynchronization = sp.getBoolean("sync", false);
        if (!isSynchronization) {
            synchronizationFile(isSynchronization);
        }
    }

    /**
     * Does nothing when passed true. Without write permission it requests it with code 6, and the
     * sync resumes in onRequestPermissionsResult; with permission it goes straight to
     * showProgressDialog.
     */
    private void synchronizationFile(boolean isSynchronization) {
        if (!isSynchronization) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //动态申请权限
                int REQUESTCODE = 6;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUESTCODE);
            } else {
                showProgressDialog();
            }
        }
    }


    /**
     * Moves the files on the calling thread, then records "sync" = true; the 1.5 s wait before the
     * tab opens runs on a worker thread. The editor field must
     * already be set by onViewClicked or checkSync. On success the pending tab (CurrentPosition 1
     * or 2) is opened. On failure a retry is offered only when G.localDataPath is set.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.sync_ing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // 同步
        if (moveFile()) {
            editor.putBoolean("sync", true);
            // commit writes synchronously, so the flag is stored before the tab opens.
            editor.commit();
            new Thread(new Runnable() {
                @Override
                public void run() {
            try {
                // Keeps the sync dialog on screen for 1.5 s after the move.
                Thread.sleep(1500);
                Log.d("456464132", "synchronizationFile: --------同步-----------    同步文件完毕");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                progressDialog.dismiss();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                if (CurrentPosition == 1) {
                    setDefaultBottom();
                    setBottomClick(bottomVideo.getTextView(), bottomVideo.getImage(), ResultResIDUtils.getInstance().resultID(1, 1));
                    // "sync" is now true, so this checkSync only refreshes the fields.
                    checkSync();
                    if (fragmentVideos == null) {
                        fragmentVideos = FragmentVideos.newInstance();
                        addViews(fragmentVideos, transaction);
                    } else {
                        transaction.show(fragmentVideos);
                    }
                } else if (CurrentPosition == 2) {
                    setDefaultBottom();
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
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
            if (G.localDataPath != null) {
                syncTryAgain();
            }
        }

    }

    // 移动本地文件到 localUpdateDataPath 目录
    private boolean moveFile() {
        // Both folders must be non-null, or the result is false with nothing moved. Each direct
        // entry of G.localDataPath, file or folder, goes to G.localUpdateDataPath; the trailing
        // "/" lets move join folder and name by plain concatenation.
        String path = "";
        String localUpdateDataPathfinal = "";
        if (G.localDataPath != null)
            path = G.localDataPath.getAbsolutePath() + "/";
        else
            return false;
        if (G.localUpdateDataPath != null)
            localUpdateDataPathfinal = G.localUpdateDataPath.getAbsolutePath() + "/";
        else
            return false;
        // GetFileName returns null only when the folder cannot be listed; an empty folder gives an
        // empty vector and still counts as success.
        Vector<String> v = GetFileName(path);
        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                move(v.get(i), localUpdateDataPathfinal);
            }
            return true;
        } else {
            Toast.makeText(this, "没有可同步的文件", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Moves by renaming into destFolder, which must end with a separator because the name is
     * appended directly, e.g. "/a/b/" + "x.mp4". The folder is created if missing, a same-named
     * file already there leaves the source in place with no broadcast, and otherwise the media
     * scanner is asked to index the new path.
     */
    public void move(String sourcePath, String destFolder) {
        File source = new File(sourcePath);
        File destFolderFile = new File(destFolder);

        if (!destFolderFile.exists()) {
            destFolderFile.mkdirs();
        }
        File dest = new File(destFolder + source.getName());

        if (dest.exists()) {
            return;
        }
        source.renameTo(dest);
        // 发送广播通知系统重新扫描该文件，显示出来看
        Uri uri = Uri.fromFile(dest);
        // 指定文件改变，发送个广播接收器就可以
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * 获取文件指定文件夹下的所有文件
     */
    public Vector<String> GetFileName(String fileAbsolutePath) {
        Vector<String> vecFile = new Vector<String>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();
        // 文件夹不存在或无法读取
        if (subFile == null) {
            return null;
        }

        // Only direct children are listed, as absolute paths; listFiles guarantees no order.
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            vecFile.add(subFile[iFileLength].getAbsolutePath());
        }
        return vecFile;
    }

    /**
     * Yes reruns showProgressDialog, which may show this dialog again after another failure; No
     * only dismisses, leaving "sync" false so the next file-tab click tries again.
     */
    private void syncTryAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.sync_again)).
                setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showProgressDialog();
                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private String connectingSSID = "";
    private String connectingKey = "";
    private List<ScanResult> wifiScanList;
    /**
     * SSID that connectAP joins with its stored password; NetworkStateReceiver clears this and the
     * key once that network is reached.
     */
    private String waitforToConnectSSID = "";
    private String waitforToConnectKey = "";
    private HiWifiManager mHiWifiManager;
    /**
     * True while a connect attempt waits for its network; NetworkStateReceiver acts on a
     * connectingSSID match only while it is set, and clears it.
     */
    private boolean bConnecting = false;
    /**
     * Guards DV.IsConnectCamera in the timeout case and bConnecting in NetworkStateReceiver; being
     * static, one lock covers every instance.
     */
    public static final Object mConnectLock = new Object();
    private CustomDialog_Progress mProgressdlg;
    private Wifipasswdinputfrag mWifi_passwdInput;

    /**
     * Created on the main thread with no looper given, so it runs there and each case may touch
     * views and fragments. Besides the scan loop it handles the connect timeout, connect-to-AP
     * requests, 10001 from MyReceiver, and message 2, which carries a key in obj.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCAN_WIFI:
                    mHiWifiManager.startScan();
                    sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
                    break;
                case MSG_CONNECT_TIMEOUT: {
                    synchronized (mConnectLock) {
                        // A timeout acts only while DV.IsConnectCamera is true: it clears the flag
                        // under the lock, then closes the wait dialog and shows the timeout toast.
                        // If the flag is already false the message ends with no toast.
                        if (!DV.IsConnectCamera) {
                            return;
                        }
                        DV.IsConnectCamera = false;
                    }
                    closeWaitDialog();
                    ToastManager.displayToast(HomeActivity2.this, R.string.connect_timeout);
                    break;
                }

                case MSG_CONNECT_AP:
                    connectAP();
                    break;
                case 10001:
                    // Redraws the camera tab and switches to it whatever tab was open: under
                    // APP_XTU NeedUpdateUI picks the connected or disconnected fragment, and other
                    // app types always get the connected one. CurrentPosition and the title are
                    // left unchanged.
                    if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
                        if (NeedUpdateUI) {
                            Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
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
                            setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                        }
                    } else {
                        Log.d("4564641352", "handleMessage:  ------------------   显示已连接");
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
                        setBottomClick(bottomCamera.getTextView(), bottomCamera.getImage(), ResultResIDUtils.getInstance().resultID(0, 1));
                    }
                    break;

                // Only arg1 equal to 2 starts a connection; any other value just stores the key.
                case 2:
                    connectingKey = (String) msg.obj;
                    if (msg.arg1 == 2) {
                        startConnectThread();
                    }
                    break;
            }
        }
    };
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Off the main thread it disconnects and joins connectingSSID with connectingKey, and
     * registers NetworkStateReceiver on the first attempt only. On the main thread it re-arms one
     * 13000 ms timeout, sets bConnecting and shows the wait dialog; the receiver cancels the
     * timeout once the target network comes up.
     */
    private void startConnectThread() {
        {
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
        }
        // Removing first keeps at most one timeout queued, so a repeated attempt restarts the 13 s
        // window instead of adding a second one.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);
        bConnecting = true;
        showWaitDialog();
    }

    /**
     * Listens for CONNECTIVITY_ACTION only: CONNECTED triggers a camera probe through
     * checkConnection(false), DISCONNECTED clears the camera state through checkConnection(true),
     * and other states are ignored.
     */
    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了");
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != networkInfo) {
                    NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                    if (state == NetworkInfo.DetailedState.CONNECTED) {
                        checkConnection(false);
                        Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了CONNECTED");
                    } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
                        checkConnection(true);
                        Log.d("1231546456", "onReceive:  ---------------------  " + "DISCONNECTED");
                    }
                }
                Log.d("1231546456", "onReceive:  ---------------------  网络状态有变化了 end");
            }

        }
    }

    /**
     * Ends a connect attempt when NETWORK_STATE_CHANGED reports CONNECTED or OBTAINING_IPADDR. A
     * match on waitforToConnectSSID ends a connectAP attempt at once. A match on connectingSSID
     * also needs a non-zero IP address, then saves the key and refreshes the device address.
     * Stored SSIDs are compared with their surrounding double quotes removed.
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                if (state == NetworkInfo.DetailedState.CONNECTED ||
                        state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    String connectedssid = mHiWifiManager.getConnectWifiName();
                    if (!waitforToConnectSSID.equals("") &&
                            connectedssid.equals(Utility.removeDoubleQuote(waitforToConnectSSID))) {
                        handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        waitforToConnectSSID = "";
                        waitforToConnectKey = "";
                        bConnecting = false;
                        closeWaitDialog();
                    } else if (!connectingSSID.equals("")) {

                        if (connectedssid.equals(Utility.removeDoubleQuote(connectingSSID)) &&
                                mHiWifiManager.getConnectWifiInfo().getIpAddress() != 0) {
                            // bConnecting is rechecked under the lock, so a broadcast that comes
                            // after the attempt already ended does nothing.
                            synchronized (mConnectLock) {
                                if (!bConnecting) {
                                    return;
                                }

                                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                                bConnecting = false;
                                closeWaitDialog();
                                saveKey();

                                // Refreshes the stored device address on the new network; the
                                // return value is not used.
                                guessDeviceIP();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Stores the credentials only when all three are non-null; empty strings still pass.
     */
    private void saveKey() {
        if (mHiWifiManager != null && connectingSSID != null && connectingKey != null) {
            mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
        }
    }


    /**
     * Resets G.dv to its default IP, then joins waitforToConnectSSID with the password
     * HiWifiManager holds for it. A null SSID or no stored password ends the attempt and closes
     * the wait dialog; otherwise it follows the same timeout, flag and dialog sequence as
     * startConnectThread.
     */
    protected void connectAP() {
        G.dv.setIP(G.dv.getDefaultIP());

        if (waitforToConnectSSID == null) {
            bConnecting = false;
            closeWaitDialog();
            return;
        }
        waitforToConnectKey = mHiWifiManager.getDevicePassword(waitforToConnectSSID);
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
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13 * 1000);
        bConnecting = true;
        showWaitDialog();
    }

    /**
     * Skipped while the activity is finishing; the field is nulled after dismissal so
     * showWaitDialog builds a new dialog next time.
     */
    private void closeWaitDialog() {
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }


    /**
     * Builds the dialog only when none is held, so repeated attempts reuse it. Touch and back
     * cannot cancel it; a Back key-down calls onBackPressed instead, so two presses within 2 s
     * still finish the activity.
     */
    private void showWaitDialog() {

        if (mProgressdlg == null) {
            CustomDialog_Progress.Builder loadingDialog = new CustomDialog_Progress.Builder(this);
            loadingDialog.setTitle(getString(R.string.device_connect));
            loadingDialog.setMessage(getString(R.string.please_wait));
            mProgressdlg = loadingDialog.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only key-down is handled, so one Back press is not counted twice on down and
                    // up.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            onBackPressed();
                            return true;
                        default:
                            break;
                    }

                    return false;
                }
            });
        }
        mProgressdlg.show();
    }

    /**
     * Unregisters the two receivers registered in onCreate and drops the EventBus subscription,
     * then ends the process with System.exit(0), so no later code runs in this process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(scanResultReceiver);
        EventBus.getDefault().unregister(this);
        //强制把当前进程kill掉
        System.exit(0);
    }

    /**
     * Receives the "UpdateUI" broadcast from sendInfor; it only records the state and posts 10001,
     * so the fragment swap happens in the handler on the main thread.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as disconnected.
            boolean IsConnect = intent.getBooleanExtra("isConnected", false);
            if (IsConnect) {
                NeedUpdateUI = true;
            } else {
                NeedUpdateUI = false;
            }
            handler.sendEmptyMessage(10001);

        }
    }

    /**
     * Set while a probe thread runs, so CONNECTED broadcasts that arrive meanwhile start no second
     * probe; a disconnect resets it at once.
     */
    boolean IsChecking;

    /**
     * 检测连接状态
     *
     * @param disConnect
     */
    public void checkConnection(boolean disConnect) {
        // A disconnect needs no network call: the camera state is cleared at once and a
        // disconnected update is sent.
        if (disConnect) {
            //说明没有连接wifi
            DV.cameraInfors = null;
            DV.IsConnectCamera = false;
            Log.d("1231546456", "run:  ---------------------   检查完了  不是链接的对应设备");
            sendInfor(false);
            IsChecking = false;

        } else {
            // Recomputed on each CONNECTED broadcast, since the new network may give a different
            // address.
            CameraParmeras.baseIp = guessDeviceIP();
            Log.d("1231546456", "onReceive:  ---------------------  开始验证网络" + Thread.currentThread().getName());
            final String baseUrl = "http://" + CameraParmeras.baseIp + "/cgi-bin/hi3510/";
            final String finalUrl = baseUrl + "getdeviceattr.cgi";
            Log.d("1231546456", "onReceive:  ---------------------  开始验证网络    :" + IsChecking);
            if (!IsChecking) {
                IsChecking = true;
                // The HTTP probe blocks, so it runs on a new thread and writes the static DV and
                // CameraParmeras fields from there.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        final CameraInfors cameraInfors = HttpProxy.doForGetDeviceInfor(finalUrl);
                        Log.d("1231546456", "run:  ---------------------   检查完:cameraInfors:" + cameraInfors);
                        Log.d("1231546456", "run:  ---------------------   检查完:finalUrl:" + finalUrl);

                        if (cameraInfors != null) {
                            DV.cameraInfors = cameraInfors;
                            Log.d("1231546456", "run:  --------Home----------------    连上相机了");
                            DV.IsConnectCamera = true;
                            CameraParmeras.VersionNo = cameraInfors.getSoftversion();
                            if (cameraInfors.getHardversion().equals("NewAPP")) {
                                CameraParmeras.IsNewAPP = true;
                            } else {
                                CameraParmeras.IsNewAPP = false;
                            }
                            // Unlike connectByRetry, the language XML is loaded for every camera
                            // that answers.
                            FileUtils.getInstance().getLanguageXml(HomeActivity2.this);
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
                        // Cleared after both branches, so a failed probe also lets the next
                        // CONNECTED broadcast probe again.
                        IsChecking = false;
                    }
                }.start();
            }
        }
    }


    /**
     * Reports the camera state to MyReceiver through the "UpdateUI" broadcast, and a disconnect
     * also posts DvDisconnectionEvent on EventBus. It is called from worker threads in
     * connectByRetry and checkConnection as well as from the main thread.
     */
    private void sendInfor(boolean isConnected) {
        Intent intent = new Intent();
        intent.setAction("UpdateUI");
        intent.putExtra("isConnected", isConnected);
        sendBroadcast(intent);
        if (isConnected == false) {
            EventBus.getDefault().post(new DvDisconnectionEvent());
        }
    }


    private MyReceiver receiver;
    private ScanResultReceiver scanResultReceiver;


    /**
     * 从当前wifi获取设备的地址
     */
    private String guessDeviceIP() {
        // Writes the same address to G.dv.ip and G.DEFAULTE_IP before returning it, so callers
        // that ignore the result still update both.
        String ip = SJCamTools.getWifiRemoteIp(this);
        G.dv.ip = ip;
        G.DEFAULTE_IP = ip;
        return ip;
    }


    private void register() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateUI");
        this.registerReceiver(receiver, filter);
    }

    /**
     * When IsOutLink is set under APP_XTU it switches to the user center tab like the bottom_user
     * case, but without resetTitle or CurrentPosition = 3, and clears the flag so this happens
     * once per setting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (IsOutLink && CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU) {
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
            setBottomClick(bottomUser.getTextView(), bottomUser.getImage(), ResultResIDUtils.getInstance().resultID(3, 1));
        }
    }


    /**
     * Starting at 0 makes the first Back press always show the hint, since the current time minus
     * 0 is far above 2000 ms.
     */
    private long lastBackPressedTime = 0;
    public static final int MSG_CONNECT_TIMEOUT = 0x1389;
    public static final int MSG_SCAN_WIFI = 0x1388;
    public static final int MSG_CONNECT_AP = 0x138A;

    /**
     * Two presses within 2000 ms finish the activity. Presses at t=10000 and t=11500 differ by
     * 1500, so the second one finishes; a second press at t=12500 differs by 2500, so it only
     * shows the hint again and restarts the window. Pending handler messages, including the scan
     * loop and any timeout, are removed before finishing.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressedTime < 2000) {
            // 如果两次按下间隔小于2秒，则退出应用
            // 注意，移除所有的消息
            handler.removeCallbacksAndMessages(null);
            finish();
        } else {
            // 第一次按下返回键，显示提示信息
            ToastManager.displayToast(this, R.string.press_again_quit);

            lastBackPressedTime = currentTime;
        }
    }


    /**
     * Code 6 matches the request in synchronizationFile. A grant reruns synchronizationFile with
     * the stored isSynchronization, which is false on this path, so the sync goes ahead; a denial
     * or any other code shows a reminder toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 6) {
            //同步文件
            synchronizationFile(isSynchronization);
        } else {
            Toast.makeText(this, "你还有文件没有同步，请授予文件读写权限", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A MessageEventModel of type 1 closes the activity the same way as a double Back press; other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event) {
        if (event.getMESSAGE_TYPE() == 1) {
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    /**
     * Event 4 refreshes the delete button count from CameraParmeras.deleteMap, so three entries
     * give the delete string followed by "(3)". Event 5 leaves selection mode like the ivSave
     * toggle does, but posts no event 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent messageFileEvent) {
        if (messageFileEvent.getMESSAGE_EVENT() == 4) {
            Log.d("4531231032", "main:  ------------------  收到刷新Button    " + CameraParmeras.deleteMap.size());
            String deletes = getResources().getString(R.string.delete);
            deleteFiles.setText(deletes + "(" + CameraParmeras.deleteMap.size() + ")");
        } else if (messageFileEvent.getMESSAGE_EVENT() == 5) {
            CameraParmeras.IsSelectFiles = false;
            ivSave.setImageResource(R.drawable.menu_icon_detail);
            selectFilesLayout.setVisibility(View.GONE);
            bottomRela.setVisibility(View.VISIBLE);
            String deletes = getResources().getString(R.string.delete);
            deleteFiles.setText(deletes + "(" + CameraParmeras.deleteMap.size() + ")");
        }
    }
}
