package com.selnelor.dv.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.HiWifiManager;

/**
 * Watchdog of the camera screens, registered for NETWORK_STATE_CHANGED_ACTION and
 * KeepAliveService's "com.gku.xtugo.DV_ISALIVE_ACTION". It reports each Wi-Fi state to its
 * listener; when the Wi-Fi drops or the keep-alive says the camera stopped answering, the camera
 * is taken as lost (DV.onCameraLost: state cleared, DvDisconnectionEvent posted, so the camera
 * screens close).
 */
public class WifiDisconnectReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiDisconnectReceiver";
    public static final String ACTION_DV_ISALIVE = "com.gku.xtugo.DV_ISALIVE_ACTION";
    /** Boolean extra of ACTION_DV_ISALIVE: false when the camera stopped answering. */
    public static final String EXTRA_IS_ALIVE = "isAlive";

    public HiWifiManager mHiWifiManager;
    private Context mContext;
    private setNetworkListener mListener;

    public interface setNetworkListener {
        void onWifiStateChanged(NetworkInfo.DetailedState state);
    }

    public WifiDisconnectReceiver(Context context) {
        mContext = context;
        mHiWifiManager = new HiWifiManager(context);
    }

    public void setOnWifilistener(setNetworkListener listener) {
        mListener = listener;
    }

    public void release() {
        mListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null)
                return;
            NetworkInfo.DetailedState state = info.getDetailedState();
            Log.d(TAG, "wifi state " + state);
            if (mListener != null)
                mListener.onWifiStateChanged(state);
            if (state == NetworkInfo.DetailedState.DISCONNECTED && !isInitialStickyBroadcast())
                DV.onCameraLost(context);
        } else if (ACTION_DV_ISALIVE.equals(action)) {
            if (!intent.getBooleanExtra(EXTRA_IS_ALIVE, true)) {
                Log.d(TAG, "keep-alive: camera not answering");
                DV.onCameraLost(context);
            }
        }
    }
}
