/*
 * Fetches a file over HTTP on a background thread and reports to the screen through a main-thread
 * Handler. onCreate checks the "ServerInfo" extra, shows it, picks the app's external download
 * folder (or the internal files folder when that is unavailable) and starts the thread. download
 * sends MSG_PROGRESS with a percentage in arg1, then MSG_FINISHED with the saved path, or
 * MSG_FAILED on a non-200 reply or any exception. handleMessage is the only code that touches the
 * views.
 */
package com.selnelor.dv.updateapp;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gku.xtugo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app update that the "ServerInfo" extra names (the package's URL) into the app's
 * download folder, showing the progress and where the file went.
 */
public class DownloadActivity extends AppCompatActivity {

    private static final int MSG_PROGRESS = 0;
    private static final int MSG_FINISHED = 1;
    private static final int MSG_FAILED = 2;

    private ProgressBar progressBar;
    private TextView textState;

    /**
     * Bound to the main looper so messages sent from the download thread are handled on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    progressBar.setProgress(msg.arg1);
                    break;
                case MSG_FINISHED:
                    progressBar.setProgress(100);
                    // msg.obj is the absolute path that download sent, appended to the finished
                    // text.
                    textState.setText(getString(R.string.upd_download_finished) + msg.obj);
                    break;
                case MSG_FAILED:
                    textState.setText(R.string.upd_download_failed);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        TextView textInfo = (TextView) findViewById(R.id.upd_download_info);
        progressBar = (ProgressBar) findViewById(R.id.upd_download_progress);
        textState = (TextView) findViewById(R.id.upd_download_state);
        final String serverInfo = getIntent().getStringExtra("ServerInfo");
        // A missing or blank extra fails at once, and no thread is started.
        if (serverInfo == null || serverInfo.trim().length() == 0) {
            textState.setText(R.string.upd_download_failed);
            return;
        }
        textInfo.setText(serverInfo);
        textState.setText(R.string.upd_downloading);
        // getExternalFilesDir returns null when shared storage is unavailable; the thread then
        // falls back to getFilesDir.
        final File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        new Thread() {
            @Override
            public void run() {
                download(serverInfo.trim(), dir != null ? dir : getFilesDir());
            }
        }.start();
    }

    private void download(String url, File dir) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 seconds; the resulting exception is
            // reported as a failure by the catch below.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                handler.sendEmptyMessage(MSG_FAILED);
                return;
            }
            // The saved name is the last segment of the URL path; a path that is empty or ends in
            // '/' gives an empty name, and the file is then called update.apk.
            String name = new File(connection.getURL().getPath()).getName();
            File file = new File(dir, name.length() > 0 ? name : "update.apk");
            // getContentLength is -1 when the server sends no length; no progress is sent then,
            // and the bar jumps to 100 on finish.
            long total = connection.getContentLength();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // done is a long, so done * 100 does not overflow on large files:
                        // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                        handler.obtainMessage(MSG_PROGRESS, (int) (done * 100 / total), 0).sendToTarget();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Sent only after both streams are closed, so the reported file is complete on disk.
            handler.obtainMessage(MSG_FINISHED, file.getAbsolutePath()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_FAILED);
        } finally {
            // Runs on every path, including the early return on a non-200 code.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
