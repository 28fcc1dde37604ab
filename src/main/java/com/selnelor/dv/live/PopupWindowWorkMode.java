/*
 * Shows a popup for choosing the camera's work mode, in one of two layouts picked by
 * CameraParmeras.IsNewAPP. In the older layout, fixed rows for the photo, multi and video groups
 * carry integer mode tags. Tapping a row hands the tag to G.dv.setWorkMode on a worker thread, or
 * stores it in G.dv.Nomode, and then closes the popup. In the newer layout, a RecyclerView lists
 * mode names from CameraParmeras.VideoModel or PhotoModel, and tapping one sends the name through
 * HttpProxy.setCurrentWorkModel on a worker thread. On success, the main-looper handler refreshes
 * the general-purpose values on another thread and then dismisses. The shared list field backs the
 * adapter, so each group switch clears it, refills it and notifies the adapter.
 */
package com.selnelor.dv.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.adapter.CameraModelRecAdapter;
import com.selnelor.dv.live.mode.NewAppModelItem;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

public class PopupWindowWorkMode extends PopupWindow {
    private LinearLayout oldVersionLayout;
    private static final String TAG = "PopupWindowWorkMode";

    private TextView tvMasterModeVideo;
    private TextView tvMasterModePhoto;
    private TextView tvMasterModeMulti;
    private ImageView ivCircleForVideo;
    private ImageView ivCircleForPhoto;
    private ImageView ivCircleForMulti;

    private LinearLayout modeGroupVideo;
    private LinearLayout modeGroupPhoto;
    private LinearLayout modeGroupMulti;

    private LinearLayout slaveModePhotoSingle;
    private LinearLayout slaveModePhotoTimer;
    private LinearLayout slaveModeVideoNormal;
    private LinearLayout slaveModeVideoLoop;
    private LinearLayout slaveModeVideoTimelapse;
    private LinearLayout slaveModeVideoSlow;
    private LinearLayout slaveModeMultiBurst;
    private LinearLayout slaveModeMultiTimelapse;
    private LinearLayout slaveModeMultiContinuous;
    private RelativeLayout circleRela1;
    private RelativeLayout circleRela2;
    private RelativeLayout circleRela3;
    private RecyclerView itemRecyclerView;
    // Selection markers per group (photo, multi, video); index is workMode / 10 and workMode % 10
    private ImageView[][] imageMarksNo = {new ImageView[2], new ImageView[3], new ImageView[4],};

    private CameraModelRecAdapter adapter;

    /**
     * In the new layout only the video and photo tabs have cases; the multi tab is hidden by
     * findViews and falls through the switch. changeGroupStr already clears, refills and notifies,
     * and the repeat below starts again with removeAllList, so the list still ends up holding one
     * copy of the group. Note the numbering here: 0 means video and 1 means photo.
     */
    private final View.OnClickListener masterModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(CameraParmeras.IsNewAPP){

                switch (v.getId()) {
                    case R.id.tvMasterModeVideo:
                        changeGroupStr(0);
                        removeAllList();
                        addVideoList(G.dv.Strmode);
                        Log.d("12131", "setUiByWorkMode:  --------tvMasterModeVideo--------  " + list.size());
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.tvMasterModePhoto:
                        changeGroupStr(1);
                        removeAllList();
                        addPhotoList(G.dv.Strmode);
                        Log.d("12131", "setUiByWorkMode:  --------tvMasterModePhoto--------  " + list.size());
                        adapter.notifyDataSetChanged();
                        break;
                }
            }else {

                // The old layout numbers its groups like the rows of imageMarksNo: 0 is photo, 1
                // is multi and 2 is video.
                switch (v.getId()) {
                    case R.id.tvMasterModeVideo: changeGroup(2); break;
                    case R.id.tvMasterModePhoto: changeGroup(0); break;
                    case R.id.tvMasterModeMulti: changeGroup(1); break;
                }
            }
        }
    };

    /**
     * Only attached in the old layout, where findViews has given each row an Integer tag of the
     * form group*10+item. The popup closes at once, without waiting for setWorkMode, which runs
     * off the UI thread.
     */
    private final  View.OnClickListener slaveModeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int mode = (Integer) (v.getTag());
            if (G.dv.supportWorkMode()) {
                new Thread() {
                    @Override
                    public void run() {
                        setName("SetWorkMode");
                        G.dv.setWorkMode(mode);
                    }
                }.start();
            } else {
                G.dv.Nomode = mode;
            }
            dismiss();
        }
    };

    private ArrayList<NewAppModelItem> list = new ArrayList<NewAppModelItem>();
    private Context mContext;

    /**
     * For the old layout: currWorkMode is a two-digit code, with the group in the tens and the
     * item in the units, as in the tags set by findViews.
     */
    public PopupWindowWorkMode(Context context,int currWorkMode) {
        super(LayoutInflater.from(context).inflate(R.layout.menu_work_mode, null), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        initView();
        setUiByWorkMode(currWorkMode);
    }
    /**
     * For the new layout: currWorkMode is a mode name, matched against CameraParmeras.VideoModel
     * to choose the list shown.
     */
    public PopupWindowWorkMode(Context context,String currWorkMode) {
        super(LayoutInflater.from(context).inflate(R.layout.menu_work_mode, null), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        initView();
        setUiByWorkMode(currWorkMode);
    }

    /**
     * The order matters because setListener and both setUiByWorkMode overloads use views that
     * findViews looks up from the inflated content.
     */
    private void initView() {
        // 设置弹出框外部可点击
        setOutsideTouchable(true);
        setTouchable(true);
        // A ColorDrawable of 0x000000 has zero alpha, so the background is transparent. A non-null
        // background is what PopupWindow relies on to react to outside touches on older platform
        // releases.
        setBackgroundDrawable(new ColorDrawable(0x000000));
        findViews(getContentView());
        setListener();
    }

    /**
     * Takes 0 for photo, 1 for multi and 2 for video. Any other value hides all three circles and
     * leaves the group layouts as they were.
     */
    private void changeGroup(int selected) {
        ivCircleForPhoto.setVisibility(View.INVISIBLE);
        ivCircleForVideo.setVisibility(View.INVISIBLE);
        ivCircleForMulti.setVisibility(View.INVISIBLE);
        switch (selected) {
            case 0:
                modeGroupPhoto.setVisibility(View.VISIBLE);
                ivCircleForPhoto.setVisibility(View.VISIBLE);
                modeGroupMulti.setVisibility(View.GONE);
                modeGroupVideo.setVisibility(View.GONE);
                break;
            case 1:
                modeGroupPhoto.setVisibility(View.GONE);
                modeGroupMulti.setVisibility(View.VISIBLE);
                ivCircleForMulti.setVisibility(View.VISIBLE);
                modeGroupVideo.setVisibility(View.GONE);
                break;
            case 2:
                modeGroupPhoto.setVisibility(View.GONE);
                modeGroupMulti.setVisibility(View.GONE);
                modeGroupVideo.setVisibility(View.VISIBLE);
                ivCircleForVideo.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Uses the new-layout numbering: 0 for video and 1 for photo. Unselected circles become GONE
     * rather than INVISIBLE, so they take no space.
     */
    private void changeGroupStr(int selected) {
        ivCircleForPhoto.setVisibility(View.INVISIBLE);
        ivCircleForVideo.setVisibility(View.INVISIBLE);
        switch (selected) {
            case 0:
                modeGroupPhoto.setVisibility(View.GONE);
                ivCircleForPhoto.setVisibility(View.GONE);
                modeGroupVideo.setVisibility(View.VISIBLE);
                ivCircleForVideo.setVisibility(View.VISIBLE);
                removeAllList();
                addVideoList(G.dv.Strmode);
                Log.d("12131", "changeGroupStr:  ---------333--------   " + list.size());
                adapter.notifyDataSetChanged();
                break;
            case 1:
                modeGroupPhoto.setVisibility(View.VISIBLE);
                ivCircleForPhoto.setVisibility(View.VISIBLE);
                modeGroupVideo.setVisibility(View.GONE);
                ivCircleForVideo.setVisibility(View.GONE);
                removeAllList();
                addPhotoList(G.dv.Strmode);
                Log.d("12131", "changeGroupStr:  ---------444--------   " + list.size());
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // Runs even on the default branch, translating whatever the list currently holds using the
        // device language code (for example "en").
        FileUtils.getInstance().replaceModelName(list, Locale.getDefault().getLanguage());
    }

    /**
     * Example: 21 gives g=2 and c=1, which is the video loop marker. Video slow is tagged 24, but
     * the video row has only four slots, so 24 is mapped to index 3. A code such as 35 gives g=3,
     * which fails the bounds check, so no marker is shown, and changeGroup(3) hides every circle.
     */
    private void setUiByWorkMode(int currWorkMode){
        hideAllMarker();
        int g = currWorkMode / 10;
        int c = currWorkMode == 24 ? 3 : currWorkMode % 10;
        if (g < imageMarksNo.length && c < imageMarksNo[g].length) {
            imageMarksNo[g][c].setVisibility(View.VISIBLE);
        }
        changeGroup(g);
    }
    /**
     * The layout manager must be set before the adapter so the RecyclerView can lay out items.
     */
    private void setUiByWorkMode(String mod){
         LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false);
         itemRecyclerView.setLayoutManager(manager);
        if(list.size() !=0){
            list.clear();
        }
        int g = -1;
        for (int i = 0; i < CameraParmeras.VideoModel.length; i++) {
            if(CameraParmeras.VideoModel[i].equals(mod)){
                g = 0;
                break;
            }
        }
        // Collapses the "not found" value of -1 to 1, so any name not in VideoModel, including an
        // unknown one, opens the photo list.
        g = g == 0 ? g : 1;
        // The adapter is created over the shared list field, and changeGroupStr fills that list
        // afterwards and calls notifyDataSetChanged.
        adapter = new CameraModelRecAdapter(list);
        Log.d("12131", "setUiByWorkMode:  --------23121332----------   " +list.size());
        itemRecyclerView.setAdapter(adapter);
        changeGroupStr(g);
        // The listener is set through the adapter class rather than an instance, so the popup
        // created last receives every item click until it is dismissed.
        CameraModelRecAdapter.setOnItemClickListener(new CameraModelRecAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d("yingxinqaunak98", "onItemClick:  ------------   点击列表");
                // The position indexes the shared list, so the list must not be rebuilt between
                // the adapter drawing its items and this click.
                final String SelectModel = list.get(position).getCameraModeName();
                // The old layout without work-mode support just closes. Otherwise message 0 is
                // sent only when setCurrentWorkModel returns true, so on failure the popup stays
                // open.
                if(!CameraParmeras.IsNewAPP) {
                    if (G.dv.supportWorkMode()) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                if (HttpProxy.setCurrentWorkModel(SelectModel, mContext)) {
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }.start();
                    } else {
                        dismiss();
                    }
                }else {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            boolean changed = HttpProxy.setCurrentWorkModel(SelectModel,mContext);
                            Log.d("yingxinqaunak98", "run:  --------------------  设置Model  " +SelectModel);
                            if (changed){
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                }
            }
        });
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // The adapter's listener is static: cleared so that it no longer holds this popup.
        CameraModelRecAdapter.setOnItemClickListener(null);
    }

    /**
     * Bound to the main looper, so dismiss runs on the UI thread. Message 0 starts a worker that
     * refreshes the mode values and then posts message 1, which guarantees the values are updated
     * before the popup closes.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:

                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            Log.d("changemodelog", "run:  -----------------    模式切换成功");
                            initCurModeSetItem();
                            handler.sendEmptyMessage(1);
                        }
                    }.start();
                    break;
                case 1:
                  dismiss();
                    break;
            }
        }
    };

    /**
     * Copies the "item" and "value" entries into G.dv.modeConfig, but only when the map is
     * non-null and its "item" entry is non-empty. Otherwise the previous values are kept.
     */
    private void initCurModeSetItem() {
        TreeMap<String, String> item = G.dv.getItemListName();
        if (item != null && !item.get("item").equals("")) {
            Log.d("changemodelog", "initCurModeSetItem:  -------------   重置当前通用值");
            G.dv.modeConfig.GeneralPurposeValuesList = item.get("item");
            G.dv.modeConfig.GeneralPurposeCurrentValue = item.get("value");
        }
    }

    /**
     * Appends one entry per VideoModel name without clearing, so callers call removeAllList first.
     * The drawable name is "ic_image_" plus the canonical name in lower case with spaces stripped;
     * for example, "Slow Motion" becomes "SlowRec" and then "ic_image_slowrec". A name unknown to
     * exchangeVideoModel gives just "ic_image_", and getIdentifier returns 0 when no drawable has
     * that name. currentMode must be non-null; the entry equal to it is flagged as selected.
     */
    private void addVideoList(String currentMode){
        int  i = 0;
        for ( i = 0; i < CameraParmeras.VideoModel.length; i++) {
            String imageName = "ic_image_"+exchangeVideoModel(CameraParmeras.VideoModel[i]).toLowerCase();
            if(imageName.contains(" ")){
                imageName =  imageName.replaceAll(" ","");
            }
            list.add(new NewAppModelItem(CameraParmeras.VideoModel[i],mContext.getResources().getIdentifier(imageName,"drawable",mContext.getPackageName()),currentMode.equals(CameraParmeras.VideoModel[i]),CameraParmeras.VideoModel[i],"Video"));
        }
        FileUtils.getInstance().replaceModelName(list, Locale.getDefault().getLanguage());
    }

    /**
     * Works the same way as addVideoList over PhotoModel. For example, "Timing Photo" becomes
     * "TimerPhoto" and then "ic_image_timerphoto".
     */
    private void addPhotoList(String currentMode){
        int  i = 0;
        for ( i = 0; i < CameraParmeras.PhotoModel.length; i++) {
           String imageName = "ic_image_"+exchangePhotoModel(CameraParmeras.PhotoModel[i]).toLowerCase();
            if(imageName.contains(" ")){
                imageName =  imageName.replaceAll(" ","");
            }
            list.add(new NewAppModelItem(CameraParmeras.PhotoModel[i],mContext.getResources().getIdentifier(imageName,"drawable",mContext.getPackageName()),currentMode.equals(CameraParmeras.PhotoModel[i]),CameraParmeras.PhotoModel[i],"Photo"));
        }
        FileUtils.getInstance().replaceModelName(list, Locale.getDefault().getLanguage());
    }


    /**
     * Maps both spellings of a photo mode to one canonical name, used only to build drawable
     * names. Any name not listed gives "".
     */
    private String exchangePhotoModel(String str){
        if(str.equals("NormalPhoto") || str.equals("Normal Photo")){
            return "NormalPhoto";
        }else if(str.equals("PhotoLapse") || str.equals("Timelapse Photo")){
            return "PhotoLapse";
        }else if(str.equals("TimerPhoto") || str.equals("Timing Photo")){
            return "TimerPhoto";
        }else if(str.equals("Burst") || str.equals("Burst Photo")){
            return "Burst";
        }else if(str.equals("Night Photo") || str.equals("Night Photo")){
            return "Night Photo";
        }else if(str.equals("Night Timelapse Photo") || str.equals("Night Timelapse Photo")) {
            return "Night Timelapse Photo";
        }else if(str.equals("Raw Photo") || str.equals("Raw Photo")) {
            return "Raw Photo";
        }
        return "";
    }
    /**
     * Maps both spellings of a video mode to one canonical name; for example, "Car Looping"
     * becomes "CarMode". Any name not listed gives "".
     */
    private String exchangeVideoModel(String str){
        if(str.equals("NormalVideo") || str.equals("Normal Video")){
            return "NormalVideo";
        }else if(str.equals("VideoLapse") || str.equals("Timelapse Video")){
            return "VideoLapse";
        }else if(str.equals("SlowRec") || str.equals("Slow Motion")){
            return "SlowRec";
        }else if(str.equals("CarMode") || str.equals("Car Looping")){
            return "CarMode";
        }else if(str.equals("VideoPhoto") || str.equals("Video and Photo")){
            return "VideoPhoto";
        }else if(str.equals("Quick Stories") || str.equals("Quick Stories")) {
            return "Quick Stories";
        }else if(str.equals("Under Water") || str.equals("Under Water")) {
            return "Under Water";
        }else if(str.equals("Time Stretch") || str.equals("Time Stretch")) {
            return "Time Stretch";
        }else if("Loop Video".equals(str)){
            return "Loop Video";
        }
        return "";
    }

    private void removeAllList(){
        list.clear();
    }

    /**
     * The slave rows are looked up only in the old layout's branch of findViews, so this condition
     * must stay the same as that one, or the rows would be null here.
     */
    private void setListener() {
        tvMasterModeVideo.setOnClickListener(masterModeListener);
        tvMasterModePhoto.setOnClickListener(masterModeListener);
        tvMasterModeMulti.setOnClickListener(masterModeListener);
        if(!CameraParmeras.IsNewAPP) {
            slaveModePhotoSingle.setOnClickListener(slaveModeListener);
            slaveModePhotoTimer.setOnClickListener(slaveModeListener);
            slaveModeMultiBurst.setOnClickListener(slaveModeListener);
            slaveModeMultiTimelapse.setOnClickListener(slaveModeListener);
            slaveModeMultiContinuous.setOnClickListener(slaveModeListener);
            slaveModeVideoNormal.setOnClickListener(slaveModeListener);
            slaveModeVideoLoop.setOnClickListener(slaveModeListener);
            slaveModeVideoTimelapse.setOnClickListener(slaveModeListener);
            slaveModeVideoSlow.setOnClickListener(slaveModeListener);
        }
    }

    /**
     * Acts only in the old layout, because only there does findViews fill every slot of
     * imageMarksNo.
     */
    private void hideAllMarker() {
        if(!CameraParmeras.IsNewAPP) {
            for (ImageView[] gs : imageMarksNo) {
                for (ImageView s : gs) {
                    s.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void findViews(View v) {
        tvMasterModeVideo = (TextView) v.findViewById(R.id.tvMasterModeVideo);
        tvMasterModePhoto = (TextView) v.findViewById(R.id.tvMasterModePhoto);
        tvMasterModeMulti = (TextView) v.findViewById(R.id.tvMasterModeMulti);
        ivCircleForVideo = (ImageView) v.findViewById(R.id.ivCircleForVideo);
        ivCircleForPhoto = (ImageView) v.findViewById(R.id.ivCircleForPhoto);
        ivCircleForMulti = (ImageView) v.findViewById(R.id.ivCircleForMulti);
        modeGroupVideo = (LinearLayout) v.findViewById(R.id.modeGroupVideo);
        modeGroupPhoto = (LinearLayout) v.findViewById(R.id.modeGroupPhoto);
        modeGroupMulti = (LinearLayout) v.findViewById(R.id.modeGroupMulti);
        circleRela1 = (RelativeLayout) v.findViewById(R.id.layout_1);
        circleRela2 = (RelativeLayout) v.findViewById(R.id.layout_2);
        circleRela3 = (RelativeLayout) v.findViewById(R.id.layout_3);
        itemRecyclerView = (RecyclerView) v.findViewById(R.id.item_recycler);
        oldVersionLayout = (LinearLayout) v.findViewById(R.id.layout_old_layout);
        // The tags encode group*10+item. Video slow is 24 rather than 23, which is why
        // setUiByWorkMode special-cases 24.
        if(!CameraParmeras.IsNewAPP) {

        slaveModePhotoSingle = (LinearLayout) v.findViewById(R.id.slaveModePhotoSingle);
        slaveModePhotoTimer = (LinearLayout) v.findViewById(R.id.slaveModePhotoTimer);
        slaveModeMultiBurst = (LinearLayout) v.findViewById(R.id.slaveModeMultiBurst);
        slaveModeMultiTimelapse = (LinearLayout) v.findViewById(R.id.slaveModeMultiTimelapse);
        slaveModeMultiContinuous = (LinearLayout) v.findViewById(R.id.slaveModeMultiContinuous);
        slaveModeVideoNormal = (LinearLayout) v.findViewById(R.id.slaveModeVideoNormal);
        slaveModeVideoLoop = (LinearLayout) v.findViewById(R.id.slaveModeVideoLoop);
        slaveModeVideoTimelapse = (LinearLayout) v.findViewById(R.id.slaveModeVideoTimelapse);
        slaveModeVideoSlow = (LinearLayout) v.findViewById(R.id.slaveModeVideoSlow);

        slaveModePhotoSingle.setTag(0);
        slaveModePhotoTimer.setTag(1);
        slaveModeMultiBurst.setTag(10);
        slaveModeMultiTimelapse.setTag(11);
        slaveModeMultiContinuous.setTag(12);
        slaveModeVideoNormal.setTag(20);
        slaveModeVideoLoop.setTag(21);
        slaveModeVideoTimelapse.setTag(22);
        slaveModeVideoSlow.setTag(24);

        // The rows hold 2 photo, 3 multi and 4 video markers, matching the array sizes declared on
        // the field.
        imageMarksNo[0][0] = (ImageView) v.findViewById(R.id.ivMarkPhotoSingle);
        imageMarksNo[0][1] = (ImageView) v.findViewById(R.id.ivMarkPhotoTimer);
        imageMarksNo[1][0] = (ImageView) v.findViewById(R.id.ivMarkMultiBurst);
        imageMarksNo[1][1] = (ImageView) v.findViewById(R.id.ivMarkMultiTimelapse);
        imageMarksNo[1][2] = (ImageView) v.findViewById(R.id.ivMarkMultiContinuous);
        imageMarksNo[2][0] = (ImageView) v.findViewById(R.id.ivMarkVideoNormal);
        imageMarksNo[2][1] = (ImageView) v.findViewById(R.id.ivMarkVideoLoop);
        imageMarksNo[2][2] = (ImageView) v.findViewById(R.id.ivMarkVideoTimelapse);
        imageMarksNo[2][3] = (ImageView) v.findViewById(R.id.ivMarkVideoSlow);
        }else {
            tvMasterModeMulti.setVisibility(View.GONE);
            circleRela3.setVisibility(View.GONE);
            oldVersionLayout.setVisibility(View.GONE);
            itemRecyclerView.setVisibility(View.VISIBLE);
        }
    }

}
