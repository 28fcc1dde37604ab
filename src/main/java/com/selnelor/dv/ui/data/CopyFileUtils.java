/*
 * Copies a firmware file from the app's assets into the JKHardVersion folder on external storage
 * while showing a progress dialog, then passes the copy to FirmwareConnectUtils to be sent to the
 * camera. copyFile runs on the calling thread and reports through a main-looper Handler. Message 2
 * opens the dialog and message 0 carries the copy percent. At 100 the handler resets the counters,
 * requests a media scan and calls sendFileMessage. Message 1 shows send progress, and at 100 it
 * closes the dialog and resets the camera three seconds later. The counters, context and dialog
 * views are singleton fields, written by the copying thread and read on the main thread.
 */
package com.selnelor.dv.ui.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gku.xtugo.R;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lazy singleton, not thread-safe. Progress counters persist across calls and are reset when copy
 * progress reaches 100 or a copy fails.
 */
public class CopyFileUtils {


    /**
     * 文件总长度
     */
    private Long FileSize = 0l;
    /***
     * 目前已经复制的总长度  百分比是  CurrentCopySize/FileSize
     */
    private Long CurrentCopySize = 0l;


    /**
     * Last percent reported to the handler; a message is sent only when the new value differs, so
     * each whole-number percent is posted once.
     */
    private int percent;
    private int newstPercent;
    private Context mContext;
    private AlertDialog dialog;
    private static CopyFileUtils instance;
    private TextView dialogTitle;
    private TextView ProgressText;
    private ProgressBar progressBar;
    private String CopyFilePath;

    private ExecutorService executorService = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(128));

    private int port = 8080;


    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static CopyFileUtils getInstance() {
        if (instance == null) {
            instance = new CopyFileUtils();
        }
        return instance;
    }

    private CopyFileUtils() {

    }

    /**
     * Sends message 2 before copying, and the handler processes messages in order, so the dialog
     * exists before any progress message 0 is handled.
     */
    public void copyFile(final String filepath, final int fileNameId, Context mContext) {
        this.mContext = mContext;

        File file = new File("/sdcard/JKHardVersion/");
        if (!file.exists()) {
            file.mkdir();
        }
        handler.sendEmptyMessage(2);
        // Uses mkdirs, so any missing parent directories are created as well.
        String destDir = Environment.getExternalStorageDirectory().toString() + "/JKHardVersion/";
        File filedir = new File(destDir);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        String dstFileName = CameraParmeras.UpdateFirmVersionName;
        File dstFile = new File(destDir, dstFileName);
        // A failure here is only printed; the FileOutputStream opened below creates or truncates
        // the file anyway.
        if (!dstFile.exists()) {
            try {
                dstFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mContext.getAssets().open(filepath);
            File outFile = new File(destDir + dstFileName);

            CopyFilePath = destDir + dstFileName;
            // available() is the byte count readable without blocking. Both the percent maths and
            // the length later passed to FirmwareConnectUtils rest on this value.
            FileSize = Long.valueOf(in.available());
            Log.d("4541212444333", "copyFile:  -------开始复制文件到本地-----------    " + CopyFilePath+"    "+FileSize);


            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int read;

            while ((read = in.read(buffer)) != -1) {
                Log.d("4541212444333", "copyFile:  ---------------------------------  复制进来的    ");
                // While the whole chunk fits in what remains of FileSize, all of it is written.
                if ( (FileSize- CurrentCopySize) >= read) {
                    out.write(buffer, 0, read);
                    CurrentCopySize = CurrentCopySize + read;
                } else {
                    // A read going past FileSize is trimmed so the count lands exactly on FileSize
                    // and 100% is reached. For example, with FileSize 2500, after 2048 bytes a
                    // read of 1024 writes 452 bytes, giving 2500.
                    out.write(buffer, 0, (int) (FileSize - CurrentCopySize));
                    CurrentCopySize = CurrentCopySize + (FileSize - CurrentCopySize);
                }
                // Ratio times 100, truncated toward zero: with FileSize 2500 and 1024 copied,
                // 0.4096 × 100 = 40.96, giving 40.
                newstPercent = (int) ((float) (CurrentCopySize * 1.0 / (FileSize * 1.0)) * 100.0);
                Log.d("4541212444333", "copyFile:  ----------------   " + newstPercent+"    "+CurrentCopySize+"     "+FileSize);
                // A new Message is built for each change because the handler keeps the one it
                // receives.
                if (newstPercent != percent) {
                    percent = newstPercent;
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = percent;
                    handler.sendMessage(message);
                }

            }
        } catch (IOException e) {
            Log.d("4541212444333", "copyFile:  -----------------   " + e);
            // Resetting here means a retry starts counting from zero instead of from the failed
            // copy's position.
            CurrentCopySize = 0l;
            percent = 0;
            newstPercent = 0;
            // Posted behind message 2, so the dialog is open when the failure closes it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Toast.makeText(mContext, "Prepare Firmware Failure", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } finally {
            // Any exception while closing, including from a stream that was never opened, is only
            // logged.
            try {
                Log.d("4541212444333", "copyFile:  -------------------- 关闭复制流");
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.d("4541212444333", "copyFile:  ----------2-------   " + e);
            }
        }

    }

    /**
     * Bound to the main looper, so dialog and view updates run on the UI thread even though
     * copyFile may run elsewhere. It handles 0 for copy progress, 1 for send progress and 2 to
     * open the dialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The title is set on every update, so the dialog switches from send text back
                    // to copy text as soon as a copy message arrives.
                    dialogTitle.setText(mContext.getResources().getString(R.string.copy_file_dialog_title));
                    ProgressText.setText(msg.arg1 + "%");
                    progressBar.setProgress(msg.arg1);
                    // The counters are cleared at 100 so the next copyFile call starts fresh. The
                    // file is then scanned and handed on for sending, in that order.
                    if (msg.arg1 == 100) {
                        CurrentCopySize = 0l;
                        percent = 0;
                        newstPercent = 0;
                        Log.d("4541212444333", "handleMessage:  -----------------------   复制文件完毕  开始传送文件到 相机端");
                        notificationSystem();
                        sendFileMessage(CopyFilePath);

                    }
                    break;

                case 1:

                    dialogTitle.setText(mContext.getResources().getString(R.string.copy_send_version));
                    ProgressText.setText(msg.arg1 + "%");
                    progressBar.setProgress(msg.arg1);

                    // On completion the dialog closes, a toast is shown, and the camera reset runs
                    // 3000 ms later through the progress bar view's queue.
                    if (msg.arg1 == 100) {
                        dialog.dismiss();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.copy_finish), Toast.LENGTH_SHORT).show();
                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SetDataUtils.getInstance().resetCamera(mContext);
                            }
                        }, 3000);
                    }

                    break;

                case 2:
                    // Uses the context stored by the latest copyFile call.
                    showProgressbar(mContext);
                    break;

            }

        }
    };


    /**
     * Closes the copy dialog, then passes FileSize truncated to int together with the copied file
     * to FirmwareConnectUtils.
     */
    public void sendFileMessage(String filePath) {

        if (dialog != null) {
            dialog.dismiss();
        }


        Log.d("454121244444", "sendFileMessage:  -----------------   文件已经复制到手机完毕，准备发送给相机    " + FileSize);

        FirmwareConnectUtils.getInstance().connect(mContext, FileSize.intValue(), new File(filePath));
    }

    /**
     * The dialog cannot be cancelled by the user. The field keeps the dialog returned by show(),
     * and the three views are looked up from the inflated layout after it is shown.
     */
    private void showProgressbar(Context mContext) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.copy_file_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.create();
        dialog = builder.show();

        dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        ProgressText = (TextView) view.findViewById(R.id.copy_progress_text);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_progress);

    }


    /**
     * Broadcasts the media-scanner action for the copied file so media listings pick it up.
     */
    private void notificationSystem() {

        File file = new File(CopyFilePath);
        Log.d("454121244444", "notificationSystem:  --------复制到手机的路径是--------   " + file.getAbsolutePath());
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
        mContext.sendBroadcast(intent);

    }

}
