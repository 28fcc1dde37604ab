/*
 * Screen that shows the connected camera's chip, sensor, OS, hardware features, firmware version,
 * build date and the app version. Tapping the upgrade text opens the firmware upgrade screen, but
 * only when matching firmware exists. onCreate binds views and picks the logo or a fallback name.
 * onStart reloads FirmwareInfo from G.dv.deviceAttr, so the text is refreshed each time the screen
 * becomes visible again.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.updateapp.FirmwareInfo;
import com.selnelor.dv.updateapp.UpgradeFirmwareActivity;
import com.selnelor.dv.updateapp.UpgradeManager;

public class AboutCameraActivity extends Activity {

    /**
     * Replaced in every onStart and may be null, in which case the text views keep their previous
     * values.
     */
    private FirmwareInfo firmwareInfo;

    private TextView textDeviceChip;
    private TextView textDeviceSensor;
    private TextView textDeviceOS;
    private TextView textFirmwareVersion;
    private TextView textBuildDate;
    private TextView textHardwareFeature;
    private TextView textUpgradeFirmware;
    private TextView textAppVersion;

    @Bind(R.id.logo_icon_camera)
    ImageView logoIconCamera;
    @Bind(R.id.logo_main_camera)
    ImageView logoMainCamera;
    @Bind(R.id.about_camera_name)
    TextView aboutCameraName;

    /**
     * Asks UpgradeManager for firmware matching G.dv.deviceAttr. A null or empty array shows a
     * toast and stays on this screen. Otherwise the upgrade screen opens; the matched names are
     * not passed in the intent.
     */
    private final View.OnClickListener upgradeListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String[] upgradeApps = UpgradeManager.getMatchedFirmware(AboutCameraActivity.this, G.dv.deviceAttr);
            if (upgradeApps == null || upgradeApps.length == 0) {
                ToastManager.displayToast(AboutCameraActivity.this, R.string.no_matched_firmware_found);
            } else {
                Intent intent = new Intent(AboutCameraActivity.this, UpgradeFirmwareActivity.class);
                startActivity(intent);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_camera);
        // Must follow setContentView so that the @Bind fields can be found in the inflated layout.
        ButterKnife.bind(this);
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Must run before the click listener is attached to textUpgradeFirmware, which would
        // otherwise still be null.
        findViews();

        textUpgradeFirmware.setOnClickListener(upgradeListener);
        logoIconCamera.setImageResource(ResultResIDUtils.getInstance().resultID(5, 0));
        int id = ResultResIDUtils.getInstance().resultID(5, 1);
        // -1001 means no main logo is available, so the name is shown as text instead
        if (id != -1001) {
            logoMainCamera.setImageResource(id);
        }else {
            logoMainCamera.setVisibility(View.GONE);
            aboutCameraName.setVisibility(View.VISIBLE);
            // The fallback name depends on CURRENT_APP_TYPE. Any other app type leaves the name
            // visible but blank.
            if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_SUPERMO) {
                aboutCameraName.setText("Supremo Conquest");
            } else if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
                aboutCameraName.setText("CaddxFPV");
            } else {
                aboutCameraName.setText("");
            }
        }

    }

    @Override
    protected void onStart() {
        firmwareInfo = FirmwareInfo.getInstanceFromDeviceAttr(G.dv.deviceAttr);
        setTextViews(firmwareInfo);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void findViews() {
        textDeviceChip = (TextView) findViewById(R.id.textDeviceChip);
        textDeviceSensor = (TextView) findViewById(R.id.textDeviceSensor);
        textDeviceOS= (TextView) findViewById(R.id.textDeviceOS);
        textFirmwareVersion = (TextView) findViewById(R.id.textFirmwareVersion);
        textBuildDate = (TextView) findViewById(R.id.textBuildDate);
        textUpgradeFirmware = (TextView) findViewById(R.id.textUpgradeFirmware);
        textHardwareFeature = (TextView) findViewById(R.id.textHardwareFeature);
        textAppVersion= (TextView) findViewById(R.id.textAppVer);

    }

    /**
     * The app version is versionName cut at the first '-', so "2.3.1-beta" shows "2.3.1". With no
     * '-', indexOf gives -1, and with a leading '-' it gives 0; neither passes the check, so the
     * version view is left unset.
     */
    private void setTextViews(FirmwareInfo firmwareInfo) {
        if (firmwareInfo == null)
            return;

        textDeviceChip.setText(firmwareInfo.chip);
        textDeviceSensor.setText(firmwareInfo.sensor);
        textDeviceOS.setText(firmwareInfo.OS);
        textHardwareFeature.setText(firmwareInfo.hardwareFeature);
        textFirmwareVersion.setText(firmwareInfo.firmwareVersion);
        textBuildDate.setText(firmwareInfo.buildDate);

        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            String fullVersion = packageInfo.versionName;
            int index = fullVersion.indexOf('-');
            if (index > 0) {
                String version = fullVersion.substring(0, index);
                textAppVersion.setText(version);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }



}
