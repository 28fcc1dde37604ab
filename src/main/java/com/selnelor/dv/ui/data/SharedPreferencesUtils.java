/*
 * Stores and reads one boolean in a private preferences file through a lazily created singleton.
 * getInstance puts the caller's application context on the instance on every call, so the save and
 * get methods work only on an instance obtained that way. The flag reads false until it is first
 * saved.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the "don't show the update prompt again" flag.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "dv_update";
    private static final String KEY_NEITHER_SHOW = "neither_show";
    private static SharedPreferencesUtils instance;
    private Context mContext;

    public static SharedPreferencesUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtils();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    private SharedPreferencesUtils() {
    }

    private SharedPreferences getSp() {
        return mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveDataNeitherShow(boolean value) {
        // commit writes the value before returning, on the calling thread.
        getSp().edit().putBoolean(KEY_NEITHER_SHOW, value).commit();
    }

    public boolean getDataNeitherShow() {
        return getSp().getBoolean(KEY_NEITHER_SHOW, false);
    }
}
