/*
 * Builds a list of AlbumItemModel on a background thread and hands it to a callback on the UI
 * thread. The list comes either from a plain directory listing or from a MediaStore query on a
 * path prefix, with optional filtering on the "s.MP4" suffix. A static refresh flag is shared by
 * every caller: refresh() raises it, and isRefresh() reads it and lowers it again after two reads.
 * The callback must be set before the task finishes, and release() detaches it and cancels the
 * task.
 */
package com.selnelor.dv.refesh;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanTask extends AsyncTask<Void, Void, List<AlbumItemModel>> {

    private Context mContext;
    private CallBack mCallBack;
    private String mScanDir;
    private int mType;
    /**
     * Static, so every task instance and caller in the process shares this count and the flag
     * below.
     */
    private static int sRefreshCount;
    private static boolean sIsRefresh;

    /**
     * Returns the flag as it was, counts the call, and on every second call clears both flag and
     * count. After refresh() from a zero count, the first call returns true, the second returns
     * true and resets, and the third returns false. The count also grows while the flag is down:
     * one call before refresh() leaves it at 1, so the next call after refresh() returns true and
     * already clears it.
     */
    public static boolean isRefresh() {
        boolean isRefresh = sIsRefresh;
        sRefreshCount++;
        if (sRefreshCount >= 2) {
            sIsRefresh = false;
            sRefreshCount = 0;
        }
        return isRefresh;
    }

    public static void refresh() {
        sIsRefresh = true;
    }


    public MediaScanTask(Context context, String path, int type) {
        mContext = context;
        mScanDir = path;
        mType = type;
    }

    /**
     * A null result from a failed query or an absent or empty directory is dropped, so the
     * callback is never called. After cancel(), AsyncTask runs onCancelled instead of this method.
     */
    @Override
    protected void onPostExecute(List<AlbumItemModel> result) {
        super.onPostExecute(result);
        if (mCallBack != null && result != null)
            mCallBack.onScanResultCallback(result);
    }

    @Override
    protected List<AlbumItemModel> doInBackground(Void... params) {
        Log.d("45613121", "doInBackground:  -------------------   getData    "+mType);
        List<AlbumItemModel> list = new ArrayList<AlbumItemModel>();
        if (list != null && list.size() != 0)
            list.clear();
        // type 5 lists the files of the scan directory directly instead of querying the media store
        if (mType == 5) {
            return getFolderData(mScanDir);
        }else {
            Log.d("5656362", "doInBackground:  ---------11111-------------------   "+mType);
            return getMediaData(mContext, mScanDir, mType);
        }

    }

    /**
     * Returns null if the path is missing, is not a directory, or lists nothing. Every entry,
     * subdirectories included, becomes an item in listing order, unsorted. Its date is
     * lastModified in milliseconds, unlike the date_added column read in getMediaData.
     */
    private List<AlbumItemModel> getFolderData(String mediaPath) {
        File file = new File(mediaPath);
        if (!file.exists()) {
            return null;
        }

        if (!file.isDirectory()) {
            return null;
        }

        File[] files = file.listFiles();
        if (files == null || files.length <= 0){
            return null;
        }
        Log.d("45613121", "getFolderData:  ----------------   aaaa");

        List<AlbumItemModel> list = new ArrayList<AlbumItemModel>();
        for (File entry : files) {
                // Drops the last four characters, e.g. "clip.MP4" becomes "clip". A name shorter
                // than that is kept whole.
                String name = entry.getName().length() < 4 ? entry.getName() : entry.getName().substring(0,entry.getName().length()-4);
                long date = entry.lastModified();
                AlbumItemModel item = new AlbumItemModel(name, date, mType);
                item.setLength(entry.length());
                item.setSelect(false);
                item.setNeedShowSelect(false);
                list.add(item);
        }
        return list;
    }



    private boolean isVideo(File file) {
        boolean isVideo = false;
        try {
            String url = file.getAbsolutePath().toLowerCase();
            if (url.endsWith("MP4") || url.endsWith("mp4")) {
                isVideo = true;
            }
        } catch (Exception e) {
        }
        return isVideo;
    }

    /**
     * The path is lowercased first, so "IMG.JPG" matches. No dot is required before the suffix.
     */
    private boolean isImage(File file) {
        boolean isImage = false;
        try {
            String url = file.getAbsolutePath().toLowerCase();
            if (url.endsWith("jpg") || url.endsWith("png") || url.endsWith("dng")) {
                isImage = true;
            }
        } catch (Exception e) {
        }
        return isImage;
    }

    private boolean isHDVideo(File file) {
        try {
            String url = file.getAbsolutePath().toLowerCase();
            return url.endsWith("s.MP4");
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Reads the image table for type 1 and the video table otherwise. It keeps rows whose _data
     * starts with dir, newest date_added first. The match is a plain prefix, so "/a/b" also
     * matches "/a/bc/x.mp4".
     */
    private List<AlbumItemModel> getMediaData(Context context,String dir, int type) {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        Uri uri = null;
        // type 1 is an image, everything else is a video
        if( type == 1 ) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }else
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, "_data LIKE ?", new String[]{dir + "%"}, "date_added desc");
            List<AlbumItemModel> list = new ArrayList<AlbumItemModel>();
            // If the query returns null, this throws, the catch logs it, and the method returns
            // null.
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(0);
                Log.d("1231546456", "getMediaData:  ---------------------   "+filePath);
                // Rows whose file has since vanished from disk are skipped.
                if (!FileUtils.isFileExist(filePath))
                    continue;
                AlbumItemModel item = null;
                 // type 3 skips files ending in "s.MP4", type 2 keeps only those
                 if(type == 3  ){
                    // The suffix test is case-sensitive: "/v/clip_s.mp4" does not end in "s.MP4",
                    // so type 3 keeps it and type 2 drops it.
                    if(!filePath.endsWith("s.MP4")) {
                        long date = cursor.getLong(1);
                         item = new AlbumItemModel(filePath, date, type);
                    }
                }else if (type == 2){
                    if (filePath.endsWith("s.MP4")){
                        long date = cursor.getLong(1);
                         item = new AlbumItemModel(filePath, date, type);
                    }
                } else {
                     long date = cursor.getLong(1);
                    Log.d("1231546456", "getMediaData:  ---------------------   "+filePath);
                     item = new AlbumItemModel(filePath, date, type);
                     
                 }
                if (item != null) {
                    item.setSelect(false);
                    item.setNeedShowSelect(false);
                    list.add(item);
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path out, including after an exception.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * The callback is cleared before cancelling, so a result that is about to be posted cannot
     * reach the caller. Passing true to cancel() lets the background thread be interrupted.
     */
    public void release() {
        mCallBack = null;
        this.cancel(true);
    }


    public void setResultCallback(CallBack callBack) {
        mCallBack = callBack;
    }

    public interface CallBack {
        void onScanResultCallback(List<AlbumItemModel> result);
    }

}
