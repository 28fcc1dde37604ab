package com.selnelor.dv.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gku.xtugo.R;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.ui.ModifyWifiActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen of an old-protocol camera (MainActivity's settings button). Each row opens one
 * of the setting screens; a lost camera closes the open ones together with this screen.
 */
public class PreferActivity extends Activity {

    private static final int[] ROW_NAMES = {R.string.prefer_bit_rate, R.string.prefer_wifi_channel,
            R.string.prefer_wifi_ssid_password, R.string.prefer_phone, R.string.prefer_information,
            R.string.prefer_about_app};
    private static final Class<?>[] ROW_SCREENS = {BitRateActivity.class, WifiChannelActivity.class,
            ModifyWifiActivity.class, PhonePreferActivity.class, AboutCameraActivity.class,
            AboutClientActivity.class};

    private ListView listView;
    /** The setting screens opened from here that are still alive. */
    private final List<Activity> openScreens = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks screenTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (Arrays.asList(ROW_SCREENS).contains(activity.getClass())) {
                openScreens.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            openScreens.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.prefer_title);
        String[] names = new String[ROW_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(ROW_NAMES[i]);
        }
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivityForResult(new Intent(PreferActivity.this, ROW_SCREENS[position]), position);
            }
        });
        setContentView(listView);
        getApplication().registerActivityLifecycleCallbacks(screenTracker);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplication().unregisterActivityLifecycleCallbacks(screenTracker);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent o) {
        for (Activity screen : new ArrayList<>(openScreens)) {
            screen.finish();
        }
        finish();
    }
}
