package com.selnelor.dv.ui.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the "Auto Sync Time" switch of the device settings between runs.
 */
public class SPUtils {
    private static final String FILE_NAME = "dv_setting";
    private static final String KEY_AUTO_SYNC_TIME = "auto_sync_time";
    private static SPUtils instance;

    public static SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    private SPUtils() {
    }

    public void putData(boolean value, Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_AUTO_SYNC_TIME, value).commit();
    }

    public boolean getData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_AUTO_SYNC_TIME, false);
    }
}
