/*
 * Shows a grid of thumbnails for files either on the phone or on the camera (DV), chosen by the
 * "filebrowserType" intent extra, with a segment control that swaps between a video list and an
 * image list. FileListManager produces each list, which becomes listPathCon, and posts progress to
 * priViewHan; ImageAdapter loads thumbnails lazily, driven by the grid's scroll listener. operType
 * is a small mode machine: 0 browses, and the popup menu moves it to 1 (delete), 2 (share) or 3
 * (download). In those modes, taps toggle selection, confirm runs doOperate and undo returns to 0.
 * Long-press popups, the image viewer and the delete/download dialogs report back through
 * onActivityResult keyed by "dlgType". Receivers are registered in onStart and removed in onStop,
 * while EventBus stays registered from onCreate to onDestroy.
 */
package com.selnelor.dv.filebrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gku.xtugo.R;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDeleteFile;
import com.selnelor.dv.biz.HiDownloadFile;
import com.selnelor.dv.biz.HiFileInfo;
import com.selnelor.dv.biz.HiShareFile;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.dv.imagelookover.SwitchImageActivity;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.player.VideoControlActivity;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Everything runs on the main thread: listeners, priViewHan, the receivers registered without a
 * handler, and the EventBus subscribers marked ThreadMode.MAIN all touch the list, scroll and mode
 * fields without locking.
 */
public class PriviewImageActvity extends Activity {

    private static final String TAG = "PriviewImageActvity";
    private ImageAdapter mImgAdapter;
    private HiGridView hiGridView;
    private SdcardReceiver mSdcardReceiver;
    /**
     * Number of bitmaps released from the first visible position when FileListManager asks to drop
     * all bitmaps.
     */
    private final int MAX_VISIBLE_COUNT = 50;
    /**
     * Updated on every onScroll call; mVisibleItemCount below is kept alongside it.
     */
    private int mFirstVisibleItem;
    /**
     * mLastFirstVisibleItem and mLastVisibleItemCount snapshot the visible window when a touch
     * scroll starts, so the idle handler can work out which positions left the screen.
     */
    private int mLastFirstVisibleItem;
    private int mLastVisibleItemCount;
    private int mVisibleItemCount;
    private PopupWindow preViewWindow;
    /**
     * The list the adapter shows and grid positions index into. It is reassigned, either to the
     * manager's mstrDVListFileForUI or to a list returned by getPhoneVideoUrl/getPhoneImageUrl.
     */
    private ArrayList<HiDefine.PathConnection> listPathCon = new ArrayList<>();
    private FileListManager mFilelistManager = new FileListManager();
    /**
     * Read from the intent in onCreate; it decides between phone and DV behaviour throughout.
     */
    private int mFilebrowserType = HiDefine.FILEBROESER_TYPE_PHONE;
    private ImageView ivModeMenu;
    private TextView tvSelectAll;
    private Button btnConfirm;
    private Button btnUndo;
    private TextView tvTitle;

    private LinearLayout lineFileInfo;
    private LinearLayout lineDelete;
    private LinearLayout lineShare;
    private LinearLayout lineDownload;

    private View loadingView;
    private View vLeftMargin;
    private View vRightMargin;
    private View layoutBack;
    /**
     * 0 browse, 1 delete, 2 share, 3 download, as set by menuDelete, menuShare and menuDownload;
     * UndoOperate puts it back to 0.
     */
    private int operType = 0;
    /**
     * Toggle state of the select-all text; every mode change resets it to false.
     */
    private boolean bSelectAll = false;
    private HiDeleteFile mDeleteFile = new HiDeleteFile();
    private HiDownloadFile mDownloadFile = new HiDownloadFile();
    /**
     * Count of items with bSelect set. It is kept in step by item taps and select-all, is reset to
     * 0 on mode changes, and drives updateConfirmText.
     */
    private int nSelectCount = 0;
    private WifiDisconnectReceiver mWifiDisReceiver;
    /**
     * SSID captured when Wi-Fi disconnects; on reconnect it is compared with the current SSID to
     * decide whether to refresh.
     */
    private String mStrSSID = null;
    /**
     * Grid position of the item whose long-press popup is open, or -1 when an action comes from
     * multi-selection. The result handlers branch on it and set it back to -1.
     */
    private int mLongPressPos = -1;
    private GetLocalPath mGetLocalPath;
    /**
     * While true, onScroll starts thumbnail tasks for every visible child. It stays true until a
     * call reports a non-zero visible count.
     */
    private boolean isRefresh = true;
    /**
     * Makes the one-time growth check in onScroll run once; handler messages 10, 5 and 6 can
     * re-arm it.
     */
    private boolean bLoadOnce = false;
    /**
     * False while the refresh header owns the touch, so a pull gesture does not also fire an item
     * click or long press.
     */
    private boolean isGridClickEnable = true;
    private RefreshHeadView refreshHeadView;
    private SegmentControl mSegmentHorzontal;
    /**
     * Last event value accepted by SdcardReceiver (5, 6 or 16); the message 8 branch of priViewHan
     * reads it.
     */
    private int mEvent = -1;
    /**
     * 0 after segment 0 (video list), 1 after segment 1 (image list). It picks which list to
     * reload and is passed to the share and download helpers.
     */
    private int shareType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Must precede setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_browser_gridview);
        // Registers onDvDisconnectionEvent and onMessageEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mFilebrowserType = this.getIntent().getIntExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_PHONE);
        // findView creates the views, the popup and mImgAdapter, so it has to run before
        // setTitile, photoOrDVswitch and setAdapter use them.
        findView();
        setTitile();
        photoOrDVswitch();
        hiGridView.setAdapter(mImgAdapter);
        DisplayMetrics dm2 = getResources().getDisplayMetrics();
        // In portrait (taller than wide) the side margin views are removed so the grid gets the
        // full width.
        if (dm2.heightPixels > dm2.widthPixels) {
            vLeftMargin.setVisibility(View.GONE);
            vRightMargin.setVisibility(View.GONE);
        }
        // Segment index 0 is labelled with file_video_normal and index 1 with file_photo_single;
        // the click handler below maps them to shareType 0 and 1.
        mSegmentHorzontal.setText(getString(R.string.file_video_normal), getString(R.string.file_photo_single));
        mSegmentHorzontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Shown before each reload; priViewHan hides it on MSG_LIST_LOADED or on some
                // message 8 outcomes.
                loadingView.setVisibility(View.VISIBLE);
                switch (index) {
                    case 0:
                        shareType = 0;
                        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                            // In phone mode the previous list object is emptied, then replaced by
                            // a freshly built video list.
                            listPathCon.clear();
                            listPathCon = mFilelistManager.getPhoneVideoUrl();
                            mImgAdapter.setFileList(listPathCon);
                            mImgAdapter.setClearShow(true);
                        } else {
                            // The DV reloads here first set mFileCount to -1 before calling
                            // getDVImageUrl, as onCreate and processDeleteFresh also do.
                            mFilelistManager.mFileCount = -1;
                            mFilelistManager.getDVImageUrl(false);
                            // listPathCon now aliases the manager's mstrDVListFileForUI, so
                            // changes the manager makes to it show up after notifyDataSetChanged.
                            listPathCon = mFilelistManager.mstrDVListFileForUI;
                            mImgAdapter.setFileList(listPathCon);
                            mImgAdapter.setClearShow(true);
                        }
                        // Leaves any selection mode, since selection flags and counts belonged to
                        // the list that was just replaced.
                        UndoOperate();
                        break;
                    case 1:
                        shareType = 1;
                        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                            listPathCon.clear();
                            listPathCon = mFilelistManager.getPhoneImageUrl();
                            mImgAdapter.setFileList(listPathCon);
                            mImgAdapter.setClearShow(true);
                        } else {
                            mFilelistManager.mFileCount = -1;
                            mFilelistManager.getDVImageUrl(true);
                            listPathCon = mFilelistManager.mstrDVListFileForUI;
                            mImgAdapter.setFileList(listPathCon);
                            mImgAdapter.setClearShow(true);
                        }
                        UndoOperate();
                        break;
                    default:
                        break;
                }
            }
        });
        // The manager uses these callbacks to free adapter bitmaps: one position for a single
        // removal, or MAX_VISIBLE_COUNT positions from the first visible one.
        mFilelistManager.setFileListManagerListen(new FileListManager.FileListManagerListener() {
            @Override
            public void onRemoveBitmap(int nIndex) {
                Log.d("453412311111", "onRemoveBitmap:--------------------------------      单张删除");
                mImgAdapter.clearAllBitmap(nIndex, 1);
            }

            @Override
            public void onRemoveAllBitmap() {
                mImgAdapter.clearAllBitmap(mFirstVisibleItem, MAX_VISIBLE_COUNT);
            }
        });
        hiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Taps are dropped while the refresh header is consuming a pull gesture.
                if (!isGridClickEnable) return;
                // In browse mode a tap opens the file. In any selection mode it flips the item's
                // bSelect, shows or hides the cell's mask and info views, and adjusts nSelectCount
                // by one.
                if (operType == 0) {
                    startImageDetail(listPathCon.get(position).strPath, position);
                } else {
                    View picInfo = v.findViewById(R.id.pic_info);
                    View vSelectPro = v.findViewById(R.id.ImgItemMask);
                    if (listPathCon.get(position).bSelect) {
                        Log.d("7894654222777", "onItemClick:  -------------------   11");
                        listPathCon.get(position).bSelect = false;
                        picInfo.setVisibility(View.GONE);
                        vSelectPro.setVisibility(View.GONE);
                        nSelectCount--;
                    } else {
                        Log.d("7894654222777", "onItemClick:  -------------------   12");
                        listPathCon.get(position).bSelect = true;
                        picInfo.setVisibility(View.VISIBLE);
                        vSelectPro.setVisibility(View.VISIBLE);
                        nSelectCount++;
                    }
                    // Keeps the confirm button's label and enabled state in line with the new
                    // count.
                    updateConfirmText();
                }
            }

        });
        hiGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // When a drag begins, pending loads are cancelled and the current window is
                    // snapshotted for the idle case below.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mImgAdapter.cancelAllTasks();
                        mImgAdapter.setClearShowNotFresh(true);
                        mLastFirstVisibleItem = mFirstVisibleItem;
                        mLastVisibleItemCount = mVisibleItemCount;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Free the bitmaps that scrolled out of view, then load the visible ones
                        // starting from the side the list moved towards.
                        int nScope = 0;
                        if (mLastFirstVisibleItem < mFirstVisibleItem) {
                            // Downward scroll: frees the positions that left the top, capped at
                            // the old visible count. Example: last first 10, count 12, now first
                            // 15, so nScope = min(5, 12) = 5 and clearAllBitmap(10, 5) runs.
                            nScope = (mFirstVisibleItem - mLastFirstVisibleItem) > mLastVisibleItemCount ? mLastVisibleItemCount : mFirstVisibleItem - mLastFirstVisibleItem;
                            mImgAdapter.clearAllBitmap(mLastFirstVisibleItem, nScope);
                            nScope = 0;
                        } else {
                            // Upward or no movement: frees the tail of the old window below the
                            // new one. Example: last first 20, count 12, now first 15, count 12,
                            // so the new end is 27, giving clearAllBitmap(27, 12 + 20 - 27 = 5).
                            // With no movement the scope works out to 0.
                            int nClearStart = (mFirstVisibleItem + mVisibleItemCount) > mLastFirstVisibleItem ? (mFirstVisibleItem + mVisibleItemCount) : mLastFirstVisibleItem;
                            nScope = (mFirstVisibleItem + mVisibleItemCount) < mLastFirstVisibleItem ? mLastVisibleItemCount : (mLastVisibleItemCount + mLastFirstVisibleItem - (mFirstVisibleItem + mVisibleItemCount));
                            mImgAdapter.clearAllBitmap(nClearStart, nScope);
                            // From here nScope is only a direction flag: 0 loads children from the
                            // first to the last, 1 loads from the last back to the first.
                            nScope = 1;
                        }

                        for (int i = 0; i < mVisibleItemCount; i++) {
                            if (nScope == 0) {
                                mImgAdapter.startTask(view.getChildAt(i), mFirstVisibleItem + i);
                            } else {
                                // The child index and the adapter position use the same offset,
                                // mVisibleItemCount - i - 1, so each view is paired with its own
                                // item.
                                mImgAdapter.startTask(view.getChildAt(mVisibleItemCount - i - 1), mVisibleItemCount - i - 1 + mFirstVisibleItem);
                            }
                        }
                        mImgAdapter.setClearShow(false);
                        break;
                    default:
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mFirstVisibleItem = firstVisibleItem;
                // On the first onScroll after a completed refresh, the old mVisibleItemCount (not
                // yet overwritten) is compared with the new count. If more children are now
                // visible, isRefresh is set again so this call loads them all.
                if (!bLoadOnce && !isRefresh) {
                    if (mVisibleItemCount < visibleItemCount) isRefresh = true;
                    bLoadOnce = true;
                }
                mVisibleItemCount = visibleItemCount;
                if (isRefresh) {
                    // isRefresh stays set while the reported count is 0, so loading is retried
                    // once children appear.
                    if (mVisibleItemCount != 0) isRefresh = false;
                    for (int i = 0; i < mVisibleItemCount; i++) {
                        mImgAdapter.startTask(view.getChildAt(i), mFirstVisibleItem + i);
                    }
                }
            }
        });
        hiGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {
                // Returning true consumes the long press, so no click follows, even when it is
                // ignored during a pull or in a selection mode.
                if (!isGridClickEnable) return true;
                if (operType != 0)
                    return true;

                // Extras choose which actions the popup offers. DV files get download and push
                // shown and share hidden; for phone files only push is set, to hidden. The popup's
                // reply comes back to onActivityResult.
                Intent intent = new Intent(PriviewImageActvity.this, PopupWinforPreviewActivity.class);
                Log.d("785453", "onItemLongClick: ----------------   " + listPathCon.get(position).strPath);
                intent.putExtra("OriFileName", listPathCon.get(position).strPath);
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                    intent.putExtra("bDownloadVisiable", true);
                    intent.putExtra("bShareVisiable", false);
                    intent.putExtra("bPushVisiable", true);
                } else {
                    intent.putExtra("bPushVisiable", false);
                }
                startActivityForResult(intent, 0);
                // Recorded for processPopupForWin and processDeleteConfirm; the result cannot
                // arrive before this line, because both run on the main thread.
                mLongPressPos = position;
                return true;
            }
        });
        refreshHeadView.setOnRefreshListener(new RefreshHeadView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling the header only ends the refresh animation; it triggers no reload.
                refreshHeadView.finishRefreshing();
            }
        });
        hiGridView.setOnToulisten(new HiGridView.OnTouchEventListen() {
            @Override
            public boolean OnTouchEvent(MotionEvent event) {
                // Only in DV browse mode can the header take the gesture; when it does, item
                // clicks are disabled and the event is consumed.
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && operType == 0) {
                    if (refreshHeadView.onTouch(event)) {
                        mImgAdapter.setClearShowNotFresh(false);
                        isGridClickEnable = false;
                        return true;
                    } else {
                        isGridClickEnable = true;
                        return false;
                    }
                }
                isGridClickEnable = true;
                return false;
            }
        });
        ivModeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        lineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the entry for the mode that is already active just closes the menu,
                // keeping the current selection.
                if (operType == 2) {
                    preViewWindow.dismiss();
                    return;
                }
                menuShare();
            }
        });

        lineDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (operType == 1) {
                    preViewWindow.dismiss();
                    return;
                }
                Log.d("78798787867876", "onClick:  -------------------   " + mFilelistManager.mstrDVListFile.size());
                menuDelete();
                Log.d("78798787867876", "onClick:  ------111111-------------   " + mFilelistManager.mstrDVListFile.size());
            }
        });

        lineDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (operType == 3) {
                    preViewWindow.dismiss();
                    return;
                }
                menuDownload();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOperate();
            }
        });
        btnUndo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UndoOperate();
            }
        });
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In browse mode the manager is stopped, pending loads cancelled and visible
                // bitmaps freed before finishing; in a selection mode back only leaves the mode.
                if (operType == 0) {
                    mFilelistManager.exit();
                    mImgAdapter.cancelAllTasks();
                    mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                    finish();
                } else {
                    UndoOperate();
                }
            }
        });
        tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The title reuses the back control's behaviour.
                layoutBack.performClick();
            }
        });
        tvSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Select-all toggles. When selecting, setSelectStatusAll's return value becomes
                // nSelectCount; when clearing, the count is zero. isRefresh makes the next
                // onScroll redraw the visible cells with their new marks.
                nSelectCount = 0;
                if (!bSelectAll) {
                    nSelectCount = mFilelistManager.setSelectStatusAll(mFilebrowserType, true);
                    btnConfirm.setEnabled(true);
                    bSelectAll = true;
                } else {
                    mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
                    nSelectCount = 0;
                    bSelectAll = false;
                }
                updateConfirmText();
                isRefresh = true;
                mImgAdapter.setClearShow(false);
            }
        });

        // Initial load uses the DV video path for both browser types; in phone mode onResume then
        // replaces it with the phone video list.
        mFilelistManager.mFileCount = -1;
        mFilelistManager.getDVImageUrl(false);
        listPathCon = mFilelistManager.mstrDVListFileForUI;
        mImgAdapter.setFileList(listPathCon);
        mImgAdapter.setClearShow(true);
        UndoOperate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent event) {
        finish();
    }

    /**
     * With nothing selected, the button shows the plain action name and is disabled. Otherwise it
     * shows the mode's format string with the count, for example delete_format with 3 when three
     * files are marked in delete mode. operType 0 matches no case, so the text is left as it was.
     */
    private void updateConfirmText() {
        if (nSelectCount == 0) {
            Log.d("7894654222777", "onClick:  ---------------------------    7");
            switch (operType) {
                case 1:
                    Log.d("7894654222777", "onClick:  ---------------------------    9");
                    btnConfirm.setText(String.format(getString(R.string.action_delete)));
                    break;
                case 2:
                    Log.d("7894654222777", "onClick:  ---------------------------    10");
                    btnConfirm.setText(String.format(getString(R.string.action_share)));
                    break;
                case 3:
                    Log.d("7894654222777", "onClick:  ---------------------------    8");
                    btnConfirm.setText(String.format(getString(R.string.action_download)));
                    break;
            }
            btnConfirm.setEnabled(false);

        } else {
            Log.d("7894654222777", "onClick:  ---------------------------    3");
            switch (operType) {
                case 1:
                    Log.d("7894654222777", "onClick:  ---------------------------    5");
                    btnConfirm.setText(String.format(getString(R.string.delete_format), nSelectCount));
                    break;
                case 2:
                    Log.d("7894654222777", "onClick:  ---------------------------    6");
                    btnConfirm.setText(String.format(getString(R.string.share_format), nSelectCount));
                    break;
                case 3:
                    Log.d("7894654222777", "onClick:  ---------------------------    4");
                    btnConfirm.setText(String.format(getString(R.string.download_format), nSelectCount));
                    break;
            }
            btnConfirm.setEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        // The Wi-Fi listener is started only for DV browsing. A new SdcardReceiver is registered
        // on each start and removed in onStop, and isRefresh makes thumbnails reload on return.
        starListenWifi();
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
            if (listPathCon != null) {
            }
        }
        isRefresh = true;
        mImgAdapter.setClearShow(false);
        mSdcardReceiver = new SdcardReceiver();
        registerReceiver(mSdcardReceiver, new IntentFilter("com.gku.xtugo.MESSAGE_ACTION"));
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFilelistManager != null)
            Log.d("7894654222777", "startImageDetail:  ----------返回来的时候列表个数是---------   " + mFilelistManager.mstrDVListFile.size());
        // While the image segment is active, the current list is kept untouched on resume.
        if (shareType == 1) return;
        // In phone mode the video list is rebuilt on each resume with shareType 0; in DV mode the
        // list is reloaded only if it is null.
        if (listPathCon == null || mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
            if (listPathCon != null) {
                listPathCon.clear();
            }
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                listPathCon = mFilelistManager.getPhoneVideoUrl();
            } else {
                mFilelistManager.getDVImageUrl(false);
                listPathCon = mFilelistManager.mstrDVListFileForUI;
            }
            mImgAdapter.setFileList(listPathCon);
            mImgAdapter.setClearShow(true);
        }
        UndoOperate();
        if (mFilelistManager != null)
            Log.d("7894654222777", "startImageDetail:  --------22222--返回来的时候列表个数是---------   " + mFilelistManager.mstrDVListFile.size());
    }

    @Override
    protected void onStop() {
        // Stops the Wi-Fi listener and the manager and cancels thumbnail loads. The receiver is
        // nulled after unregistering so it is not removed twice.
        stopLislenWifi();
        mFilelistManager.exit();
        mImgAdapter.cancelAllTasks();
        if (mSdcardReceiver != null) {
            unregisterReceiver(mSdcardReceiver);
            mSdcardReceiver = null;
        }
        super.onStop();
    }

    private void findView() {
        refreshHeadView = (RefreshHeadView) findViewById(R.id.refresh_header_view);
        // The grid is the scrollable child held by the refresh header, which is how the header can
        // intercept its pull gestures.
        hiGridView = (HiGridView) refreshHeadView.getScrollView();
        ivModeMenu = (ImageView) this.findViewById(R.id.ibPreviewMenu);
        tvSelectAll = (TextView) this.findViewById(R.id.ibSelectAll);
        tvTitle = (TextView) this.findViewById(R.id.ibtvTitle);
        btnConfirm = (Button) this.findViewById(R.id.ibConfirm);
        btnUndo = (Button) this.findViewById(R.id.ibUndo);
        loadingView = this.findViewById(R.id.loadingView);
        layoutBack = this.findViewById(R.id.ibback);
        vLeftMargin = this.findViewById(R.id.left_margin);
        vRightMargin = this.findViewById(R.id.right_margin);
        // FileListManager posts its results to priViewHan, which field initialisation has already
        // built by now.
        mFilelistManager.setHandler(priViewHan);
        // The adapter starts on the initially empty listPathCon; later loads swap lists through
        // setFileList.
        mImgAdapter = new ImageAdapter(this, R.id.ibImgGridView, listPathCon);
        mSegmentHorzontal = (SegmentControl) this.findViewById(R.id.segment_control);
        // The delete, share, download and info entries live in the separately inflated menu_file
        // layout shown by the popup, so they are looked up in menuView, not in the activity
        // layout.
        View menuView = View.inflate(this.getApplicationContext(), R.layout.menu_file, null);
        lineDownload = (LinearLayout) menuView.findViewById(R.id.ibdownload);
        lineShare = (LinearLayout) menuView.findViewById(R.id.ibshare);
        lineDelete = (LinearLayout) menuView.findViewById(R.id.ibdelete);
        lineFileInfo = (LinearLayout) menuView.findViewById(R.id.ibfileInfo);
        // A focusable popup sized to its content; showMenu anchors it under the menu icon.
        preViewWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        preViewWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mGetLocalPath = new GetLocalPath(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity are also fed to the header in DV browse mode; the
        // header's result is ignored here.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV && operType == 0) {
            refreshHeadView.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back in a selection mode only leaves the mode and consumes the key. In browse mode,
        // loads are cancelled and bitmaps freed before the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (operType != 0) {
                UndoOperate();
                return true;
            }
            mImgAdapter.cancelAllTasks();
            mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Frees the visible bitmaps and releases the adapter before leaving EventBus.
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
        mImgAdapter.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // requestCode and resultCode are not checked; dispatch depends only on the "dlgType"
        // extra. A missing key reads as 0 and matches no case.
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        int type = bundle.getInt("dlgType");

        switch (type) {
            case 1:
                processPopupForWin(bundle);
                break;
            case 2:
                processSwitchImage(bundle);
                break;
            case 3:
                Log.d("453412311", "onActivityResult:  ----------1111111-------------  删除  ");
                processDeleteConfirm(bundle);
                break;
            case 4:
                Log.d("453412311", "onActivityResult:  -----------------------    收到返回参数啦  删除文件完毕");
                processDeleteFresh(bundle);
                break;
            case 5:
                Log.d("453412311", "onActivityResult:  -----------  下载111111？");
                processDownloadOption(bundle);
                break;
        }
    }

    private void processSwitchImage(Bundle bundle) {
        // If the viewer reports deleted files, their bitmaps are dropped and each path is removed
        // from the manager list that matches the browser type.
        if (bundle.getBoolean("isDeletefile")) {
            int imgLen = bundle.getInt("imgPathLen");
            if (imgLen != 0) {
                ArrayList<String> imgArray = bundle.getStringArrayList("imgPath");
                mImgAdapter.removeBitmap(imgArray);

                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                    for (int i = 0; i < imgArray.size(); i++) {
                        mFilelistManager.deleteDVFileList(imgArray.get(i));
                    }
                } else {
                    for (int i = 0; i < imgArray.size(); i++) {
                        mFilelistManager.deletePhotoFileList(imgArray.get(i));
                    }
                }
            }
        }

        ((ActionCamApp) getApplication()).setPathList(null);
    }

    private void processPopupForWin(Bundle bundle) {
        // The popup's chosen action: 1 delete, 2 share, 3 download, 4 file info, each applied to
        // the long-pressed item. Case 1 keeps mLongPressPos so that processDeleteConfirm later
        // deletes just that item.
        int type = bundle.getInt("oprateType");
        switch (type) {
            case 1:
                mDeleteFile.confirmDeletefile(this);
                break;
            case 2:
                // The Wi-Fi listener is dropped before sharing; onStart registers it again.
                stopLislenWifi();
                ArrayList<String> array = new ArrayList<String>();
                array.add(listPathCon.get(mLongPressPos).strPath);
                HiShareFile.shareImg(this, array, shareType);
                mLongPressPos = -1;
                break;
            case 3:
                ArrayList<String> strArray = new ArrayList<String>();
                strArray.add(listPathCon.get(mLongPressPos).strPath);
                // ActionCamApp.lengths is a shared static list; it is emptied so it holds exactly
                // this file's size, matching the single path passed with it.
                if (ActionCamApp.lengths.size() != 0) ActionCamApp.lengths.clear();
                ActionCamApp.lengths.add(listPathCon.get(mLongPressPos).mediaModel.getSize());
                mDownloadFile.showSizeDialogUpdate(strArray, mGetLocalPath.getStrSSID(), this, shareType, ActionCamApp.lengths);
                mLongPressPos = -1;
                break;
            case 4:
                HiFileInfo.fileInfoDialog(this, listPathCon.get(mLongPressPos).strPath);
                mLongPressPos = -1;
                break;
        }
    }

    private void processDeleteFresh(Bundle bundle) {
        // The deleted indexes come from the application object, not from the bundle. Each one is
        // removed from the DV list, and a non-empty array gives the success toast while an empty
        // one gives the failure toast.
        ArrayList<Integer> intArray = ((ActionCamApp) getApplication()).getIntArray();
        for (int i = 0; i < intArray.size(); i++) {
            Log.d("453412311", "processDeleteFresh:   -----------   删除缩略图？？？");
            mFilelistManager.deleteDVFileList(intArray.get(i).intValue());
        }

        if (intArray.size() > 0) {
            Log.d("453412311", "processDeleteFresh:  ---------------   删除成功了？？");
            ToastManager.displayToast(this, R.string.deletefile_success);
        } else {
            Log.d("453412311", "processDeleteFresh:  ---------------   删除失败了？？");
            ToastManager.displayToast(this, R.string.delete_finish_failed);
        }
        isRefresh = true;
        Log.d("453412311", "processDeleteFresh:  --------------------  " + listPathCon.size());
        // Then the list for the active segment and browser type is rebuilt, the same way the
        // segment control does.
        if (shareType == 0) {
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                if (listPathCon != null) {
                    listPathCon.clear();
                }
                listPathCon = mFilelistManager.getPhoneVideoUrl();
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            } else {
                mFilelistManager.mFileCount = -1;
                mFilelistManager.getDVImageUrl(false);
                listPathCon = mFilelistManager.mstrDVListFileForUI;
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            }
        } else {
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
                if (listPathCon != null) {
                    listPathCon.clear();
                }
                listPathCon = mFilelistManager.getPhoneImageUrl();
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            } else {
                mFilelistManager.mFileCount = -1;
                mFilelistManager.getDVImageUrl(true);
                listPathCon = mFilelistManager.mstrDVListFileForUI;
                mImgAdapter.setFileList(listPathCon);
                mImgAdapter.setClearShow(true);
            }
        }
    }

    private void processDownloadOption(Bundle bundle) {
        int nOption = bundle.getInt("Option");
        mDownloadFile.downloadFileDialg(this, mGetLocalPath.getStrSSID(), nOption);
    }

    private void processDeleteConfirm(Bundle bundle) {
        // Nothing is deleted unless the reply carries oprateType true; mLongPressPos is cleared
        // either way at the end.
        if (bundle.getBoolean("oprateType", false)) {
            // A delete confirmed from multi-selection leaves the selection mode first; a
            // long-press delete was made in browse mode already.
            if (mLongPressPos == -1) {
                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
            }
            if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                Log.d("453412311", "processDeleteConfirm:  --------------------------  DV 相机内的删除");
                ArrayList<String> strArray = null;
                ArrayList<Integer> intArray = new ArrayList<Integer>();
                if (mLongPressPos == -1) {
                    Log.d("453412311", "processDeleteConfirm:  ------FILEBROESER_TYPE_DV--------   非长按删除");
                    // getSelectPath returns the selected paths and also fills intArray with their
                    // ids; startDeleteDlg then runs the camera-side delete.
                    strArray = mFilelistManager.getSelectPath(mFilebrowserType, false, intArray);
                } else {
                    Log.d("453412311", "processDeleteConfirm:  -------FILEBROESER_TYPE_DV-------   长按删除");
                    strArray = new ArrayList<String>();
                    strArray.add(listPathCon.get(mLongPressPos).strPath);
                    intArray.add(listPathCon.get(mLongPressPos).nPathID);
                }
                Log.d("453412311", "processDeleteConfirm:  -------------------   准备开始删除照片");
                mDeleteFile.startDeleteDlg(strArray, intArray, this);
            } else {
                isRefresh = true;
                if (mLongPressPos == -1) {
                    Log.d("85265211111", "processDeleteConfirm:  --------------   非长按删除");
                    mFilelistManager.deleteSelectFile(mFilebrowserType);
                } else {
                    Log.d("85265211111", "processDeleteConfirm:  --------------   长按删除");
                    String strPath = listPathCon.get(mLongPressPos).strPath;
                    // Phone files are deleted directly. A failed delete is only logged, and the
                    // grid entry is still removed below.
                    File file = new File(strPath);
                    if (file.exists()) {
                        if (!file.delete()) {
                            Log.d(TAG, file.getAbsolutePath() + " delete failed");
                        }
                    }
                    // The companion thumbnail shares the name with its last four characters
                    // replaced, so "/d/clip.MP4" gives "/d/clip.THM"; its delete result is
                    // ignored.
                    String strThm = strPath.substring(0, strPath.length() - 4) + ".THM";
                    file = new File(strThm);
                    file.delete();
                    // The bitmap at that position is freed before the item is removed, because
                    // removal shifts every later item up one position.
                    mImgAdapter.clearAllBitmap(mLongPressPos, 1);
                    listPathCon.remove(mLongPressPos);
                }
                mImgAdapter.setClearShow(false);
                ToastManager.displayToast(this, R.string.deletefile_success);
            }
        }
        mLongPressPos = -1;
    }

    // Reacts to the list refresh results posted by FileListManager.
    private Handler priViewHan = new Handler() {
        // Limits the delayed retries made for event 16 with an empty list.
        private final static int MAX_FRESH_COUNT = 3;
        private int mFreshCount = 0;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FileListManager.MSG_LIST_LOADED:
                    loadingView.setVisibility(View.GONE);
                    mImgAdapter.notifyDataSetChanged();
                    break;
                case 10:
                    // A true flag re-arms the loading checks, refreshes the adapter's SSID and
                    // redraws.
                    if ((boolean) msg.obj) {
                        isRefresh = true;
                        bLoadOnce = false;
                        mImgAdapter.updateSSID();
                        mImgAdapter.setClearShow(false);
                    }
                    break;
                case 8:
                    // A true flag redraws. For mEvent 5 it also clears the download cache for the
                    // current SSID and shows event_sdcard_not_exist; for mEvent 6 it shows
                    // event_sdcard_error. Both hide the loading view and reset the retry counter.
                    if ((boolean) msg.obj) {
                        isRefresh = true;
                        mImgAdapter.setClearShow(false);
                        switch (mEvent) {
                            case 5:
                                mFilelistManager.clearDownloadCache(mGetLocalPath.getStrSSID());
                                ToastManager.displayToast(PriviewImageActvity.this, R.string.event_sdcard_not_exist);
                                mFreshCount = 0;
                                loadingView.setVisibility(View.GONE);
                                break;
                            case 6:
                                ToastManager.displayToast(PriviewImageActvity.this, R.string.event_sdcard_error);
                                mFreshCount = 0;
                                loadingView.setVisibility(View.GONE);
                        }
                    } else {
                        // A freshly inserted card may not be ready yet; retry a few times.
                        if (mEvent == 16 && listPathCon.size() == 0 && mFreshCount < MAX_FRESH_COUNT) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mFilelistManager.refresh(8, 1);
                                    mFreshCount++;
                                }
                            }, 2000);
                        } else {
                            mFreshCount = 0;
                        }

                    }
                    break;
                case 5:
                case 6:
                    // Messages 5 and 6 re-arm the one-time check only when the flag is true, but
                    // always trigger a redraw.
                    if ((boolean) msg.obj) {
                        bLoadOnce = false;
                    }
                    isRefresh = true;
                    mImgAdapter.setClearShow(false);
                    break;
            }
        }
    };

    private void starListenWifi() {
        // Only DV browsing listens, and only one receiver exists at a time. It gets Wi-Fi state
        // changes plus the camera alive broadcast.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
            if (mWifiDisReceiver == null) {
                mWifiDisReceiver = new WifiDisconnectReceiver(this);
                mWifiDisReceiver.setOnWifilistener(new WifiDisconnectReceiver.setNetworkListener() {
                    @Override
                    public void onWifiStateChanged(NetworkInfo.DetailedState detail) {
                        Log.d(TAG, "detailedState" + detail);
                        switch (detail) {
                            case DISCONNECTED:
                                // On disconnect the current SSID is remembered and then cleared in
                                // GetLocalPath.
                                mStrSSID = mGetLocalPath.getStrSSID();
                                mGetLocalPath.setClearSSID();
                                break;
                            case CONNECTED:
                                // On connect a refresh is requested only if an SSID was remembered
                                // and it differs from the current one; reconnecting to the same
                                // network does nothing.
                                if (mStrSSID == null)
                                    return;
                                if (mStrSSID.equals(mGetLocalPath.getStrSSID()))
                                    return;
                                mFilelistManager.refresh(10, 2);
                        }
                    }

                });
                IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
                filter.addAction("com.gku.xtugo.DV_ISALIVE_ACTION");
                registerReceiver(mWifiDisReceiver, filter);
            }
        }
    }

    private void stopLislenWifi() {
        if (mWifiDisReceiver != null) {
            // The receiver is released before unregistering. The null reset lets onStop and the
            // share paths call this more than once.
            mWifiDisReceiver.release();
            unregisterReceiver(mWifiDisReceiver);
            mWifiDisReceiver = null;
        }
    }

    private void showMenu() {
        // The file-info entry is hidden in this menu.
        lineFileInfo.setVisibility(View.GONE);
        while (preViewWindow.getWidth() == 0) {
            Log.d(TAG, "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Offsets are in dp converted to pixels: on a density 2.0 screen the menu appears 148 px
        // left of and 26 px below the icon's bottom-left corner.
        preViewWindow.showAsDropDown(ivModeMenu, -(int) (74 * dm.density), (int) (13 * dm.density));
    }

    private void photoOrDVswitch() {
        // Phone browsing offers share but not download; DV browsing offers download but not share.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_PHONE) {
            lineDownload.setVisibility(View.GONE);
            lineShare.setVisibility(View.VISIBLE);
        } else {
            lineDownload.setVisibility(View.VISIBLE);
            lineShare.setVisibility(View.GONE);
        }
    }

    /**
     * Enters delete mode: shows the bottom toolbar, clears every selection flag, zeroes the count
     * and disables confirm until something is picked.
     */
    private void menuDelete() {
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_delete);
        operType = 1;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Same as menuDelete but for share mode, with select-all hidden.
     */
    private void menuShare() {
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_share);
        operType = 2;
        tvSelectAll.setVisibility(View.GONE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Same as menuDelete but for download mode, with select-all offered.
     */
    private void menuDownload() {
        tvTitle.setText(R.string.file_browser);
        findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
        btnConfirm.setText(R.string.action_download);
        operType = 3;
        tvSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        preViewWindow.dismiss();
        nSelectCount = 0;
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        mImgAdapter.setClearShow(false);
        mLongPressPos = -1;
        bSelectAll = false;
    }

    /**
     * Returns to browse mode: hides the toolbar and select-all, restores the title, clears every
     * selection flag and asks for a redraw of the visible cells.
     */
    private void UndoOperate() {
        operType = 0;
        findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
        tvSelectAll.setVisibility(View.GONE);
        setTitile();
        mFilelistManager.setSelectStatusAll(mFilebrowserType, false);
        isRefresh = true;
        mImgAdapter.setClearShow(false);
        bSelectAll = false;
        nSelectCount = 0;
    }

    private void doOperate() {

        Log.d("45631321", "doOperate:  -----------------   xiazai   type " + operType);
        // Delete only opens the confirmation, and the work continues in processDeleteConfirm.
        // Share and download act on the selected paths at once and then leave the mode.
        switch (operType) {
            case 1:
                mDeleteFile.confirmDeletefile(this);
                break;
            case 2:
                stopLislenWifi();
                ArrayList<String> array = mFilelistManager.getSelectPath(mFilebrowserType, false, null);
                HiShareFile.shareImg(this, array, shareType);
                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                break;
            case 3:
                Log.d("453412311", "doOperate:  -----------------  xiazai   " + shareType);
                ArrayList<String> array2;
                array2 = mFilelistManager.getSelectPath(mFilebrowserType, false, null);
                // The download dialog gets the selected paths together with the shared
                // ActionCamApp.lengths list as it currently stands.
                mDownloadFile.showSizeDialogUpdate(array2, mGetLocalPath.getStrSSID(), this, shareType, ActionCamApp.lengths);
                // Posts a message with what 0 and arg1 0 to priViewHan before the mode is reset.
                Message msg = priViewHan.obtainMessage();
                msg.what = 0;
                msg.arg1 = 0;
                priViewHan.sendMessage(msg);
                operType = 0;
                findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
                nSelectCount = 0;
                tvSelectAll.setVisibility(View.GONE);
                setTitile();
                bSelectAll = false;
                mImgAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void startImageDetail(String filePath, int pos) {
        Log.d("7894654222777", "startImageDetail: ---------------------   播放");
        if (filePath == null) return;
        // Visible thumbnails are freed before another screen opens.
        mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
        // Suffix checks are case-sensitive except for "dng". ".JPG" and any-case "dng" go to the
        // image viewer, a path ending "MP4" goes to the system viewer, and anything else, such as
        // "clip.LRV", goes to VideoControlActivity.
        if (!filePath.endsWith(".JPG") && !filePath.toLowerCase().endsWith("dng")) {
            Log.d("7894654222777", "onCreate:  ----------------  传送播放地址  " + filePath);
            if (filePath.endsWith("MP4")) {
                Log.d("7894654222777", "startImageDetail: ----------------------   MP4");
                // The MIME type is looked up from the extension, so the ACTION_VIEW intent can be
                // matched to a video-capable app.
                String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                mediaIntent.setDataAndType(Uri.parse(filePath), mimeType);
                startActivity(mediaIntent);

            } else {
                Log.d("7894654222777", "startImageDetail:  ----------11111---------   " + mFilelistManager.mstrDVListFile.size());
                Log.d("7894654222777", "onCreate:  ----------跳转----LRV-------  播放视频");
                // Builds the list of video paths for the player; if filePath is not in it, indexOf
                // passes -1 as "start".
                ArrayList<String> lis = mFilelistManager.getImageUrl(mFilebrowserType, listPathCon, FileListManager.TYPE_VIDEO);
                Log.d("7894654222777", "startImageDetail:  ----------11111---------   " + mFilelistManager.mstrDVListFile.size());
                Intent intent = new Intent(this, VideoControlActivity.class);
                intent.putExtra("start", lis.indexOf(filePath));
                intent.putStringArrayListExtra("list", lis);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                mImgAdapter.setClearShowNotFresh(false);
            }
        } else {

            Intent intent = new Intent(this, SwitchImageActivity.class);
            intent.putExtra("CurIndex", pos);
            intent.putExtra("PathNum", listPathCon.size());
            intent.putExtra("ShareType", 1);
            intent.putExtra("listPathCon", listPathCon);
            ArrayList<String> array = new ArrayList<String>();
            for (int i = 0; i < listPathCon.size(); i++) {
                array.add(listPathCon.get(i).strPath);
            }
            intent.putExtra("wifiSSID", mGetLocalPath.getStrSSID());
            ((ActionCamApp) getApplication()).setPathList(array);
            startActivityForResult(intent, 0);
            mImgAdapter.setClearShowNotFresh(true);
        }

    }

    private void setTitile() {
        // The title depends only on the browser type.
        if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV)
            tvTitle.setText(R.string.camera_gallery);
        else
            tvTitle.setText(R.string.phone_gallery);
    }


    /**
     * Registered in onStart for the app's message action. For events 5, 6 and 16 it frees visible
     * bitmaps and, in DV mode, asks for refresh(8, 3). The event value is stored in both modes for
     * priViewHan's message 8 branch.
     */
    class SdcardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int event = intent.getIntExtra("event", -1);
            Log.d(TAG, "event:" + event);
            if (event == 5 || event == 6 || event == 16) {
                if (mFilebrowserType == HiDefine.FILEBROESER_TYPE_DV) {
                    mImgAdapter.clearAllBitmap(mFirstVisibleItem, mVisibleItemCount);
                    mFilelistManager.refresh(8, 3);
                }
                mEvent = event;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent event) {
        if (event != null && event.isDownloadFinish()) {
            Log.d("66656565655665", "onMessageEvent:  ----------PIA-----------   刷新");
            UndoOperate();
            mImgAdapter.notifyDataSetChanged();
        }
        if (event.isRefershPriview()) {
            Log.d("45453435132", "onMessageEvent:  --------------------   收到刷新页面消息     " + shareType);
            listPathCon = mFilelistManager.getDVImageUrl(shareType != 0);
            mImgAdapter.setFileList(listPathCon);
            mImgAdapter.setClearShow(true);
            mImgAdapter.notifyDataSetChanged();
        }
        if (event.isSDCardFull()) {
            Log.d("avbngscvx", "downloadImage:  --------------  收到发送SD卡满消息");
            Toast.makeText(this, getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();
        }
    }

}
