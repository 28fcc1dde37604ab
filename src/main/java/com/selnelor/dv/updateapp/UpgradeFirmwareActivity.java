/*
 * Picks the first (newest) firmware asset matching the connected camera's attributes and hands it
 * to FwUpload, which reports the end through onFwUploadFinish. That callback posts
 * MSG_UPLOAD_FINISH with the exception, or null on success, to a main-looper Handler. The Handler
 * sets the bar to full or empty, shows the result text and only then reveals the done button that
 * closes the screen.
 */
package com.selnelor.dv.updateapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.fw.FwUpload;

import java.io.File;

/**
 * Uploads the newest shipped firmware image matching the camera (UpgradeManager) with FwUpload,
 * showing the progress and then the result.
 */
public class UpgradeFirmwareActivity extends AppCompatActivity {

    private static final int MSG_UPLOAD_FINISH = 0;

    private ProgressBar progressBar;
    private TextView textState;
    private Button buttonDone;

    /**
     * A main-looper Handler, so the result is shown on the UI thread whatever thread calls
     * onFwUploadFinish.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPLOAD_FINISH) {
                // Switching to determinate lets the final full or empty value show.
                progressBar.setIndeterminate(false);
                Exception error = (Exception) msg.obj;
                if (error == null) {
                    progressBar.setProgress(progressBar.getMax());
                    textState.setText(R.string.upd_upload_success);
                } else {
                    progressBar.setProgress(0);
                    textState.setText(getString(R.string.upd_upload_failed) + ": " + error.getMessage());
                }
                buttonDone.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_firmware);
        TextView textName = (TextView) findViewById(R.id.upd_upgrade_name);
        progressBar = (ProgressBar) findViewById(R.id.upd_upgrade_progress);
        textState = (TextView) findViewById(R.id.upd_upgrade_state);
        buttonDone = (Button) findViewById(R.id.upd_upgrade_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When no device attributes have been read the model is empty, so the list is empty and
        // the screen closes with a toast.
        String[] firmwares = UpgradeManager.getMatchedFirmware(this, G.dv.deviceAttr);
        if (firmwares.length == 0) {
            ToastManager.displayToast(this, R.string.no_matched_firmware_found);
            finish();
            // finish does not end onCreate; the return keeps firmwares[0] from being read on an
            // empty array.
            return;
        }
        // firmwares[0] is an asset path such as firmware/X1_30.9.0.zip; only its file name is
        // shown.
        textName.setText(getString(R.string.upd_firmware_image) + new File(firmwares[0]).getName());
        textState.setText(R.string.upd_uploading);
        new FwUpload(this, firmwares[0], new FwUpload.Event() {
            @Override
            public void onFwUploadFinish(Exception e) {
                handler.obtainMessage(MSG_UPLOAD_FINISH, e).sendToTarget();
            }
        }).upload();
    }
}
