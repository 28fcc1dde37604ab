/*
 * Deletes a batch of files on a worker thread while the dialog shows progress, and reports back
 * through a Handler on the UI thread. onCreate takes the path list from ActionCamApp and then
 * clears it there, reads the extras, and starts the thread only when progressType is 1. The thread
 * sends DELETE_PROCESS before each file and DELETE_FINISH once at the end. The handler answers
 * DELETE_FINISH by setting the result, posting the event and finishing. Cancel and Back only raise
 * bUndoOperate, which the thread checks between files.
 */
package com.selnelor.dv.localimage.weight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.refesh.FileUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Progress dialog that deletes local album files from the phone, the local counterpart of
 * dlg.DlgForDeleteProcessActivity (same layout, extras and ActionCamApp path list). Extras:
 * "progressType" (1 = delete), "TYPE" (media type given to FileUtils.delete: 1 photo, else video),
 * optional "nTaskIDArray". When done it returns the deleted ids (dlgType 4) and posts a MesageEvent
 * with deleteFinish set, on which the album clears its selection and rescans.
 */
public class DlgForDeleteLocalProcessActivity extends Activity {

    /**
     * DELETE_PROCESS carries the 1-based index of the current file in arg1 and the total in arg2;
     * DELETE_FINISH carries the batch size in arg1.
     */
    private static final int DELETE_PROCESS = 0x00;
    private static final int DELETE_FINISH = 0x01;

    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnCancel;
    private ArrayList<String> mListStrPath;
    private ArrayList<Integer> mListID;
    /**
     * Ids of the files found gone after deletion, in path order; setReturnForResult hands them to
     * ActionCamApp instead of putting them in the result intent.
     */
    private ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();
    /**
     * Raised when a file is gone but has no id at the same index, for example when nTaskIDArray is
     * missing.
     */
    private boolean bDeleteSuccess = false;
    /**
     * Written on the UI thread by Cancel and Back, and read by the delete thread.
     */
    private volatile boolean bUndoOperate = false;
    private int mType;
    private volatile int mDeleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // Touching outside does not close the dialog, so it stays up until the deletion reports
        // its end.
        setFinishOnTouchOutside(false);
        tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
        tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        ProgressBar downloadProcess = (ProgressBar) findViewById(R.id.download_progressbar);
        if (downloadProcess != null) {
            downloadProcess.setVisibility(View.GONE);
        }
        View pb = findViewById(R.id.pbDialogProgress);
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
        if (tvTitle != null) {
            tvTitle.setText(R.string.deletefile_tip);
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop stops after the current file and closes through DELETE_FINISH.
                    bUndoOperate = true;
                }
            });
        }

        Intent intent = getIntent();
        mListStrPath = ((ActionCamApp) getApplication()).getPathList();
        ((ActionCamApp) getApplication()).setPathList(null);
        // With no list the thread makes no pass through its loop and sends DELETE_FINISH at once,
        // with a batch size of 0.
        if (mListStrPath == null) {
            mListStrPath = new ArrayList<String>();
        }
        mType = intent.getIntExtra("TYPE", 1);
        mListID = intent.getIntegerArrayListExtra("nTaskIDArray");
        // Any other progressType closes the dialog without setting a result.
        if (intent.getIntExtra("progressType", 1) == 1) {
            startDeleteThread();
        } else {
            finish();
        }
    }

    private void startDeleteThread() {
        // The thread works on its own copy, so its size stays fixed for the whole run.
        final ArrayList<String> paths = new ArrayList<String>(mListStrPath);
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    // Sent before the file is touched; the third of five files shows 3 and 5.
                    handler.obtainMessage(DELETE_PROCESS, i + 1, paths.size()).sendToTarget();
                    String path = paths.get(i);
                    try {
                        FileUtils.delete(path, getApplicationContext(), mType);
                        // A file counts as deleted when it is absent afterwards, whatever
                        // FileUtils.delete did.
                        if (!new File(path).exists()) {
                            mDeleted++;
                            // Paths and ids pair by index: with 3 paths and 2 ids, a deleted third
                            // file raises bDeleteSuccess instead of adding an id.
                            if (mListID != null && i < mListID.size()) {
                                mListDeleteID.add(mListID.get(i));
                            } else {
                                bDeleteSuccess = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Checked only after a file is done, so a cancel takes effect between files.
                    if (bUndoOperate) {
                        break;
                    }
                }
                // arg1 is the full batch size even after a cancel, so imgPathLen is the number of
                // files requested.
                handler.obtainMessage(DELETE_FINISH, paths.size(), 0).sendToTarget();
            }
        }.start();
    }

    private void setReturnForResult(int imgPathLen) {
        Intent intent = new Intent();
        intent.putExtra("dlgType", 4);
        intent.putExtra("imgPathLen", imgPathLen);
        ((ActionCamApp) getApplication()).setIntArray(mListDeleteID);
        intent.putExtra("bDeleteSuccess", bDeleteSuccess);
        setResult(RESULT_OK, intent);
    }

    /**
     * The Handler is created with the Activity on the main thread, so handleMessage runs there and
     * may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_PROCESS:
                    if (tvMessage != null) {
                        tvMessage.setText(String.format(getString(R.string.deletefile_msg2), msg.arg1, msg.arg2));
                    }
                    break;
                case DELETE_FINISH:
                    // The result must be set before finish() so the caller receives it.
                    setReturnForResult(msg.arg1);
                    MesageEvent event = new MesageEvent();
                    event.setDeleteFinish(true);
                    EventBus.getDefault().post(event);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * super is not called, so Back does not close the dialog at once.
     */
    @Override
    public void onBackPressed() {
        // Back stops the deletion like Cancel; the dialog closes when the current file is done.
        bUndoOperate = true;
    }

    public int getDeletedCount() {
        return mDeleted;
    }
}
