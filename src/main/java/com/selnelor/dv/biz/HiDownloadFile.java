package com.selnelor.dv.biz;

import android.app.Activity;
import android.content.Intent;

import com.selnelor.dv.dlg.DlgConfirmActivity;
import com.selnelor.dv.dlg.DlgForDeleteProcessActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Download of camera files from the browser: first the question with the total size, and when a
 * file of the same name is already in the download folder, replace or keep both (result dlgType 5
 * with int "Option": 1 replace, 2 keep both); then the progress dialog that downloads.
 * The paths are kept between the two steps.
 */
public class HiDownloadFile {

    private ArrayList<String> mPaths = new ArrayList<String>();

    public void showSizeDialogUpdate(ArrayList<String> paths, String ssid, Activity activity, int shareType, ArrayList<Long> lengths) {
        if (paths == null || paths.size() == 0) return;
        mPaths = new ArrayList<String>(paths);
        long total = 0;
        for (int i = 0; lengths != null && i < lengths.size() && i < paths.size(); i++) {
            if (lengths.get(i) != null) total += lengths.get(i);
        }
        int existing = 0;
        for (String p : paths) {
            if (localFile(p).exists()) existing++;
        }
        Intent intent = new Intent(activity, DlgConfirmActivity.class);
        intent.putExtra(DlgConfirmActivity.EXTRA_MODE, DlgConfirmActivity.MODE_DOWNLOAD);
        intent.putExtra(DlgConfirmActivity.EXTRA_COUNT, paths.size());
        intent.putExtra(DlgConfirmActivity.EXTRA_SIZE, total);
        intent.putExtra(DlgConfirmActivity.EXTRA_EXISTING, existing);
        activity.startActivityForResult(intent, 0);
    }

    public void downloadFileDialg(Activity activity, String ssid, int option) {
        if (mPaths == null || mPaths.size() == 0) return;
        ((ActionCamApp) activity.getApplication()).setPathList(mPaths);
        mPaths = new ArrayList<String>();
        Intent intent = new Intent(activity, DlgForDeleteProcessActivity.class);
        intent.putExtra("progressType", 2);
        intent.putExtra("SSID", ssid);
        intent.putExtra("option", option);
        activity.startActivityForResult(intent, 0);
    }

    /** Where the download dialog saves a camera file (X.LRV is saved as Xs.MP4). */
    public static File localFile(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.endsWith("LRV")) name = name.replace(".LRV", "s.MP4");
        return new File(G.localUpdateDataPath, name);
    }
}
