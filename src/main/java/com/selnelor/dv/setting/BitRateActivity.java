/*
 * Screen for reading and changing the device bit rate through G.dv. Device calls run on plain
 * worker threads, one started at creation to read the current rate and one per button tap to set a
 * new value. The threads report back through the handler, which alone touches the views: it
 * updates the label to "<n> kbps" or shows a failure toast.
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

public class BitRateActivity extends Activity {

    private TextView textBitRate;
    private EditText editBitRate;
    private Button btnBitRate;

    /**
     * Values of msg.what; for the first two, arg1 carries the rate in kbps.
     */
    private static final int MSG_GOT_BITRATE = 0;
    private static final int MSG_SET_OK = 1;
    private static final int MSG_SET_FAIL = 2;


    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reading and a successful set share the label update: arg1 of 1500 shows "1500
                // kbps".
                case MSG_GOT_BITRATE:
                case MSG_SET_OK:
                    String s = msg.arg1 + " kbps";
                    textBitRate.setText(s);
                    break;
                case MSG_SET_FAIL:
                    ToastManager.displayToast(BitRateActivity.this, R.string.operation_failed);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bit_rate);

        textBitRate = (TextView) findViewById(R.id.textBitRate);
        editBitRate = (EditText) findViewById(R.id.editBitRate);
        btnBitRate = (Button) findViewById(R.id.btnBitRate);

        btnBitRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editBitRate.getText().toString();
                // Empty input only swaps the hint text, and nothing is sent to the device.
                if (text == null || text.isEmpty()) {
                    editBitRate.setHint("\u8bf7\u8f93\u5165\u6570\u5b57");
                    return;
                }
                final int val;
                try {
                    // Non-digit text and values outside int range, such as "abc" or "99999999999",
                    // fail here. A negative value such as "-5" parses and is sent.
                    val = Integer.parseInt(text);
                }
                catch (Exception e) {
                    editBitRate.setHint("\u8f93\u5165\u6570\u5b57\u4e0d\u5408\u6cd5");
                    return;
                }

                new Thread() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage();
                        // Only a return of 0 counts as success. The label then shows the value
                        // that was sent, not one read back from the device.
                        int ret = G.dv.setBitRate(val);
                        if (ret == 0) {
                            msg.what = MSG_SET_OK;
                            msg.arg1 = val;
                            handler.sendMessage(msg);
                        }
                        else {
                            msg.what = MSG_SET_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        });

        new Thread() {
            @Override
            public void run() {
                // A result of 0 or less sends no message, so the label keeps its layout text.
                int v = G.dv.getBitRate();
                if (v > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_GOT_BITRATE;
                    msg.arg1 = v;
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

}
