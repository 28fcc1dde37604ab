/*
 * Shows the home screen's camera card: a picture, name and connection-state row chosen by app
 * variant and by `DV` connection state, plus an enter button that retries the link, starts the
 * live view or opens Wi-Fi settings. onActivityCreated fills the views through initView, then
 * registers for EventBus and for an "UpdateUI" broadcast, and onDestroyView releases both. A
 * broadcast reaches MyReceiver, which sends a CONNECT_SUCCESS message so the handler repaints the
 * state row on its looper. EventBus type 2 runs connect(), and type 3 schedules checkUpdate a
 * second later, which sets a static flag that onResume reads to show the update tip. connect()
 * reads Wi-Fi state on the calling thread, then a worker thread queries the device and launches
 * MainActivity.
 */
package com.selnelor.dv.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.SharedPreferencesUtils;
import com.selnelor.dv.ui.data.UpdateVersionUtils;
import com.selnelor.dv.ui.model.MessageEventModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentConnectedCamera extends Fragment {
    @Bind(R.id.camera_image)
    ImageView cameraImage;
    @Bind(R.id.camera_name)
    TextView cameraName;
    @Bind(R.id.camera_img_state)
    ImageView cameraImgState;
    @Bind(R.id.connect_state)
    TextView ConnectState;
    @Bind(R.id.enter_camera_btn)
    Button enterCameraBtn;
    @Bind(R.id.camera_connected_state)
    TextView cameraConnectedState;
    @Bind(R.id.connected_update_version_tips)
    TextView UpdateTips;
    /**
     * Created in register() and unregistered in onDestroyView, so each view cycle pairs one
     * registration with one release.
     */
    private MyReceiver receiver;

    /**
     * An empty argument bundle is attached, so getArguments() returns a bundle rather than null.
     */
    public static FragmentConnectedCamera newInstance() {
        FragmentConnectedCamera fragment = new FragmentConnectedCamera();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_connected_camera, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // EventBus and the broadcast receiver are both registered here, with each new view. Both
        // are released in onDestroyView.
        EventBus.getDefault().register(this);
        register();
    }

    /**
     * For the XTU app type the card is filled only while DV.IsConnectCamera is true; when it is
     * false nothing here runs and the enter button gets no click listener. Other app types always
     * get a listener and a state row.
     */
    private void initView() {
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_XTU){
            if (DV.IsConnectCamera){
                if (DV.cameraInfors.getName().contains("XTU")){
                    // Worked example: a name "XTU4K-01" splits to "XTU4K" (length 5), and
                    // substring(3, 5) yields "4K", so the label reads welcome text + "4K" + " " +
                    // action text.
                    String splitStr = DV.cameraInfors.getName().split("-")[0];
                    String name = DV.cameraInfors.getName().substring(3, splitStr.length());
                    String text1 = getResources().getString(R.string.camera_welcome);
                    String text2 = getResources().getString(R.string.camera_action);
                    cameraName.setText(text1+name+" "+text2);
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                } else if (DV.cameraInfors.getName().contains("View1")){
                    cameraName.setText(getResources().getString(R.string.camera_s1));
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                } else if (DV.cameraInfors.getName().contains("X1")){
                    cameraName.setText(getResources().getString(R.string.camera_xu1));
                    cameraImage.setImageResource(R.drawable.picture_camera_select);
                    cameraConnectedState.setVisibility(View.INVISIBLE);
                } else {
                    cameraImage.setImageResource(R.drawable.picture_camera_nor);
                    cameraName.setText(getResources().getString(R.string.camera_xtu));
                    cameraConnectedState.setVisibility(View.VISIBLE);
                    cameraConnectedState.setText(getResources().getString(R.string.no_connected_camera_xtu));
                }
                // The XTU layout hides the icon and text state row, so the name and picture alone
                // show the state.
                cameraImgState.setVisibility(View.GONE);
                ConnectState.setVisibility(View.GONE);
                enterCameraBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A link that DV reports as lost is retried through HomeActivity; if the
                        // host is another activity the click does nothing.
                        if (DV.isLostConnectByBug(getContext())){
                            if (getActivity() instanceof HomeActivity)
                                ((HomeActivity)getActivity()).connectByRetry();
                        } else {
                            ConnectCamera();
                        }
                    }
                });
            }
        } else {
            // App types not listed here keep the picture set by the layout.
            if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_YUTU){
                cameraImage.setImageResource(R.drawable.yutupro_main_camera);
            } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_LAMAX){
                cameraImage.setImageResource(R.drawable.lamax_main_camera);
            } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_X9){
                cameraImage.setImageResource(R.drawable.yutupro_main_camera);
            } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO){
                cameraImage.setImageResource(R.drawable.supermo_main_camera);
            } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX){
                cameraImage.setImageResource(R.drawable.yutupro_main_camera);
            }
            enterCameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DV.isLostConnectByBug(getContext())){
                        if (getActivity() instanceof HomeActivity)
                            ((HomeActivity)getActivity()).connectByRetry();
                    } else {
                        // Not connected: the system Wi-Fi settings screen is opened so the user
                        // can join the camera's network.
                        if (DV.IsConnectCamera){
                            ConnectCamera();
                        } else {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }
                }
            });
            cameraName.setVisibility(View.GONE);
            enterCameraBtn.setBackgroundResource(R.drawable.button_normal);
            enterCameraBtn.setTextColor(getResources().getColor(R.color.gray_text));
            // Same three-way update as the handler's CONNECT_SUCCESS case; change both together.
            if (DV.IsConnectCamera) {
                cameraImgState.setImageResource(R.drawable.icon_tick);
                ConnectState.setText(R.string.connected_camera_1);
                enterCameraBtn.setText(R.string.enter_camera);
            } else {
                cameraImgState.setImageResource(R.drawable.icon_tan);
                ConnectState.setText(R.string.no_connected);
                enterCameraBtn.setText(R.string.connect_camera);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Relies on register() having run in onActivityCreated for this view.
        getActivity().unregisterReceiver(receiver);
        ButterKnife.unbind(this);
    }

    /**
     * Entry point for the enter button; posts ON_CLICK_ENTER_CAMERA to the handler before
     * connect() starts its worker thread.
     */
    public void ConnectCamera() {
        handler.sendEmptyMessage(ON_CLICK_ENTER_CAMERA);
        connect();
    }

    private void connect() {
        HomeActivity.scanFile();
        // The Wi-Fi state and the activity are read once on the calling thread. The worker thread
        // tests this snapshot, not fresh state, and still has the activity if the fragment has
        // left it meanwhile.
        final Activity activity = getActivity();
        WifiManager wifiManager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        // The detailed state is derived from the supplicant state, so it can read CONNECTED or
        // OBTAINING_IPADDR before an IP address exists; the worker also checks the IP.
        NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(wifiinfo.getSupplicantState());
        new Thread(){
            @Override
            public void run() {
                super.run();
                // A device attribute result of -1 is treated as no camera found; the toast is
                // posted to the UI thread because this runs on the worker, and the thread ends
                // without opening the live view.
                if(G.dv.getDeviceAttr(G.dv.deviceAttr)==-1){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastManager.displayToast(activity, R.string.do_not_find_devices);
                        }
                    });
                    return;
                } else if (DV.cameraInfors != null  && DV.cameraInfors.getName() != null && (detailState == NetworkInfo.DetailedState.CONNECTED || detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR) && wifiinfo.getIpAddress()!=0) {
                    // The camera name is stored in the shared preferences object before
                    // MainActivity is started.
                    G.dv.prefer.dvName = DV.cameraInfors.getName();
                    Log.d("4534132131", "run:  ---------------------------   "+CameraParmeras.IsNewAPP);
                    Intent jumpIntent = new Intent(activity, MainActivity.class);
                    activity.startActivity(jumpIntent);
                }
            }
        }.start();
    }

    /**
     * What codes for the handler; they are separate from the EventBus message types 2 and 3 below.
     */
    private static final int ON_CLICK_ENTER_CAMERA = 0;
    private static final int CONNECT_SUCCESS = 1;

    // MessageEventModel types handled by this fragment
    private static final int EVENTBUS_CONNECT_SUCCESS = 2;
    private static final int EVENTBUS_NOTIFY_FOR_FIRMWARE_UPDATE = 3;

    /**
     * A Handler built without a looper uses the looper of the thread that constructs the fragment;
     * it touches views, so that must be the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ON_CLICK_ENTER_CAMERA:

                    break;
                case CONNECT_SUCCESS:
                    // The state row is repainted from DV.IsConnectCamera as it is when the message
                    // is handled, not from anything in the broadcast.
                    if (DV.IsConnectCamera) {
                        cameraImgState.setImageResource(R.drawable.icon_tick);
                        ConnectState.setText(R.string.connected_camera_1);
                        enterCameraBtn.setText(R.string.enter_camera);
                    } else {
                        cameraImgState.setImageResource(R.drawable.icon_tan);
                        ConnectState.setText(R.string.no_connected);
                        enterCameraBtn.setText(R.string.connect_camera);
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the main thread, so connect() reads Wi-Fi state there and postDelayed is called from
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel event){
        int messageType = event.getMESSAGE_TYPE();
        switch (messageType){
            case EVENTBUS_CONNECT_SUCCESS:
                connect();
                break;
            case EVENTBUS_NOTIFY_FOR_FIRMWARE_UPDATE:
                // The one-second delay runs through the view's message queue; checkUpdate only
                // sets a flag, which is read at the next onResume.
                ConnectState.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdate();
                    }
                },1000);
                break;
        }
    }

    private void checkUpdate(){
        // The flag becomes true only when the camera is connected, the user has not chosen to
        // suppress the prompt, an update is known to exist and the version check asks for it; any
        // failed condition clears it.
        if (DV.IsConnectCamera && !SharedPreferencesUtils.getInstance(getContext()).getDataNeitherShow() && CameraParmeras.HasUpdateVersion && UpdateVersionUtils.getInstance(getContext()).IsNeedUpdateNewVersion()){
            Log.d("45643213213", "setUserVisibleHint:  ------------------   检测到需要升级");
            CameraParmeras.CurrentCameraNeedUpdate = true;
        } else {
            CameraParmeras.CurrentCameraNeedUpdate = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume only ever makes the tip visible; nothing here hides it again when the flag is
        // false.
        if (CameraParmeras.CurrentCameraNeedUpdate){
            Log.d("5656321111", "onResume:  --------------  需要更新");
            UpdateTips.setVisibility(View.VISIBLE);
        } else {
            Log.d("5656321111", "onResume:  --------------  不需要更新");
        }
    }

    private void register(){
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // The action string must match the sender; FragmentDisConnectCamera.sendInfor broadcasts
        // this action with an "isConnected" extra, which onReceive does not read.
        filter.addAction("UpdateUI");
        getActivity().registerReceiver(receiver,filter);
    }

    public class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // XTU builds ignore the broadcast because their layout hides the state row the handler
            // would repaint.
            if (CameraParmeras.CURRENT_APP_TYPE != CameraParmeras.APP_XTU){
                handler.sendEmptyMessage(CONNECT_SUCCESS);
            }
        }
    }

}
