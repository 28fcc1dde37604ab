/*
 * Shows a dialog-styled screen for changing the camera's Wi-Fi name and password. The SSID field
 * is filled from the phone's current connection. Apply runs G.dv.setWifiSsidPassword on a worker
 * thread; when that returns, the main-thread handler drops the last connected device's saved
 * network through HiWifiManager and returns to HomeActivity. The ssid and pwd fields are written
 * on the main thread before the thread starts and read by the runnable.
 */
package com.selnelor.dv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;

public class ModifyWifiActivity extends Activity {
    private static final String TAG = "ModifyWifiActivity";
    private TextView txtWifiStart;
    private EditText etSSID;
    private EditText etPassword;
    private Button   btnApply;
    private Button   btnCancel;

    private static final int MSG_MODIFY_RESULT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set; here this also comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_wifi);

        txtWifiStart = (TextView)findViewById(R.id.txtWifiStart);
        etSSID = (EditText)findViewById(R.id.etSSID);
        etPassword = (EditText)findViewById(R.id.etPassword);
        btnApply = (Button)findViewById(R.id.btnDialogApply);
        btnCancel = (Button)findViewById(R.id.btnDialogCancel);

		Log.d("78524210", "onCreate:  -------------------    启动此页面");
        WifiManager wifiManager = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiManager wraps a UTF-8 SSID in double quotes, so they are removed; for example
        // "\"Cam01\"" becomes Cam01.
        etSSID.setText(wifiInfo.getSSID().replace("\"", ""));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the SSID is trimmed; spaces in the password count toward its length.
                ssid = etSSID.getText().toString().trim();
                pwd = etPassword.getText().toString();
                // Checked again besides the disabled button; for example, a 7-character password
                // returns here without starting a thread.
                if (pwd.length() < 8) return;
                // Clicks made while the update thread is still running do nothing; a later click
                // runs the update on a new thread.
                if (threadModifyWifi == null || !threadModifyWifi.isAlive()) {
                    threadModifyWifi = new Thread(modifyWifi);
                    threadModifyWifi.start();
                }
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Apply is disabled below 8 characters and enabled from 8; for example, 7 disables
                // it and 8 enables it. The state only changes when the text changes.
                if (s.length() >= 0 && s.length() < 8) {
                    btnApply.setEnabled(false);
                } else {
                    btnApply.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private String ssid;
    private String pwd;
    private Thread threadModifyWifi;
    private final Runnable modifyWifi = new Runnable() {
        public void run() {
            G.dv.setWifiSsidPassword(ssid, pwd);
            // The handler receives no result code, so it takes the same path whatever the call
            // did.
            handler.sendEmptyMessage(MSG_MODIFY_RESULT);
        }
    };

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_MODIFY_RESULT:
                    // Runs on the main thread after the worker's call has returned; the string
                    // from getLastConnectDeviceInfo is the key for both removals.
                    HiWifiManager hiWifiManager = new HiWifiManager(ModifyWifiActivity.this);
					String strSSID = hiWifiManager.getLastConnectDeviceInfo();
					hiWifiManager.clearConfigure(strSSID);
					hiWifiManager.removeDeviceInfo(strSSID);
					Log.d(TAG, "strSSID:" + strSSID);
                    Intent intent = new Intent(ModifyWifiActivity.this, HomeActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing HomeActivity
                    // in the task, and finish() then removes this screen as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
