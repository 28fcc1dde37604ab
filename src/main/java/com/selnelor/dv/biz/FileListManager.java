package com.selnelor.dv.biz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;

import com.selnelor.dv.filebrowser.obj.MediaModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Model of the file browser: the camera's video and photo lists (fetched through G.dv), the
 * phone's downloaded files, the selection flags, and the thumbnail cache
 * (&lt;G.localUpdateDataPath&gt;/cache/&lt;SSID&gt;/&lt;name&gt;.THM plus a memory cache).
 * Results go to the handler set with setHandler: what 7 when a list has been (re)loaded, and the
 * "what" given to refresh with a Boolean obj telling whether the list changed.
 */
public class FileListManager {

    private static final String TAG = "FileListManager";
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int MSG_LIST_LOADED = 7;

    /** -1 means the count is unknown and the next getDVImageUrl fetches again. */
    public int mFileCount = -1;
    /** The camera list as last fetched. */
    public ArrayList<HiDefine.PathConnection> mstrDVListFile = new ArrayList<HiDefine.PathConnection>();
    /** The camera list shown by the grid; always the same object, filled on the main thread. */
    public ArrayList<HiDefine.PathConnection> mstrDVListFileForUI = new ArrayList<HiDefine.PathConnection>();
    private ArrayList<HiDefine.PathConnection> mPhoneList = new ArrayList<HiDefine.PathConnection>();

    private Handler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private FileListManagerListener mListener;
    private boolean bPhotos = false;
    private boolean bLoadedPhotos = false;
    private int mGeneration = 0;

    private static int sNextID = 1;
    private static final Map<String, Long> sSizes = new HashMap<String, Long>();
    private static final LruCache<String, Bitmap> sThumbCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public interface FileListManagerListener {
        void onRemoveBitmap(int nIndex);

        void onRemoveAllBitmap();
    }

    public FileListManager() {
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setFileListManagerListen(FileListManagerListener listener) {
        mListener = listener;
    }

    /**
     * Starts loading the camera's photos (true) or videos (false) into mstrDVListFileForUI and
     * returns that list; what 7 follows when it is filled. With mFileCount != -1 and the same
     * kind already loaded, the list is kept as it is.
     */
    public ArrayList<HiDefine.PathConnection> getDVImageUrl(final boolean photos) {
        bPhotos = photos;
        if (mFileCount != -1 && bLoadedPhotos == photos) {
            sendMessage(MSG_LIST_LOADED, null);
            return mstrDVListFileForUI;
        }
        final int gen = ++mGeneration;
        mstrDVListFileForUI.clear();
        mstrDVListFile.clear();
        new Thread("FileList") {
            @Override
            public void run() {
                final ArrayList<HiDefine.PathConnection> list = fetchDVList(photos);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != mGeneration) return;
                        applyList(list, photos);
                        sendMessage(MSG_LIST_LOADED, null);
                    }
                });
            }
        }.start();
        return mstrDVListFileForUI;
    }

    /**
     * Fetches the current kind again; posts what 7, then "what" with a Boolean obj that is true
     * when the list differs from the one shown before. The reason (1 retry, 2 Wi-Fi, 3 SD card
     * event) is only logged.
     */
    public void refresh(final int what, int reason) {
        Log.d(TAG, "refresh what=" + what + " reason=" + reason);
        final boolean photos = bPhotos;
        final int gen = ++mGeneration;
        new Thread("FileListRefresh") {
            @Override
            public void run() {
                final ArrayList<HiDefine.PathConnection> list = fetchDVList(photos);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != mGeneration) return;
                        boolean changed = !samePaths(list, mstrDVListFileForUI);
                        if (changed && mListener != null) mListener.onRemoveAllBitmap();
                        applyList(list, photos);
                        sendMessage(MSG_LIST_LOADED, null);
                        sendMessage(what, Boolean.valueOf(changed));
                    }
                });
            }
        }.start();
    }

    /**
     * Called when the screen leaves. A list fetch that is running still lands (it is short and the
     * list object stays the screen's); thumbnail loads belong to ImageAdapter, which cancels them.
     */
    public void exit() {
        Log.d(TAG, "exit");
    }

    private void applyList(ArrayList<HiDefine.PathConnection> list, boolean photos) {
        mstrDVListFileForUI.clear();
        mstrDVListFile.clear();
        if (list == null) {
            mFileCount = -1;
            return;
        }
        mstrDVListFileForUI.addAll(list);
        mstrDVListFile.addAll(list);
        mFileCount = list.size();
        bLoadedPhotos = photos;
    }

    private static boolean samePaths(ArrayList<HiDefine.PathConnection> a, ArrayList<HiDefine.PathConnection> b) {
        int na = a == null ? 0 : a.size();
        if (na != b.size()) return false;
        for (int i = 0; i < na; i++) {
            if (!a.get(i).strPath.equals(b.get(i).strPath)) return false;
        }
        return true;
    }

    /** Blocking: asks the camera for its list. Null when the camera did not answer. */
    private static ArrayList<HiDefine.PathConnection> fetchDVList(boolean photos) {
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<Long> sizes = new ArrayList<Long>();
        int n;
        String base;
        try {
            n = G.dv.getFileList(photos, paths, sizes);
            base = G.dv.getDownloadPath();
        } catch (Exception e) {
            Log.e(TAG, "file list failed", e);
            return null;
        }
        ArrayList<HiDefine.PathConnection> list = new ArrayList<HiDefine.PathConnection>();
        if (n == -1) return null;
        for (int i = 0; i < paths.size(); i++) {
            String url = base + paths.get(i);
            long size = i < sizes.size() && sizes.get(i) != null ? sizes.get(i) : 0;
            list.add(newEntry(url, size));
        }
        return list;
    }

    private static synchronized HiDefine.PathConnection newEntry(String path, long size) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        sSizes.put(path, size);
        return new HiDefine.PathConnection(path, sNextID++, new MediaModel(path, name, isPhoto(path) ? TYPE_PHOTO : TYPE_VIDEO, size));
    }

    /** Size in bytes of a file the manager has listed, or -1. */
    public static synchronized long getKnownSize(String path) {
        Long l = sSizes.get(path);
        return l == null ? -1 : l;
    }

    public static boolean isPhoto(String path) {
        String p = path.toLowerCase(Locale.US);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".dng") || p.endsWith(".png");
    }

    public static boolean isVideo(String path) {
        String p = path.toLowerCase(Locale.US);
        return p.endsWith(".mp4") || p.endsWith(".mov") || p.endsWith(".lrv") || p.endsWith(".avi") || p.endsWith(".ts");
    }

    // ---- phone lists ----

    public ArrayList<HiDefine.PathConnection> getPhoneVideoUrl() {
        return loadPhoneList(false);
    }

    public ArrayList<HiDefine.PathConnection> getPhoneImageUrl() {
        return loadPhoneList(true);
    }

    private ArrayList<HiDefine.PathConnection> loadPhoneList(boolean photos) {
        mPhoneList = new ArrayList<HiDefine.PathConnection>();
        File[] files = G.localUpdateDataPath == null ? null : G.localUpdateDataPath.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isFile()) continue;
                String p = f.getAbsolutePath();
                if (photos ? isPhoto(p) : isVideo(p)) mPhoneList.add(newEntry(p, f.length()));
            }
        }
        sendMessage(MSG_LIST_LOADED, null);
        return mPhoneList;
    }

    private ArrayList<HiDefine.PathConnection> listOf(int browserType) {
        return browserType == HiDefine.FILEBROESER_TYPE_DV ? mstrDVListFileForUI : mPhoneList;
    }

    // ---- selection ----

    /** Sets every item's selection flag; returns the number selected. */
    public int setSelectStatusAll(int browserType, boolean select) {
        ArrayList<HiDefine.PathConnection> list = listOf(browserType);
        for (HiDefine.PathConnection p : list) p.bSelect = select;
        return select ? list.size() : 0;
    }

    /**
     * Paths of the selected items in list order. outIds, when given, gets their ids in the same
     * order; ActionCamApp.lengths is refilled with their sizes in the same order (the download
     * dialog reads it by index).
     */
    public ArrayList<String> getSelectPath(int browserType, boolean bAll, ArrayList<Integer> outIds) {
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<Long> lengths = new ArrayList<Long>();
        for (HiDefine.PathConnection p : listOf(browserType)) {
            if (!bAll && !p.bSelect) continue;
            paths.add(p.strPath);
            lengths.add(p.mediaModel == null ? 0L : p.mediaModel.getSize());
            if (outIds != null) outIds.add(p.nPathID);
        }
        ActionCamApp.lengths.clear();
        ActionCamApp.lengths.addAll(lengths);
        return paths;
    }

    // ---- removal ----

    public void deleteDVFileList(String path) {
        removeWhere(mstrDVListFileForUI, path, 0, true);
        removeWhere(mstrDVListFile, path, 0, false);
        sendMessage(MSG_LIST_LOADED, null);
    }

    public void deleteDVFileList(int pathId) {
        removeWhere(mstrDVListFileForUI, null, pathId, true);
        removeWhere(mstrDVListFile, null, pathId, false);
        sendMessage(MSG_LIST_LOADED, null);
    }

    public void deletePhotoFileList(String path) {
        removeWhere(mPhoneList, path, 0, true);
        sendMessage(MSG_LIST_LOADED, null);
    }

    private void removeWhere(ArrayList<HiDefine.PathConnection> list, String path, int id, boolean tell) {
        for (int i = list.size() - 1; i >= 0; i--) {
            HiDefine.PathConnection p = list.get(i);
            if (path != null ? path.equals(p.strPath) : p.nPathID == id) {
                if (tell && mListener != null) mListener.onRemoveBitmap(i);
                sThumbCache.remove(p.strPath);
                list.remove(i);
            }
        }
    }

    /** Deletes the selected phone files (and a .THM beside each) and drops them from the list. */
    public void deleteSelectFile(int browserType) {
        ArrayList<HiDefine.PathConnection> list = listOf(browserType);
        for (int i = list.size() - 1; i >= 0; i--) {
            HiDefine.PathConnection p = list.get(i);
            if (!p.bSelect) continue;
            if (browserType != HiDefine.FILEBROESER_TYPE_DV) {
                File f = new File(p.strPath);
                if (f.exists() && !f.delete()) {
                    Log.d(TAG, "delete failed " + p.strPath);
                    continue;
                }
                if (p.strPath.length() > 4) new File(p.strPath.substring(0, p.strPath.length() - 4) + ".THM").delete();
            }
            if (mListener != null) mListener.onRemoveBitmap(i);
            list.remove(i);
        }
        sendMessage(MSG_LIST_LOADED, null);
    }

    /** Paths of the list's videos (type 2), photos (type 1) or all (other). */
    public ArrayList<String> getImageUrl(int browserType, ArrayList<HiDefine.PathConnection> list, int type) {
        ArrayList<String> out = new ArrayList<String>();
        if (list == null) return out;
        for (HiDefine.PathConnection p : list) {
            boolean photo = isPhoto(p.strPath);
            if (type == TYPE_VIDEO && photo) continue;
            if (type == TYPE_PHOTO && !photo) continue;
            out.add(p.strPath);
        }
        return out;
    }

    // ---- thumbnails and download cache ----

    private static File cacheDir(String ssid) {
        if (G.localUpdateDataPath == null) return null;
        return new File(new File(G.localUpdateDataPath, "cache"), safeName(ssid));
    }

    private static String safeName(String s) {
        if (s == null || s.length() == 0) return "unknown";
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static Bitmap getCachedThumbnail(String path) {
        return sThumbCache.get(path);
    }

    public static void removeCachedThumbnail(String path) {
        sThumbCache.remove(path);
    }

    /**
     * Blocking: the thumbnail of a list entry. Camera files come from the disk cache or, failing
     * that, from the camera (then cached on disk); phone photos are decoded from the file.
     */
    public static Bitmap loadThumbnail(String path, String ssid) {
        Bitmap bmp = sThumbCache.get(path);
        if (bmp != null) return bmp;
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                File dir = cacheDir(ssid);
                String name = path.substring(path.lastIndexOf('/') + 1);
                File thm = dir == null ? null : new File(dir, name + ".THM");
                if (thm != null && thm.length() > 0) {
                    bmp = BitmapFactory.decodeFile(thm.getAbsolutePath());
                }
                if (bmp == null) {
                    String base = G.dv.getDownloadPath();
                    String rel = path.startsWith(base) ? path.substring(base.length()) : path;
                    byte[] data = G.dv.getThumbnail(rel);
                    if (data != null && data.length > 0) {
                        bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bmp != null && thm != null) {
                            dir.mkdirs();
                            FileOutputStream out = new FileOutputStream(thm);
                            try {
                                out.write(data);
                            } finally {
                                out.close();
                            }
                        }
                    }
                }
            } else {
                File thm = new File(path.length() > 4 ? path.substring(0, path.length() - 4) + ".THM" : path);
                if (thm.exists()) {
                    bmp = BitmapFactory.decodeFile(thm.getAbsolutePath());
                } else if (isPhoto(path)) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, o);
                    int sample = 1;
                    while (o.outWidth / (sample * 2) >= 160 && o.outHeight / (sample * 2) >= 120) sample *= 2;
                    o = new BitmapFactory.Options();
                    o.inSampleSize = sample;
                    bmp = BitmapFactory.decodeFile(path, o);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "thumbnail failed " + path, e);
        }
        if (bmp != null) sThumbCache.put(path, bmp);
        return bmp;
    }

    /** Drops the thumbnails kept for the camera of that SSID (its card changed or went away). */
    public void clearDownloadCache(String ssid) {
        File dir = cacheDir(ssid);
        if (dir != null) deleteTree(dir);
        sThumbCache.evictAll();
    }

    /**
     * Drops the thumbnails kept in memory and the unfinished downloads (.TMP) left in the download
     * folder.
     */
    public static void clearDownloadCache() {
        sThumbCache.evictAll();
        File[] files = G.localUpdateDataPath == null ? null : G.localUpdateDataPath.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(".TMP")) f.delete();
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }

    private void sendMessage(int what, Object obj) {
        if (mHandler == null) return;
        Message msg = mHandler.obtainMessage(what, obj);
        mHandler.sendMessage(msg);
    }
}
