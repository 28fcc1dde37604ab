package com.selnelor.dv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.UpdateVersionUtils;
import com.selnelor.dv.updateapp.UpgradeManager;

import java.io.File;

/**
 * Tells the user that a newer camera firmware is ready. "Update now" selects the shipped image
 * (CameraParmeras.UpdateFirmSource / UpdateFirmVersionName) and opens UpdateSendFirmActivity,
 * which sends it.
 */
public class UpdateVersionReadyActivity extends AppCompatActivity {

    private String firmware;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version_ready);
        firmware = UpdateVersionUtils.getInstance(this).getNewFirmware();
        if (firmware == null) {
            finish();
            return;
        }
        TextView text = (TextView) findViewById(R.id.upd_ready_text);
        text.setText(getString(R.string.upd_ready_message) + "\n"
                + getString(R.string.upd_camera_version) + CameraParmeras.VersionNo + "\n"
                + getString(R.string.upd_new_version) + UpgradeManager.getFirmwareVersion(firmware));
        findViewById(R.id.upd_ready_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraParmeras.UpdateFirmSource = firmware;
                CameraParmeras.UpdateFirmVersionName = new File(firmware).getName();
                startActivity(new Intent(UpdateVersionReadyActivity.this, UpdateSendFirmActivity.class));
                finish();
            }
        });
        findViewById(R.id.upd_ready_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
