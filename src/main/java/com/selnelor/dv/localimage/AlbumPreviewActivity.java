/*
 * Reads the item list, start index and media type from the intent that open builds. It lays out a
 * black frame with a pager and a "position/count" label at the top, and opens the pager on the
 * start index when that index is in range. Every page change updates the label. Taps from the
 * pager adapter arrive in onAlbumPreviewItemClick, which shows or hides the label for photos and
 * hands videos to another app through an ACTION_VIEW intent.
 */
package com.selnelor.dv.localimage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.localimage.adapter.AlbumPreviewPagerAdapter;
import com.selnelor.dv.localimage.utils.ToastUtils;
import com.selnelor.dv.refesh.AlbumItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of local album items: a ViewPager over AlbumPreviewPagerAdapter, opened on
 * the tapped item. Photos zoom (PhotoView); a tap on a video hands it to a player app.
 */
public class AlbumPreviewActivity extends Activity implements AlbumPreviewPagerAdapter.OnAlbumPreviewItemClickListener {

    /**
     * These are the keys of the extras that open writes and onCreate reads back. The list travels
     * as a Serializable ArrayList.
     */
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_TYPE = "type";

    private ViewPager mViewPager;
    private TextView mIndexView;
    private List<AlbumItemModel> mDatas;
    private int mType;

    /**
     * @param list  the album's items (copied into the intent)
     * @param index the item to show first
     * @param type  the album's media type (1 photos, 2 normal videos, 3 HD videos)
     */
    public static void open(Context context, List<AlbumItemModel> list, int index, int type) {
        Intent intent = new Intent(context, AlbumPreviewActivity.class);
        intent.putExtra(EXTRA_LIST, new ArrayList<AlbumItemModel>(list));
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_TYPE, type);
        // Android refuses to start an activity from a context that is not an activity unless the
        // intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        mDatas = (List<AlbumItemModel>) intent.getSerializableExtra(EXTRA_LIST);
        // A missing list becomes empty, so the pager has no pages and showIndex clears the label.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // Without extras the type defaults to 1 (photos) and the start item to 0.
        mType = intent.getIntExtra(EXTRA_TYPE, 1);
        int index = intent.getIntExtra(EXTRA_INDEX, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(this);
        mViewPager.setId(R.id.album_preview_pager);
        root.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mIndexView = new TextView(this);
        mIndexView.setId(R.id.album_preview_index);
        mIndexView.setTextColor(Color.WHITE);
        mIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mIndexView.setPadding(pad, pad, pad, pad);
        root.addView(mIndexView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        mViewPager.setAdapter(new AlbumPreviewPagerAdapter(mDatas, this));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // An out-of-range index, for example 5 for a 3-item list, leaves the pager on item 0.
        // Passing false skips the scroll animation.
        if (index >= 0 && index < mDatas.size()) {
            mViewPager.setCurrentItem(index, false);
        }
        // The label is set here for the start item. This covers index 0, where the page does not
        // change, so the listener may not be called.
        showIndex(mViewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        if (mDatas.size() == 0) {
            mIndexView.setText("");
        } else {
            // The position is shown 1-based, so position 2 of 5 items reads "3/5".
            mIndexView.setText((position + 1) + "/" + mDatas.size());
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public int getType() {
        return mType;
    }

    @Override
    public void onAlbumPreviewItemClick(int position) {
        // A position outside the list, for example a tap that arrives after the list changed, is
        // ignored.
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        AlbumItemModel model = mDatas.get(position);
        if (model.isImage()) {
            // A tap on a photo shows or hides the position bar.
            mIndexView.setVisibility(mIndexView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(model.getPath())), "video/*");
        // When no app can play the video, startActivity throws ActivityNotFoundException. Both
        // failures end in the same "can't play" toast, and the preview stays open.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, getString(R.string.local_cant_play));
        } catch (RuntimeException e) {
            // file:// uris are refused on newer systems
            ToastUtils.show(this, getString(R.string.local_cant_play));
        }
    }
}
