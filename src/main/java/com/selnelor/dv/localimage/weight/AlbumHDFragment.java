/*
 * Shows a two-column grid of media items of one type and manages their selection and deletion. A
 * scan starts after a 500 ms delay. Its results replace the contents of mDatas, the list handed to
 * the adapter, and a handler message then redraws the grid. A tap either opens a preview or, in
 * selection mode, toggles the item in the shared CameraParmeras.deleteMap, which is keyed by file
 * path. MessageFileEvent codes drive selection mode, select-all, delete and rescan, but only while
 * CameraParmeras.CURRENT_PAGES is 0; the fragment registers with EventBus once its view exists and
 * unregisters in onDestroy.
 */
package com.selnelor.dv.localimage.weight;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gku.xtugo.R;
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

public class AlbumHDFragment extends Fragment implements MediaScanTask.CallBack, CommonAdapter.CommonClickListener {

    /**
     * Bundle key under which newFragment stores the media type that onViewCreated reads back.
     */
    private static final String ARG_TYPE = "type";

    /**
     * Media type passed to every scan and delete; it stays 0 when no arguments were set, and
     * refreshAlbum does nothing while it is not positive.
     */
    private int mType;

    /**
     * Single list instance given to the adapter; scans and selection changes mutate it in place
     * rather than replacing it.
     */
    private List<AlbumItemModel> mDatas = new ArrayList<>();

    private RecyclerView mRecyclerView;

    private AlbumSubAdapter mAdapter;

    /**
     * Puts the type in the arguments bundle, which the fragment keeps across recreation, rather
     * than in a constructor parameter.
     */
    public static AlbumHDFragment newFragment(int type) {
        AlbumHDFragment f = new AlbumHDFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        f.setArguments(bundle);
        return f;
    }

    //刷新UI的handler
    private  Handler handler=new Handler() {
        // Runs on the looper of the thread that constructed the fragment, so a scan result sent
        // here as an empty message refreshes the adapter on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("456464132", "onMessageEvent:  ------执行UI刷新" );
            mAdapter.notifyDataSetChanged();

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view is a bare RecyclerView built in code; initView attaches its decoration,
        // layout manager and adapter.
        mRecyclerView = new RecyclerView(getContext());
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The guard prevents a second registration when the view is recreated while this instance
        // stays alive, since unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to type 1; with no bundle at all, mType keeps its default
            // of 0.
            mType = bundle.getInt(ARG_TYPE, 1);
        }


            Log.d("4523132", "onViewCreated:  -----------------  查询媒体库   "+mType);
            initView();

    }

    public void initView() {
        // This runs before mAdapter is assigned. That works because refreshAlbum only posts a
        // delayed task to the current thread's looper, and that task cannot run until this method
        // returns.
        refreshAlbum();

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // The margin is read from resources on every offset query; only top, left and
                // right are set, so rows are separated by the top gap alone.
                int margin = getResources().getDimensionPixelSize(R.dimen.album_margin);

                outRect.top = margin;
                outRect.right = margin;
                outRect.left = margin;

            }
        });
        mAdapter = new AlbumSubAdapter(getContext(), mDatas);
        mAdapter.addCommonClickListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * This can be called before onCreateView, while mRecyclerView is still null; a rescan happens
     * only once the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mRecyclerView != null) {
                Log.d("4523132", "setUserVisibleHint:  ---------------    chazhao   "+mType);
                refreshAlbum();
            } else {
                Log.d("4523132", "setUserVisibleHint:  ---------------    mRecyclerView  还没初始化   ");
            }

        } else {
            Log.d("4523132", "setUserVisibleHint:  ---------------    不显现   ");
        }
    }

    private void refreshAlbum() {
        // With mType at 0 or below, no scan is started.
        if (mType > 0) {
            Log.d("456464132", "onMessageEvent:  ------开始刷新数据，重新去获取" );
            // The Handler is created on the calling thread, so the scan starts on that thread 500
            // ms later; getContext() is read only when the runnable runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    MediaScanTask mediaScanTask = new MediaScanTask(getContext(), FileUtils.getMediaPath(), mType);
                    Log.d("456464132", "run:  --------------   "+FileUtils.getMediaPath());
                    mediaScanTask.setResultCallback(AlbumHDFragment.this);
                    mediaScanTask.execute();

                }
            }, 500);

        }
    }

    @Override
    public void onScanResultCallback(List<AlbumItemModel> data) {
        Log.d("456464132", "onMessageEvent:  ------拿到数据了，刷新一下UI" );
        // Clears and refills the same list instead of assigning a new one, so the adapter built
        // over mDatas sees the new items; an empty result empties the grid.
        mDatas.clear();
        mDatas.addAll(data);
        Log.d("456464132", "onScanResultCallback:  --------------------       这里的数据长度是  "+mDatas.size());
            // The message's what value is ignored; the handler only calls notifyDataSetChanged.
            handler.sendEmptyMessage(0);


    }

    @Override
    public void onCommonClick(int adapterPosition) {

        // Outside selection mode, a tap opens the preview with the whole list, the tapped item's
        // index and this fragment's type.
        if (!CameraParmeras.IsSelectFiles) {
            // getIndexForPosition converts the adapter position before it is used as an index into
            // mDatas.
            int position = mAdapter.getIndexForPosition(adapterPosition);
            AlbumPreviewActivity.open(getContext(), mDatas, position, mType);
        } else {
            int position = mAdapter.getIndexForPosition(adapterPosition);

            Log.d("4531231032", "onCommonClick:  ------------------  " + position);
            // Toggles the item. Deselecting removes its path from deleteMap; selecting adds it
            // with the path as both key and value, so duplicate paths collapse into one entry.
            if (mDatas.get(position).isSelect()) {
                mDatas.get(position).setSelect(false);
                Log.d("4531231032", "onCommonClick:  ------------------  false");
                CameraParmeras.deleteMap.remove(mDatas.get(position).getPath());

            } else {
                Log.d("4531231032", "onCommonClick:  ------------------  true");
                mDatas.get(position).setSelect(true);
                CameraParmeras.deleteMap.put(mDatas.get(position).getPath(), mDatas.get(position).getPath());
            }

            mAdapter.notifyDataSetChanged();
            // Code 4 is posted after every selection change; the MessageFileEvent subscriber below
            // has no branch for 4, so this fragment ignores its own notice.
            MessageFileEvent messageFileEvent = new MessageFileEvent();
            messageFileEvent.setMESSAGE_EVENT(4);
            EventBus.getDefault().post(messageFileEvent);

        }

    }


    /**
     * Deletes each path with this fragment's type, empties the shared selection and starts a
     * rescan so the grid drops the deleted items.
     */
    private void deleteFiles(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            FileUtils.delete(list.get(i), getContext(), mType);

        }
        CameraParmeras.deleteMap.clear();


        refreshAlbum();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rescans on start only when MediaScanTask.isRefresh() returns true.
        if (MediaScanTask.isRefresh()) {
            refreshAlbum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 媒体库刷新监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent event) {

        // Rescans when the event reports a finished download or a clip.
        if (event.isDownloadFinish() || event.isClip()) {
            refreshAlbum();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFileEvent event) {

        Log.d("CURRENT_PAGES", "onMessageEvent:  ---------AlbumNormalFragment----------   " + CameraParmeras.CURRENT_PAGES);
        // Every code is ignored unless CURRENT_PAGES is 0, so among fragments using other page
        // values only this one reacts to the shared commands.
        if (CameraParmeras.CURRENT_PAGES == 0) {
            // Code 2 turns on the selection marker of every item without changing which items are
            // selected.
            if (event.getMESSAGE_EVENT() == 2) {
                Log.d("4531231032", "onMessageEvent:  --------------------    进入文件删除选择模式");
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setNeedShowSelect(true);
                }
                mAdapter.notifyDataSetChanged();

            } else if (event.getMESSAGE_EVENT() == 3) {
                // Code 3 hides the markers, clears every item's selection and the shared map, then
                // posts code 4.
                Log.d("4531231032", "onMessageEvent:  --------------------    退出文件删除选择模式");
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setNeedShowSelect(false);
                    mDatas.get(i).setSelect(false);
                }
                CameraParmeras.deleteMap.clear();

                mAdapter.notifyDataSetChanged();
                MessageFileEvent messageFileEvent = new MessageFileEvent();
                messageFileEvent.setMESSAGE_EVENT(4);
                EventBus.getDefault().post(messageFileEvent);
            } else if (event.getMESSAGE_EVENT() == 1) {
                Log.d("4531231032", "onMessageEvent:  ----------1----------    选中所有文件");
                // Code 1 starts from an empty map, so paths selected on other pages are dropped.
                // The map then holds exactly this page's paths; for example, three items with
                // distinct paths leave a size of 3.
                if (CameraParmeras.deleteMap.size() != 0) {
                    CameraParmeras.deleteMap.clear();

                }

                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setSelect(true);
                    CameraParmeras.deleteMap.put(mDatas.get(i).getPath(), mDatas.get(i).getPath());
                }
                Log.d("4531231032", "onMessageEvent:  -----------1---------    选中所有文件   " + CameraParmeras.deleteMap.size());
                mAdapter.notifyDataSetChanged();
                MessageFileEvent messageFileEvent = new MessageFileEvent();
                messageFileEvent.setMESSAGE_EVENT(4);
                EventBus.getDefault().post(messageFileEvent);

            } else if (event.getMESSAGE_EVENT() == 0) {
                // Code 0 copies the selected paths into a list first, because deleteFiles clears
                // deleteMap.
                ArrayList<String> arrayList = new ArrayList<>();

                // With an empty map, nothing is deleted and no code 5 is posted.
                if (CameraParmeras.deleteMap.size() != 0) {
                    for (String value : (Collection<String>) CameraParmeras.deleteMap.values()) {
                        arrayList.add(value);
                    }
                    deleteFiles(arrayList);
                    MessageFileEvent messageFileEvent = new MessageFileEvent();
                    // Code 5 is posted only after the deletions and the rescan request.
                    messageFileEvent.setMESSAGE_EVENT(5);
                    EventBus.getDefault().post(messageFileEvent);
                }


            } else if (event.getMESSAGE_EVENT() == 6) {
                // Code 6 only starts a rescan.
                refreshAlbum();
            }
        }
    }
    public void RefeshUI() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on resume only once initView has created the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
