/*
 * Shows one file's details at once and fills the rest in later. The dialog opens with "-" for size
 * and date, a background thread reads the real values from the camera over HTTP or from the
 * phone's file, and the text is rebuilt on the UI thread. Name and kind come from the path alone,
 * so they never change.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.app.AlertDialog;

import com.gku.xtugo.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

/**
 * The file-information dialog of the browser: name, kind, size, date and location of one file.
 */
public class HiFileInfo {

    public static void fileInfoDialog(final Activity activity, final String path) {
        final String name = path.substring(path.lastIndexOf('/') + 1);
        final String kind = activity.getString(FileListManager.isPhoto(path) ? R.string.browser_info_photo : R.string.browser_info_video);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.browser_info_title)
                .setMessage(text(activity, name, kind, -1, 0, path))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        new Thread("FileInfo") {
            @Override
            public void run() {
                // -1 and 0 stand for unknown; text renders both as "-".
                long size = -1;
                long time = 0;
                if (path.startsWith("http")) {
                    // The size from the file list is the fallback when the HEAD request fails or
                    // returns no length.
                    size = FileListManager.getKnownSize(path);
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(path).openConnection();
                        // HEAD fetches only the headers, so the file itself is not downloaded;
                        // each wait is capped at five seconds.
                        conn.setRequestMethod("HEAD");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            long l = conn.getContentLengthLong();
                            // getContentLengthLong gives -1 when the header is missing, and that
                            // must not overwrite the known size.
                            if (l >= 0) size = l;
                            // getLastModified gives 0 without a Last-Modified header, which is
                            // shown as "-".
                            time = conn.getLastModified();
                        }
                    } catch (Exception e) {
                        // the size known from the list stays
                    } finally {
                        if (conn != null) conn.disconnect();
                    }
                } else {
                    File f = new File(path);
                    if (f.exists()) {
                        size = f.length();
                        time = f.lastModified();
                    }
                }
                final long s = size;
                final long t = time;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have closed the dialog during the request; in that case the
                        // late result is dropped.
                        if (dialog.isShowing()) dialog.setMessage(text(activity, name, kind, s, t, path));
                    }
                });
            }
        }.start();
    }

    private static String text(Activity a, String name, String kind, long size, long time, String path) {
        String sizeStr = size < 0 ? "-" : formatSize(size);
        String timeStr = time <= 0 ? "-" : DateFormat.getDateTimeInstance().format(new Date(time));
        return a.getString(R.string.browser_info_format, name, kind, sizeStr, timeStr, path);
    }

    /**
     * Uses binary units and picks the largest one that fits: 1536 gives "1.5 KB", 5242880 gives
     * "5.00 MB" and 1023 gives "1023 B".
     */
    public static String formatSize(long size) {
        if (size >= 1024L * 1024 * 1024) return String.format("%.2f GB", size / (1024.0 * 1024 * 1024));
        if (size >= 1024L * 1024) return String.format("%.2f MB", size / (1024.0 * 1024));
        if (size >= 1024L) return String.format("%.1f KB", size / 1024.0);
        return size + " B";
    }
}
