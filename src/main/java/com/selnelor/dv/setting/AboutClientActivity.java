/*
 * Screen that shows the app's version and build number, with a logo or a fallback name. Its
 * handler turns a success message into a jump to DownloadActivity, carrying serverInfo, and a
 * failure message into a network toast. onCreate binds views, fills the text, then sets the logos.
 */
package com.selnelor.dv.setting;

import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.selnelor.dv.updateapp.DownloadActivity;

public class AboutClientActivity extends AppCompatActivity {

    /**
     * Values of msg.what that the handler below recognises; any other value is ignored.
     */
    private static final int MSG_GET_SERVER_INFO_SUCCESS = 0x1001;
    private static final int MSG_GET_SERVER_INFO_FAILED = 0x1002;

    private TextView textClientVersion;
    private TextView textBuildDate;
    private TextView textCheckUpdate;

    private PackageManager packageManager;
    private PackageInfo packageInfo;
    @Bind(R.id.logo_icon_client)
    ImageView logoIconClient;
    @Bind(R.id.logo_main_client)
    ImageView logoMainClient;
    @Bind(R.id.client_name)
    TextView clientName;

    /**
     * Sent to DownloadActivity under the extra key "ServerInfo".
     */
    private String serverInfo;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * A Handler built without a Looper uses the creating thread's looper, here the main thread, so
     * these cases may touch views and start activities.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_SERVER_INFO_SUCCESS: {
                    Intent intent = new Intent(AboutClientActivity.this, DownloadActivity.class);
                    intent.putExtra("ServerInfo", serverInfo);
                    startActivity(intent);
                    break;
                }
                case MSG_GET_SERVER_INFO_FAILED: {
                    ToastManager.displayToast(AboutClientActivity.this, R.string.get_server_info_fail_check_network);
                    break;
                }
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_client);
        ButterKnife.bind(this);
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Must be set before setTextViews, which reads it.
        packageManager = getPackageManager();
        findViews();
        setTextViews();

        textCheckUpdate.setOnClickListener(clickListener);
        logoIconClient.setImageResource(ResultResIDUtils.getInstance().resultID(5, 0));
        int id = ResultResIDUtils.getInstance().resultID(5, 1);
        // -1001 means no main logo is available, so the name is shown as text instead
        if (id != -1001) {
            logoMainClient.setImageResource(id);
        }else {
            logoMainClient.setVisibility(View.GONE);
            clientName.setVisibility(View.VISIBLE);
            // Unlike the camera screen, this fallback name does not depend on the app type.
            clientName.setText("Supremo Conquest");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void findViews() {
        textClientVersion = (TextView) findViewById(R.id.textClientVersion);
        textBuildDate = (TextView) findViewById(R.id.textBuildDate);
        textCheckUpdate = (TextView) findViewById(R.id.textCheckUpdate);
    }

    /**
     * The version is versionName cut at the first '-', so "1.4.0-rc" shows "1.4.0". The build text
     * comes from CameraParmeras.VersionNo. Both are set only when a '-' appears after the first
     * character; otherwise both views keep their layout text.
     */
    private void setTextViews() {
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String fullVersion = packageInfo.versionName;
            int index = fullVersion.indexOf('-');
            if (index > 0) {
                String version = fullVersion.substring(0, index);
                textClientVersion.setText(version);
                textBuildDate.setText(CameraParmeras.VersionNo);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
