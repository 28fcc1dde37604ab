/*
 * Builds a share intent from file paths and lets the user pick the receiving app through the
 * system chooser.
 */
package com.selnelor.dv.biz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands phone files to other apps (ACTION_SEND / ACTION_SEND_MULTIPLE).
 */
public class HiShareFile {

    /** type 0 videos, 1 photos. */
    public static void shareImg(Activity activity, ArrayList<String> paths, int type) {
        if (paths == null || paths.size() == 0) return;
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String p : paths) {
            // Paths starting with "http" become web URIs as they are; all other paths become file
            // URIs.
            uris.add(p.startsWith("http") ? Uri.parse(p) : Uri.fromFile(new File(p)));
        }
        Intent intent;
        // A single file uses ACTION_SEND with one stream extra; two or more files go as a list in
        // ACTION_SEND_MULTIPLE.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Any type other than 1 is shared as video.
        intent.setType(type == 1 ? "image/*" : "video/*");
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            Log.e("HiShareFile", "share failed", e);
        }
    }
}
