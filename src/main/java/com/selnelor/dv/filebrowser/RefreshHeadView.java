/*
 * Pull-to-refresh container. The header sits at index 0 with height 0, above the child grid, and
 * the owner feeds touches to onTouch. A state machine moves NONE to PULL to RELEASE while
 * dragging; lifting in RELEASE moves to REFRESHING and calls the listener. Only finishRefreshing
 * returns it to NONE. The header height follows half the drag distance.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gku.xtugo.R;

/**
 * Pull-to-refresh container of the browser grid: a header above the HiGridView it holds grows
 * while the grid, scrolled to its top, is pulled down; released far enough it calls onRefresh,
 * and finishRefreshing hides it again.
 */
public class RefreshHeadView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    /**
     * NONE idle, PULL header shown below the threshold, RELEASE at or past it, REFRESHING waiting
     * for finishRefreshing.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_PULL = 1;
    private static final int STATUS_RELEASE = 2;
    private static final int STATUS_REFRESHING = 3;

    private final TextView mHeader;
    private PullToRefreshListener mListener;
    private int mStatus = STATUS_NONE;
    /**
     * Raw Y where the pull started, or -1 when no pull can start, because the grid was not at its
     * top.
     */
    private float mDownY = -1;
    /**
     * Minimum drag before a pull starts, so small finger jitter still goes to the grid.
     */
    private final int mTouchSlop;
    private final int mRefreshHeight;

    public RefreshHeadView(Context context) {
        this(context, null);
    }

    public RefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, for example 180 px at density 3; both the release threshold and the
        // height held while refreshing.
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setId(R.id.browser_refresh_header);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(R.string.browser_pull_refresh);
        // Index 0 puts the header above any child added later, and height 0 keeps it hidden until
        // a pull.
        addView(mHeader, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** The HiGridView inside this container. */
    public View getScrollView() {
        return findGrid(this);
    }

    /**
     * Depth-first search in child order; the first HiGridView found wins, and null means none.
     */
    private static HiGridView findGrid(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c instanceof HiGridView) return (HiGridView) c;
            if (c instanceof ViewGroup) {
                HiGridView g = findGrid((ViewGroup) c);
                if (g != null) return g;
            }
        }
        return null;
    }

    public void setOnRefreshListener(PullToRefreshListener listener) {
        mListener = listener;
    }

    /**
     * The only way out of REFRESHING; the owner calls it when its refresh work is done.
     */
    public void finishRefreshing() {
        mStatus = STATUS_NONE;
        setHeaderHeight(0);
        mHeader.setText(R.string.browser_pull_refresh);
    }

    /** Feeds a touch; true while the touch is a pull of the header (the grid must not use it). */
    public boolean onTouch(MotionEvent event) {
        // While refreshing, every touch is consumed, so the grid cannot scroll under the header.
        if (mStatus == STATUS_REFRESHING) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts a possible pull only if the grid is already at its top.
                mDownY = gridAtTop() ? event.getRawY() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDownY < 0) {
                    // A scroll that reaches the top mid-gesture starts the pull from that point
                    // instead of the original press.
                    if (gridAtTop()) mDownY = event.getRawY();
                    return false;
                }
                int dist = (int) (event.getRawY() - mDownY);
                // Before a pull starts, moves up to the touch slop are left to the grid. Once
                // pulling, small moves still update the header.
                if (mStatus == STATUS_NONE && dist <= mTouchSlop) return false;
                // Dragging back to or above the start point collapses the header and hands touches
                // back to the grid.
                if (dist <= 0) {
                    setHeaderHeight(0);
                    mStatus = STATUS_NONE;
                    return false;
                }
                // The header grows at half the finger's speed. At density 3, a 200 px drag gives a
                // 100 px header (PULL), and 360 px or more reaches the 180 px threshold (RELEASE).
                setHeaderHeight(dist / 2);
                mStatus = dist / 2 >= mRefreshHeight ? STATUS_RELEASE : STATUS_PULL;
                mHeader.setText(mStatus == STATUS_RELEASE ? R.string.browser_release_refresh : R.string.browser_pull_refresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (mStatus == STATUS_RELEASE) {
                    mStatus = STATUS_REFRESHING;
                    setHeaderHeight(mRefreshHeight);
                    mHeader.setText(R.string.browser_refreshing);
                    if (mListener != null) mListener.onRefresh();
                    return true;
                }
                // A pull released short of the threshold snaps back without a refresh.
                if (mStatus == STATUS_PULL) {
                    finishRefreshing();
                    return true;
                }
                return false;
            default:
                // Other actions, such as extra pointers, are consumed only while a pull is in
                // progress.
                return mStatus != STATUS_NONE;
        }
    }

    private boolean gridAtTop() {
        AbsListView grid = findGrid(this);
        if (grid == null) return false;
        // An empty grid counts as being at its top.
        if (grid.getChildCount() == 0) return true;
        // At the top means the first item is at position 0 and its top edge has not scrolled above
        // the grid's top padding.
        return grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
    }

    private void setHeaderHeight(int h) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // Skips setLayoutParams when the height is unchanged, avoiding a layout pass on every move
        // event.
        if (lp.height != h) {
            lp.height = h;
            mHeader.setLayoutParams(lp);
        }
    }
}
