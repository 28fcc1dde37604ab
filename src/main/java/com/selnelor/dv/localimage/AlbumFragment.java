package com.selnelor.dv.localimage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.localimage.adapter.AlbumPagerAdapter;
import com.selnelor.dv.localimage.obj.MessageFileEvent;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Container of the local album. It hosts AlbumPagerAdapter's pages in a ViewPager: one photo page,
 * or the normal and HD video pages with a tab for each. It keeps CameraParmeras.CURRENT_PAGES on
 * the page shown (2 photos, 1 normal video, 0 HD video), since the pages answer the selection
 * events only when it names them, and it asks before a delete of the selection.
 */
public class AlbumFragment extends Fragment {

    private static final String ARG_IS_PHOTO = "isPhoto";

    private boolean IsPhoto;
    private ViewPager mViewPager;
    private AlbumPagerAdapter mPagerAdapter;
    private TextView[] mTabs;
    private SwipeRefreshLayout mRefreshLayout;

    public AlbumFragment() {
        this(true);
    }

    public AlbumFragment(boolean isPhoto) {
        IsPhoto = isPhoto;
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_PHOTO, isPhoto);
        setArguments(bundle);
    }

    public boolean isPhoto() {
        return IsPhoto;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            IsPhoto = getArguments().getBoolean(ARG_IS_PHOTO, IsPhoto);
        }
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mPagerAdapter = new AlbumPagerAdapter(getChildFragmentManager(), getContext(), IsPhoto);
        if (!IsPhoto) {
            LinearLayout tabs = new LinearLayout(getContext());
            tabs.setId(R.id.album_tabs);
            tabs.setOrientation(LinearLayout.HORIZONTAL);
            int[] ids = {R.id.album_tab_normal, R.id.album_tab_hd};
            mTabs = new TextView[mPagerAdapter.getCount()];
            for (int i = 0; i < mTabs.length; i++) {
                final int page = i;
                TextView tab = new TextView(getContext());
                tab.setId(ids[i]);
                tab.setText(mPagerAdapter.getPageTitle(i));
                tab.setGravity(Gravity.CENTER);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                tab.setPadding(pad, pad, pad, pad);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(page);
                    }
                });
                tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                mTabs[i] = tab;
            }
            root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mViewPager = new ViewPager(getContext());
        mViewPager.setId(R.id.album_view_pager);
        // Pulling the list down rescans the page shown (code 6 reaches only that page).
        mRefreshLayout = new SwipeRefreshLayout(getContext());
        mRefreshLayout.setId(R.id.album_refresh);
        mRefreshLayout.addView(mViewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                Fragment page = currentPage();
                return page != null && page.getView() != null && page.getView().canScrollVertically(-1);
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                mRefreshLayout.setRefreshing(false);
            }
        });
        root.addView(mRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (CameraParmeras.IsSelectFiles) {
                    // The page left leaves select mode (clearing the selection), the new page
                    // enters it.
                    CameraParmeras.CURRENT_PAGES = pageCode(position == 0 ? 1 : 0);
                    EventBus.getDefault().post(new MessageFileEvent(3));
                    CameraParmeras.CURRENT_PAGES = pageCode(position);
                    EventBus.getDefault().post(new MessageFileEvent(2));
                }
                showCurrentPage();
            }
        });
        showCurrentPage();
    }

    /**
     * The CURRENT_PAGES value the page at this pager position answers to.
     */
    private int pageCode(int position) {
        if (IsPhoto) {
            return 2;
        }
        return position == 0 ? 1 : 0;
    }

    /**
     * Points CameraParmeras.CURRENT_PAGES at the page shown and marks its tab. Hosts call it again
     * when the album becomes visible after another screen changed CURRENT_PAGES.
     */
    public void showCurrentPage() {
        if (mViewPager == null) {
            return;
        }
        int position = mViewPager.getCurrentItem();
        CameraParmeras.CURRENT_PAGES = pageCode(position);
        if (mTabs != null) {
            for (int i = 0; i < mTabs.length; i++) {
                mTabs[i].setTextColor(i == position ? Color.BLACK : Color.GRAY);
                mTabs[i].setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
                mTabs[i].setSelected(i == position);
            }
        }
    }

    /**
     * The page fragment shown, or null before the pager has made it.
     */
    public Fragment currentPage() {
        if (mViewPager == null || !isAdded()) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mViewPager.getCurrentItem());
    }

    /**
     * Rescans the page shown, when this album is on screen.
     */
    public void refresh() {
        if (mViewPager == null || !isShown()) {
            return;
        }
        showCurrentPage();
        EventBus.getDefault().post(new MessageFileEvent(6));
    }

    private boolean isShown() {
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            if (f.isHidden()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back on screen (e.g. from the preview or another screen): the photo page rescans in its
        // own onStart, the video pages are told here.
        if (!IsPhoto && !CameraParmeras.IsSelectFiles) {
            refresh();
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    private boolean isCurrentAlbum() {
        if (IsPhoto) {
            return CameraParmeras.CURRENT_PAGES == 2;
        }
        return CameraParmeras.CURRENT_PAGES == 0 || CameraParmeras.CURRENT_PAGES == 1;
    }

    /**
     * Runs before the pages' handlers (higher priority, posting thread): a delete of a non-empty
     * selection of this album is held back until the user confirms it, then posted again marked
     * confirmed.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onMessageEvent(MessageFileEvent event) {
        if (event.getMESSAGE_EVENT() != 0 || event.confirmed || !isCurrentAlbum() || !isAdded()
                || CameraParmeras.deleteMap.size() == 0 || Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        EventBus.getDefault().cancelEventDelivery(event);
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.local_delete_confirm, CameraParmeras.deleteMap.size()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MessageFileEvent confirmed = new MessageFileEvent(0);
                        confirmed.confirmed = true;
                        EventBus.getDefault().post(confirmed);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
