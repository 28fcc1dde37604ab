/*
 * Static helpers for files and the media store: they create and resolve the media directory under
 * G.localUpdateDataPath, check paths, measure free space, open streams and find an external cache
 * directory. Deleting media is a chain: the file is removed, its MediaStore row is deleted by
 * exact path, and the path is rescanned so the gallery catches up. No state is kept between calls.
 */
package com.selnelor.dv.refesh;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selnelor.dv.biz.G;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtils {

    public final static String MEDIA_DIR = "SportCam";

    /**
     * Returns the absolute path of G.localUpdateDataPath and creates any missing directories
     * first. File drops the added trailing slash, so the result has no final separator. The path
     * is returned whether or not the directories could be made.
     */
    public static String getMediaPath() {
        String dirName = G.localUpdateDataPath.getAbsolutePath() + "/";

        File folder = new File(dirName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }



    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * Free bytes are block size times available blocks, both held as long so the product is
     * computed in 64 bits. For example, 4096-byte blocks with 1000 available give 4096000.
     */
    public static long getFreeSize(String path) {
        StatFs statFs = new StatFs(path);
        long blSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        return blSize * blocks;
    }

    /**
     * The file goes first, then its row in the image or video table, then the rescan. Neither
     * delete result is checked, so the row removal and rescan still run when the file was already
     * gone.
     */
    public static void delete(String filePath, Context context, int type) {
        Uri uri = null;
        // type 1 is an image, everything else is a video
        if (type == 1)
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        else {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        File file = new File(filePath);
        file.delete();

        context.getContentResolver().delete(uri, "_data=?", new String[]{filePath});
        updateMediaStore(context, filePath);
    }

    public static void updateMediaStore(final Context context, final String filePath) {
        // From KitKat on, only this path is scanned, and the uri the scanner reports is
        // rebroadcast when the scan ends. Older releases instead broadcast a media-mounted intent
        // for the file's parent directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            context.sendBroadcast(mediaScanIntent);
                        }
                    });
        } else {
            String relationDir = new File(filePath).getParent();
            File file = new File(relationDir);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file.getAbsoluteFile())));
        }
    }


    /**
     * Returns null unless external storage is mounted. When the app cache dir is unavailable, it
     * falls back to Android/data/<package>/cache/ under the storage root and creates that
     * directory if absent.
     */
    public static String getExternalCacheDirectory(Context context) {
        File dir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();

            if (dir == null) {
                dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/");
            }

            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }

        return dir != null ? dir.getAbsolutePath() : null;
    }

    /**
     * Stricter than isFileExist: the path must also have a length above zero, so an existing empty
     * file is rejected.
     */
    public static boolean isFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File f = new File(path);

        if (!f.exists()) {
            return false;
        }

        if (f.length() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when the path is empty, absent or cannot be opened. The caller owns the
     * returned stream and must close it.
     */
    public static InputStream path2InputStream(String path) {
        if (!isFileExist(path)) {
            return null;
        }

        InputStream is = null;

        try {
            is = new FileInputStream(path);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return is;
    }

}
