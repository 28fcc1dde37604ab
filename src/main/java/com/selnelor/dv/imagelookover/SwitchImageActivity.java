/*
 * Picture and video viewer over a list of paths. onCreate takes the paths from the application or
 * from the intent and shows "CurIndex" in SwitchImageView. Paging and touch events come back
 * through two Handlers. Bitmaps for the current file and its two neighbours are decoded on
 * background threads. Results are posted to the main thread into mBitmaps and pushed into the
 * view's current, next or previous slot. Deletion runs on a thread, then removes the path,
 * refreshes the result intent through setReturn and shows the next file. The result is set before
 * any exit, so every way out returns the current deleted list.
 */
package com.selnelor.dv.imagelookover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.player.VideoControlActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Full-screen viewer of the browser list around SwitchImageView: shows the file at "CurIndex",
 * pages to the next / previous one on a swipe, hides its toolbar after a while, deletes the shown
 * file. Returns dlgType 2 with "isDeletefile", "imgPathLen" and "imgPath" (the deleted paths).
 */
public class SwitchImageActivity extends Activity {

    private static final String TAG = "SwitchImageActivity";
    /**
     * Longest side in pixels a decoded picture may keep; decode halves the size until both sides
     * fit.
     */
    private static final int MAX_SIDE = 1600;

    private SwitchImageView mImageView;
    private ImageView mPlay;
    private TextView mTitle;
    private View mToolbar;
    /**
     * The paths paged through; mCur indexes into this list.
     */
    private final ArrayList<String> mPaths = new ArrayList<String>();
    private int mCur;
    /**
     * Every path deleted successfully so far, reported through setReturn.
     */
    private final ArrayList<String> mDeleted = new ArrayList<String>();
    /**
     * Decoded bitmaps by path; showCurrent keeps only the current file and its neighbours.
     */
    private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
    /**
     * Paths with a decode thread still running. It is only touched on the main thread, so no lock
     * is needed.
     */
    private final Set<String> mLoading = new HashSet<String>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * False only before the first showCurrent, so the first display draws only if its caller asks;
     * later calls always draw.
     */
    private boolean bShown = false;
    /**
     * Set in onDestroy; posted results check it and drop their work.
     */
    private boolean bDestroyed = false;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent in = getIntent();
        // The application's list is preferred; the intent's PathConnection list is the fallback.
        ArrayList<String> paths = ((ActionCamApp) getApplication()).getPathList();
        if (paths == null) {
            Object o = in.getSerializableExtra("listPathCon");
            if (o instanceof ArrayList) {
                paths = new ArrayList<String>();
                // Each element is cast to PathConnection, so any other element type throws
                // ClassCastException.
                for (Object p : (ArrayList<Object>) o) paths.add(((HiDefine.PathConnection) p).strPath);
            }
        }
        if (paths != null) mPaths.addAll(paths);
        mCur = in.getIntExtra("CurIndex", 0);
        // An out-of-range index falls back to the first file.
        if (mCur < 0 || mCur >= mPaths.size()) mCur = 0;
        buildViews();
        // Set before the empty check, so even an immediate finish returns dlgType 2 with no
        // deletions.
        setReturn();
        // Stops here on an empty list, because showCurrent reads mPaths.get(mCur).
        if (mPaths.isEmpty()) {
            finish();
            return;
        }
        showCurrent(false);
    }

    private void buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        mImageView = new SwitchImageView(this, null);
        mImageView.setId(R.id.browser_viewer_image);
        root.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPlay = new ImageView(this);
        mPlay.setId(R.id.browser_viewer_play);
        mPlay.setImageResource(android.R.drawable.ic_media_play);
        mPlay.setVisibility(View.GONE);
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playCurrent();
            }
        });
        root.addView(mPlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(this);
        bar.setId(R.id.browser_viewer_toolbar);
        bar.setBackgroundColor(0x80000000);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setId(R.id.browser_viewer_back);
        back.setText("<");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back);
        mTitle = new TextView(this);
        mTitle.setId(R.id.browser_viewer_title);
        mTitle.setTextColor(0xFFFFFFFF);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button delete = new Button(this);
        delete.setId(R.id.browser_viewer_delete);
        delete.setText(R.string.browser_viewer_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        bar.addView(delete);
        mToolbar = bar;
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);

        mImageView.setPlayBtn(mPlay);
        mImageView.setPageChange(pageHandler, clickHandler);
        // Starts the view's toolbar-hide timer; onDestroy stops it with shutHidetoolbarTime.
        mImageView.openHidetoolbarTime();
    }

    /** Paging events of SwitchImageView: 1 previous, 2 next, 3 slide finished. */
    private final Handler pageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    moveTo(mCur - 1);
                    break;
                case 2:
                    moveTo(mCur + 1);
                    break;
                case 3:
                    // the new page is in place: touch is accepted again
                    mImageView.updateImageBitmap(null);
                    break;
            }
        }
    };

    /** Touch events of SwitchImageView: 1 tap, 2 long press, 3 idle. */
    private final Handler clickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A tap toggles the toolbar, and idle (3) hides it; long press (2) does
                    // nothing here.
                    mToolbar.setVisibility(mToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;
                case 3:
                    mToolbar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /** Index of the file shown. */
    public int getCurrentIndex() {
        return mCur;
    }

    /** Path of the file shown. */
    public String getCurrentPath() {
        // Null only when the list is empty.
        return mPaths.isEmpty() ? null : mPaths.get(mCur);
    }

    private void moveTo(int index) {
        // This happens on previous at the first file or next at the last one.
        if (index < 0 || index >= mPaths.size()) {
            // no page there: show the current one again and accept touch
            showCurrent(true);
            mImageView.updateImageBitmap(null);
            return;
        }
        mCur = index;
        showCurrent(true);
    }

    private void showCurrent(boolean draw) {
        // For mCur 2 of 10 files this shows "3/10  " followed by the file name.
        mTitle.setText((mCur + 1) + "/" + mPaths.size() + "  " + name(mPaths.get(mCur)));
        // keep only the shown file and its neighbours in memory
        Set<String> keep = new HashSet<String>();
        for (int i = mCur - 1; i <= mCur + 1; i++) {
            if (i >= 0 && i < mPaths.size()) keep.add(mPaths.get(i));
        }
        // Removing keys from keySet removes them from the map, dropping every bitmap outside the
        // current window.
        mBitmaps.keySet().retainAll(keep);
        String cur = mPaths.get(mCur);
        // Passes the current, next and previous bitmaps, whether the file is a video, and whether
        // to draw. Slots still null are filled later by load through the update calls.
        mImageView.setImageBitmap(mBitmaps.get(cur), bitmapAt(mCur + 1), bitmapAt(mCur - 1), !FileListManager.isPhoto(cur), draw || bShown);
        bShown = true;
        // Loads the current file first, then the previous one, then the next; load skips any file
        // already decoded or in progress.
        for (int i = mCur; i >= mCur - 1; i--) load(i);
        load(mCur + 1);
    }

    private Bitmap bitmapAt(int i) {
        return i >= 0 && i < mPaths.size() ? mBitmaps.get(mPaths.get(i)) : null;
    }

    private void load(final int index) {
        if (index < 0 || index >= mPaths.size()) return;
        final String path = mPaths.get(index);
        if (mBitmaps.containsKey(path) || mLoading.contains(path)) return;
        mLoading.add(path);
        // One plain thread per file, started only after the mLoading check.
        new Thread("ViewerLoad") {
            @Override
            public void run() {
                final Bitmap bmp = decode(path);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoading.remove(path);
                        // A failed decode leaves the path in neither map nor set, so the next
                        // showCurrent tries it again.
                        if (bDestroyed || bmp == null) return;
                        mBitmaps.put(path, bmp);
                        // The position is found again, because paging or deletion may have moved
                        // mCur while decoding.
                        int i = mPaths.indexOf(path);
                        if (i == mCur) mImageView.updateImageBitmap(bmp);
                        else if (i == mCur + 1) mImageView.updateImageNext(bmp);
                        else if (i == mCur - 1) mImageView.updateImageBack(bmp);
                    }
                });
            }
        }.start();
    }

    /** Blocking: the picture of a file, scaled down to MAX_SIDE; videos give their thumbnail. */
    private Bitmap decode(String path) {
        if (!FileListManager.isPhoto(path)) {
            // Videos are not decoded here; their thumbnail comes from FileListManager, using the
            // intent's "wifiSSID".
            return FileListManager.loadThumbnail(path, getIntent().getStringExtra("wifiSSID"));
        }
        try {
            byte[] data = read(path);
            if (data == null) return null;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            int sample = 1;
            while (o.outWidth / sample > MAX_SIDE || o.outHeight / sample > MAX_SIDE) sample *= 2;
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, o);
        } catch (Exception e) {
            // Any failure, network or decode, is logged and gives null, so the slot stays empty.
            Log.e(TAG, "load failed " + path, e);
            return null;
        }
    }

    private static byte[] read(String path) throws Exception {
        InputStream in;
        HttpURLConnection conn = null;
        // Paths starting with "http" are fetched with 5 s connect and 10 s read timeouts; anything
        // else is read as a local file.
        if (path.startsWith("http")) {
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            in = conn.getInputStream();
        } else {
            in = new java.io.FileInputStream(path);
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            // Runs on both success and exception, closing the stream and then the connection.
            in.close();
            if (conn != null) conn.disconnect();
        }
    }

    private void playCurrent() {
        ArrayList<String> list = new ArrayList<String>();
        // The player gets a one-item list and starts at its first entry.
        list.add(mPaths.get(mCur));
        Intent intent = new Intent(this, VideoControlActivity.class);
        intent.putExtra("start", 0);
        intent.putStringArrayListExtra("list", list);
        startActivity(intent);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.browser_viewer_delete_question)
                .setPositiveButton(R.string.browser_delete_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrent();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteCurrent() {
        final String path = mPaths.get(mCur);
        new Thread("ViewerDelete") {
            @Override
            public void run() {
                boolean ok;
                // A remote path is stripped of the download base: base B plus "DCIM/A.LRV" becomes
                // "DCIM/A.LRV", then "DCIM/A.MP4". deleteFile returning 0 counts as success.
                if (path.startsWith("http")) {
                    String base = G.dv.getDownloadPath();
                    String rel = path.startsWith(base) ? path.substring(base.length()) : path;
                    if (rel.endsWith(".LRV")) rel = rel.substring(0, rel.length() - 4) + ".MP4";
                    ok = G.dv.deleteFile(rel) == 0;
                } else {
                    File f = new File(path);
                    // A local file that is already gone counts as deleted.
                    ok = !f.exists() || f.delete();
                }
                final boolean success = ok;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bDestroyed) return;
                        if (!success) {
                            Toast.makeText(SwitchImageActivity.this, R.string.browser_viewer_delete_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mDeleted.add(path);
                        // The result is updated at once, so leaving right after a delete still
                        // reports it.
                        setReturn();
                        // Looked up by path, because mCur may have changed while the thread ran.
                        int i = mPaths.indexOf(path);
                        if (i >= 0) mPaths.remove(i);
                        mBitmaps.remove(path);
                        if (mPaths.isEmpty()) {
                            finish();
                            return;
                        }
                        // Deleting the last file moves to the new last one; otherwise the
                        // following file slides into mCur.
                        if (mCur >= mPaths.size()) mCur = mPaths.size() - 1;
                        showCurrent(true);
                    }
                });
            }
        }.start();
    }

    private void setReturn() {
        Intent data = new Intent();
        data.putExtra("dlgType", 2);
        // Flag, count and list all derive from mDeleted; the list passed is a new copy.
        data.putExtra("isDeletefile", !mDeleted.isEmpty());
        data.putExtra("imgPathLen", mDeleted.size());
        data.putStringArrayListExtra("imgPath", new ArrayList<String>(mDeleted));
        setResult(RESULT_OK, data);
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    protected void onDestroy() {
        bDestroyed = true;
        mImageView.shutHidetoolbarTime();
        // Drops the bitmap references; posted loads also stop adding to the map, because
        // bDestroyed is now true.
        mBitmaps.clear();
        super.onDestroy();
    }
}
