/*
 * Lets the user view and change a Wi-Fi channel value through G.dv. On start, a background thread
 * reads the current channel and, if it is positive, hands it to the main-thread handler, which
 * shows it. The button parses the typed text and sends it from another thread. The handler then
 * shows the new channel on success or a failure toast otherwise. Calls to G.dv stay off the main
 * thread, and all view changes go through the handler.
 */
package com.selnelor.dv.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;

public class WifiChannelActivity extends Activity {
    private TextView textWifiChannel;
    private EditText editWifiChannel;
    private Button btnSetWifiChannel;

    /**
     * Message codes read by the handler; MSG_GOT_WIFI_CHANNEL and MSG_SET_OK share one branch,
     * since both only show arg1.
     */
    private static final int MSG_GOT_WIFI_CHANNEL = 0;
    private static final int MSG_SET_OK           = 1;
    private static final int MSG_SET_FAIL         = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_channel);

        textWifiChannel = (TextView)this.findViewById(R.id.textWifiChannel);
        editWifiChannel = (EditText)this.findViewById(R.id.editWifiChannel);
        btnSetWifiChannel = (Button)this.findViewById(R.id.btnSetWifiChannel);

        btnSetWifiChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strChannel = editWifiChannel.getText().toString();
                // On empty input only the hint changes; the field is empty, so the hint is
                // visible, and nothing is sent.
                if (strChannel == null || strChannel.isEmpty()) {
                    editWifiChannel.setHint("请输入数字");
                    return;
                }
                final int channel;
                try {
                    // parseInt accepts zero and negative numbers, so "0" or "-3" pass here and are
                    // sent unchanged. Text such as "12a", or a value outside int range, throws and
                    // only changes the hint.
                    channel = Integer.parseInt(strChannel);
                } catch (Exception e) {
                    editWifiChannel.setHint("输入数字不合法");
                    return;
                }

                Thread thread = new Thread() {
                    public void run() {
                        Message msg = handler.obtainMessage();
                        // A return of 0 counts as success. arg1 carries the channel, so the label
                        // shows the value just set; for example, typing 6 shows "6".
                        if (G.dv.setWifiChannel(channel) == 0) {
                            msg.what = MSG_SET_OK;
                            msg.arg1 = channel;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = MSG_SET_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                };
                thread.start();
            }
        });

        Thread thread = new Thread() {
            public void run() {
                int channel = G.dv.getWifiChannel();
                // A zero or negative result is not posted, so the label keeps its layout text.
                if (channel > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_GOT_WIFI_CHANNEL;
                    msg.arg1 = channel;
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs there and may
     * touch views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOT_WIFI_CHANNEL:
                case MSG_SET_OK: {
                    String strChannel = "" + msg.arg1;
                    textWifiChannel.setText(strChannel);
                } break;
                case MSG_SET_FAIL: {
                    ToastManager.displayToast(WifiChannelActivity.this, R.string.operation_failed);
                } break;
            }
            super.handleMessage(msg);
        }
    };
}
