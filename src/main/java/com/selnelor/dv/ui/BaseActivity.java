/*
 * Watches Wi-Fi state for its subclasses. onCreate builds a WifiDisconnectReceiver and closes the
 * screen at once when the receiver's wifi manager reports Wi-Fi off. Otherwise it registers the
 * receiver for network state changes and a custom alive action, and onDestroy releases and
 * unregisters it. Subclasses can reach the receiver through the public field.
 */
package com.selnelor.dv.ui;

import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

/**
 * 基类Activity
 */
public class BaseActivity extends AppCompatActivity {
	public WifiDisconnectReceiver disconnectReceiver;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionCamApp.IsSkip = false;
        disconnectReceiver = new WifiDisconnectReceiver(this);
		// The field is cleared before finishing, so onDestroy skips a receiver that was never
		// registered.
		if(!disconnectReceiver.mHiWifiManager.isWifiEnabled() ){
			disconnectReceiver = null;
			finish();
			return;
		}
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction("com.gku.xtugo.DV_ISALIVE_ACTION");
        registerReceiver(disconnectReceiver,filter);
        // Only DISCONNECTED is logged; every other state is ignored.
        disconnectReceiver.setOnWifilistener(new WifiDisconnectReceiver.setNetworkListener() {

            @Override
            public void onWifiStateChanged(NetworkInfo.DetailedState state) {
                switch (state){
                    case DISCONNECTED:
						Log.d("tagying", "onWifiStateChanged:  ----------------------   网络断开了");
                        break;
                    default:
                        break;
                }
            }
        });


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate returned early; release runs before unregistering.
		if(disconnectReceiver != null){
			disconnectReceiver.release();
			unregisterReceiver(disconnectReceiver);
			disconnectReceiver = null;
		}
	}

}
