package com.selnelor.dv.biz;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Process-wide globals: the camera object and the phone-side media folders.
 */
public class G {
    /** The camera. */
    public static DV dv = new DV();

    /** The camera address found from the Wi-Fi's DHCP info (set by guessDeviceIP). */
    public static String DEFAULTE_IP;

    /** Old download folder; its files are moved once ("sync") into localUpdateDataPath. */
    public static File localDataPath;

    /** Download folder of camera files, scanned by the local album. */
    public static File localUpdateDataPath;

    static {
        initLocalPaths(null);
    }

    /** Sets both folders under the external storage and creates them. */
    public static synchronized void initLocalPaths(Context context) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null && context != null)
            root = context.getExternalFilesDir(null);
        if (root == null)
            return;
        localDataPath = new File(root, "SportCam");
        localUpdateDataPath = new File(new File(root, Environment.DIRECTORY_DCIM), "SportCam");
        localDataPath.mkdirs();
        localUpdateDataPath.mkdirs();
    }
}
