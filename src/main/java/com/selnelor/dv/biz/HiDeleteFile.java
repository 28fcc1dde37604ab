package com.selnelor.dv.biz;

import android.app.Activity;
import android.content.Intent;

import com.selnelor.dv.dlg.DlgConfirmActivity;
import com.selnelor.dv.dlg.DlgForDeleteProcessActivity;

import java.util.ArrayList;

/**
 * Delete of camera files from the browser: the yes/no question (result dlgType 3 with the boolean
 * "oprateType"), then the progress dialog that deletes (result dlgType 4).
 */
public class HiDeleteFile {

    public void confirmDeletefile(Activity activity) {
        Intent intent = new Intent(activity, DlgConfirmActivity.class);
        intent.putExtra(DlgConfirmActivity.EXTRA_MODE, DlgConfirmActivity.MODE_DELETE);
        activity.startActivityForResult(intent, 0);
    }

    public void startDeleteDlg(ArrayList<String> paths, ArrayList<Integer> ids, Activity activity) {
        if (paths == null || paths.size() == 0) return;
        ((ActionCamApp) activity.getApplication()).setPathList(paths);
        Intent intent = new Intent(activity, DlgForDeleteProcessActivity.class);
        intent.putExtra("progressType", 1);
        intent.putIntegerArrayListExtra("nTaskIDArray", ids);
        activity.startActivityForResult(intent, 0);
    }
}
