/*
 * Shows the local media items of one type in a two-column grid and lets the user pick files for
 * deletion. A MediaScanTask scans the media folder and hands back items, which are copied into
 * mDatas, the same list the adapter draws from; the adapter is then told to redraw through a
 * handler. Selection state lives in two places that must stay in step: each item's select flag and
 * the shared CameraParmeras.deleteMap keyed by path. Numbered MessageFileEvent codes over EventBus
 * drive selection and deletion, and the fragment posts code 4 after each selection change.
 */
package com.selnelor.dv.localimage.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.gku.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.localimage.AlbumPreviewActivity;
import com.selnelor.dv.localimage.adapter.AlbumSubAdapter;
import com.selnelor.dv.localimage.adapter.CommonAdapter;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.refesh.MediaScanTask;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends Fragment implements MediaScanTask.CallBack, CommonAdapter.CommonClickListener {

    /**
     * Bundle key under which newFragment stores the media type.
     */
    private static final String ARG_TYPE = "type";
    private RecyclerView mRecyclerView;
    private AlbumSubAdapter mAdapter;
    private List<AlbumItemModel> mDatas = new ArrayList<>();
    /**
     * Media type read from the arguments; zero, the value left when there are no arguments,
     * disables scanning.
     */
    private int mType;

    /**
     * 生成指定类型的Fragment
     *
     * @param type 媒体类型
     */
    public static AlbumFragment newFragment(int type) {
        // The type is stored in the arguments bundle rather than passed to a constructor, so it is
        // still there when the system recreates the fragment.
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view is a bare RecyclerView built in code; initView configures it once
        // onViewCreated runs.
        mRecyclerView = new RecyclerView(getContext());
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Paired with the unregister in onDestroy, so a view made again keeps the registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without the key yields type 1; with no bundle at all, mType stays 0 and
            // refreshAlbum never scans.
            mType = bundle.getInt(ARG_TYPE, 1);
        }
        initView();
    }

    public void initView() {
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // Each item gets album_margin on the top, left and right but none at the bottom;
                // the row below supplies the gap through its own top margin.
                int margin = getResources().getDimensionPixelSize(R.dimen.album_margin);

                outRect.top = margin;
                outRect.right = margin;
                outRect.left = margin;
            }
        });
        // The adapter holds mDatas itself, so later clear and addAll calls change what it shows
        // without needing a new adapter.
        mAdapter = new AlbumSubAdapter(getContext(), mDatas);
        mAdapter.addCommonClickListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView, while mRecyclerView is still null; in that
        // case the refresh is left to onStart.
        if (isVisibleToUser && mRecyclerView != null) {
            refreshAlbum();
        }
    }

    private void refreshAlbum() {
        Log.d("45353432123", "refreshAlbum:  ------------------------  刷新新图片    "+mType);
        // Only positive types are scanned. The scan is started through scanHandler, so the task is
        // built and executed on that handler's thread, not the caller's.
        if (mType > 0) {
            scanHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 扫描完毕后更新下
     *
     * @param list list
     */
    @Override
    public void onScanResultCallback(List<AlbumItemModel> list) {
        // Clearing before addAll stops repeated scans from stacking duplicates. The redraw is
        // posted through handler, so notifyDataSetChanged runs on that handler's looper.
        mDatas.clear();
        Log.d("454153132", "onScanResultCallback:  --------------   "+mDatas.size());
        mDatas.addAll(list);
        Log.d("454153132", "onScanResultCallback:  -------2-------   "+mDatas.size());
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onCommonClick(int position) {
        if (!CameraParmeras.IsSelectFiles) {
            // 如果没有进入删除状态
            int index = mAdapter.getIndexForPosition(position);
            // Outside selection mode, a tap opens the preview with the full list and the tapped
            // index.
            AlbumPreviewActivity.open(getContext(), mDatas, index, 2);
        } else {
            // 如果进入了删除状态 获取删除的路径
            int index = mAdapter.getIndexForPosition(position);
            // The item's select flag and deleteMap are toggled together. Because the path is both
            // key and value, a given path can be in the map only once.
            if (mDatas.get(index).isSelect()) {
                mDatas.get(index).setSelect(false);
                CameraParmeras.deleteMap.remove(mDatas.get(index).getPath());
            } else {
                mDatas.get(index).setSelect(true);
                CameraParmeras.deleteMap.put(mDatas.get(index).getPath(), mDatas.get(index).getPath());
            }

            mAdapter.notifyDataSetChanged();
            MessageFileEvent fileEvent = new MessageFileEvent();
            // Code 4 is posted after every selection change so that other listeners can react to
            // the new contents of deleteMap.
            fileEvent.setMESSAGE_EVENT(4);
            EventBus.getDefault().post(fileEvent);
        }


    }

    private void deleteFiles(ArrayList<String> list, Context context) {
        // Task IDs are passed as null, so only paths reach the delete dialog.
        startDeleteDlg(list, null, getActivity(), mType);
    }

    public void startDeleteDlg(ArrayList<String> localpaths, ArrayList<Integer> nTaskIDArray, Activity activity, int type) {
        // The path list travels through the application object instead of the intent. Only the
        // type, a progressType of 1 and, when not null, the task ID list go as extras.
        Intent intent = new Intent(activity, DlgForDeleteLocalProcessActivity.class);
        intent.putExtra("progressType", 1);
        intent.putExtra("TYPE", type);
        ((ActionCamApp) activity.getApplication()).setPathList(localpaths);
        if (nTaskIDArray != null)
            intent.putIntegerArrayListExtra("nTaskIDArray", nTaskIDArray);
        // Uses request code 0, so the result arrives in the host activity's onActivityResult.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Created on the thread that builds the fragment, so its messages run on that thread's looper.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message starts a fresh scan of FileUtils.getMediaPath for the current mType,
            // with this fragment as the callback.
            MediaScanTask task = new MediaScanTask(getContext(), FileUtils.getMediaPath(), mType);
            task.setResultCallback(AlbumFragment.this);
            task.execute();
        }
    };
    /**
     * Only redraws; onScanResultCallback has already replaced the data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Glide clears its disk cache only off the main thread. Looper.prepare gives this thread a
        // looper, and refreshAlbum itself only posts to scanHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Glide.get(getContext()).clearDiskCache();
                Looper.prepare();
                refreshAlbum();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent event) {
        // A download or clip adds files, so the list is rescanned; if the same event also carries
        // delete-finished, the album is scanned twice.
        if (event.isDownloadFinish()||event.isClip()){
            refreshAlbum();
        }
        if (event.isDeleteFinish()) {
            // The deleted paths are dropped from deleteMap before the rescan, so no stale
            // selection survives.
            CameraParmeras.deleteMap.clear();
            Log.d("shuaxin", "onMessageEvent:  -----------------  刷新");
            refreshAlbum();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent event) {
        // Every code is ignored unless CameraParmeras.CURRENT_PAGES is 2, and codes other than 0,
        // 1, 2, 3 and 6 are ignored as well.
        if (CameraParmeras.CURRENT_PAGES == 2) {
            // 进入选择状态
            if (event.getMESSAGE_EVENT() == 2) {
                // Code 2 shows the select marker on every item without selecting any of them.
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setNeedShowSelect(true);
                }
                mAdapter.notifyDataSetChanged();
            } else if (event.getMESSAGE_EVENT() == 3) {

                // 通知取消
                for (int i = 0; i < mDatas.size(); i++) {
                    // Code 3 leaves selection mode: each item loses its marker and its select
                    // flag, deleteMap is emptied, and code 4 then reports the empty selection.
                    mDatas.get(i).setNeedShowSelect(false);
                    mDatas.get(i).setSelect(false);
                }
                CameraParmeras.deleteMap.clear();
                mAdapter.notifyDataSetChanged();
                MessageFileEvent fileEvent = new MessageFileEvent();
                fileEvent.setMESSAGE_EVENT(4);
                EventBus.getDefault().post(fileEvent);
            } else if (event.getMESSAGE_EVENT() == 1) {
                // 选择全部
                if (CameraParmeras.deleteMap.size() != 0)
                    CameraParmeras.deleteMap.clear();
                // For code 1, deleteMap was emptied just above, so after this loop it holds
                // exactly the paths in mDatas.
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setSelect(true);
                    CameraParmeras.deleteMap.put(mDatas.get(i).getPath(), mDatas.get(i).getPath());
                }
                mAdapter.notifyDataSetChanged();

                MessageFileEvent fileEvent = new MessageFileEvent();
                fileEvent.setMESSAGE_EVENT(4);
                EventBus.getDefault().post(fileEvent);
            } else if (event.getMESSAGE_EVENT() == 0) {
                // 删除选择的文件
                ArrayList<String> list = new ArrayList<>();
                // Code 0 copies the selected paths into a list, starts the delete dialog and posts
                // code 5; with nothing selected it does nothing.
                if (CameraParmeras.deleteMap.size() != 0) {
                    Collection<String> collection = CameraParmeras.deleteMap.values();
                    for (String s : collection) {
                        list.add(s);
                    }
                    deleteFiles(list, getContext());

                    MessageFileEvent fileEvent = new MessageFileEvent();
                    fileEvent.setMESSAGE_EVENT(5);
                    EventBus.getDefault().post(fileEvent);
                }
            } else if (event.getMESSAGE_EVENT() == 6) {
                // Code 6 only rescans the album.
                refreshAlbum();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from mDatas on each resume; the null check covers an adapter that has not been
        // built yet.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
