/*
 * Uploads firmware from CameraParmeras.UpdateFirmSource through FwUpload and shows progress until
 * the transfer ends. onCreate shows the sending state and starts the upload. The finish callback
 * posts message 0, carrying the error if there is one, to a main-looper handler, which shows the
 * sent or failed text and reveals the finish button. That button opens HomeActivity.
 */
package com.selnelor.dv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.xtugo.R;
import com.selnelor.dv.fw.FwUpload;
import com.selnelor.dv.ui.config.CameraParmeras;

public class UpdateSendFirmActivity extends AppCompatActivity {

    @Bind(R.id.ic_back)
    ImageView icBack;
    @Bind(R.id.layout_title)
    RelativeLayout layoutTitle;
    @Bind(R.id.iv_save)
    ImageView ivSave;
    @Bind(R.id.center_logo)
    ImageView centerLogo;
    @Bind(R.id.center_point)
    View centerPoint;
    @Bind(R.id.sending_image)
    ImageView sendingImage;
    @Bind(R.id.sending_text)
    TextView sendingText;
    @Bind(R.id.update_finish)
    Button updateFinish;
    /**
     * Bound to the main looper, so the upload callback may arrive on any thread and the view
     * updates still run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                sendingImage.setImageResource(R.drawable.icon_update_sent);
                // A null error means success and shows firm_sent, while any exception shows
                // upd_upload_failed; both cases use the same sent icon.
                sendingText.setText(msg.obj == null ? R.string.firm_sent : R.string.upd_upload_failed);
                updateFinish.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_firm_send);
        ButterKnife.bind(this);
        sendingImage.setImageResource(R.drawable.icon_update_sending);
        sendingText.setText(R.string.firm_sending);
        FwUpload fwUpload = new FwUpload(this, CameraParmeras.UpdateFirmSource, new FwUpload.Event() {
            @Override
            public void onFwUploadFinish(Exception error) {
                handler.obtainMessage(0, error).sendToTarget();
            }
        });
        fwUpload.upload();
    }

    public int getResId(String resName) {
        // Looks up a raw resource by name in this package; getIdentifier gives 0 when no name
        // matches.
        return getResources().getIdentifier(resName, "raw", getPackageName());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is reported as not handled and the superclass method is never called, so
        // Activity's own key handling is skipped while this screen is shown.
        return false;
    }

    @OnClick(R.id.update_finish)
    public void onViewClicked() {
        // HomeActivity is started without finishing this activity or setting any intent flags.
        startActivity(new Intent(UpdateSendFirmActivity.this, HomeActivity.class));
    }
}
