package com.selnelor.dv.biz;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * The application. Besides the application context it carries the lists that one screen hands to
 * the next (paths to delete or download, their byte sizes, the ids deleted on the camera).
 */
public class ActionCamApp extends Application {
    private static Context sContext;

    /** Set false by every camera screen when it is created. */
    public static boolean IsSkip;

    /** Byte sizes of the files about to be downloaded, in the order of the path list. */
    public static ArrayList<Long> lengths = new ArrayList<Long>();

    private ArrayList<String> mPathList;
    private ArrayList<Integer> mIntArray;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        G.initLocalPaths(this);
        G.dv.prefer.soundPrompt = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sound_prompt", true);
    }

    public static Context getContext() {
        return sContext;
    }

    public void setPathList(ArrayList<String> list) {
        mPathList = list;
    }

    public ArrayList<String> getPathList() {
        return mPathList;
    }

    public void setIntArray(ArrayList<Integer> list) {
        mIntArray = list;
    }

    public ArrayList<Integer> getIntArray() {
        return mIntArray;
    }
}
