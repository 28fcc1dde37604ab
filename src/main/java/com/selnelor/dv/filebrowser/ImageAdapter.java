package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Grid adapter of the file browser: one cell per file with its thumbnail, name and selection marks
 * (pic_info, ImgItemMask). Thumbnails are loaded in the background by startTask for the cells the
 * screen asks for, through FileListManager's cache.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context mContext;
    /** Id of the grid view the adapter serves (R.id.ibImgGridView). */
    private final int mGridId;
    private ArrayList<HiDefine.PathConnection> mList;
    private final GetLocalPath mGetLocalPath;
    private String mSSID;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Map<String, Future<?>> mTasks = new HashMap<String, Future<?>>();
    /** While true (a touch scroll or another screen on top) getView does not start loads. */
    private boolean bNotFresh = false;

    public ImageAdapter(Context context, int gridId, ArrayList<HiDefine.PathConnection> list) {
        mContext = context;
        mGridId = gridId;
        mList = list;
        mGetLocalPath = new GetLocalPath(context);
        mSSID = mGetLocalPath.getStrSSID();
    }

    public void setFileList(ArrayList<HiDefine.PathConnection> list) {
        mList = list;
    }

    /** Redraws the grid; true also forgets the cells' shown thumbnails (the list was replaced). */
    public void setClearShow(boolean bClear) {
        bNotFresh = false;
        if (bClear) cancelAllTasks();
        notifyDataSetChanged();
    }

    public void setClearShowNotFresh(boolean bNotFresh) {
        this.bNotFresh = bNotFresh;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.browser_grid_item, parent, false);
        }
        HiDefine.PathConnection p = mList.get(position);
        v.setTag(p.strPath);
        ((TextView) v.findViewById(R.id.browser_item_name)).setText(p.strPath.substring(p.strPath.lastIndexOf('/') + 1));
        v.findViewById(R.id.browser_item_video).setVisibility(FileListManager.isPhoto(p.strPath) ? View.GONE : View.VISIBLE);
        int sel = p.bSelect ? View.VISIBLE : View.GONE;
        v.findViewById(R.id.pic_info).setVisibility(sel);
        v.findViewById(R.id.ImgItemMask).setVisibility(sel);
        ImageView iv = (ImageView) v.findViewById(R.id.browser_item_thumb);
        Bitmap bmp = FileListManager.getCachedThumbnail(p.strPath);
        iv.setImageBitmap(bmp);
        if (bmp == null && !bNotFresh) startTask(v, position);
        return v;
    }

    /** Loads the thumbnail of the item at position into the cell, unless it is shown already. */
    public void startTask(final View cell, int position) {
        if (cell == null || mList == null || position < 0 || position >= mList.size()) return;
        final String path = mList.get(position).strPath;
        final ImageView iv = (ImageView) cell.findViewById(R.id.browser_item_thumb);
        if (iv == null) return;
        Bitmap cached = FileListManager.getCachedThumbnail(path);
        if (cached != null) {
            if (path.equals(cell.getTag())) iv.setImageBitmap(cached);
            return;
        }
        synchronized (mTasks) {
            Future<?> f = mTasks.get(path);
            if (f != null && !f.isDone()) return;
            if (mExecutor.isShutdown()) return;
            final String ssid = mSSID;
            mTasks.put(path, mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bmp = FileListManager.loadThumbnail(path, ssid);
                    synchronized (mTasks) {
                        mTasks.remove(path);
                    }
                    if (bmp == null || Thread.currentThread().isInterrupted()) return;
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(cell.getTag())) iv.setImageBitmap(bmp);
                        }
                    });
                }
            }));
        }
    }

    public void cancelAllTasks() {
        synchronized (mTasks) {
            Iterator<Future<?>> it = mTasks.values().iterator();
            while (it.hasNext()) {
                it.next().cancel(true);
                it.remove();
            }
        }
    }

    /** Forgets the thumbnails of count items from firstPos (cells that left the screen). */
    public void clearAllBitmap(int firstPos, int count) {
        if (mList == null) return;
        for (int i = Math.max(0, firstPos); i < firstPos + count && i < mList.size(); i++) {
            FileListManager.removeCachedThumbnail(mList.get(i).strPath);
        }
    }

    public void removeBitmap(ArrayList<String> paths) {
        if (paths == null) return;
        for (String p : paths) FileListManager.removeCachedThumbnail(p);
    }

    /** The phone is on another camera network: thumbnails are now cached under the new SSID. */
    public void updateSSID() {
        mGetLocalPath.setClearSSID();
        mSSID = mGetLocalPath.getStrSSID();
        clearAllBitmap(0, getCount());
        notifyDataSetChanged();
    }

    public void release() {
        cancelAllTasks();
        mExecutor.shutdownNow();
    }
}
