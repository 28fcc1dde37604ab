/*
 * Shows album items full-page in a ViewPager, inflating one view_album_preview_item per position.
 * Each image loads into a PhotoView that can zoom only for images, and a play icon is shown for
 * videos. Tapping the image reports its page position to the listener given at construction.
 * Because getItemPosition answers POSITION_NONE for every page, notifyDataSetChanged makes the
 * pager destroy and rebuild all live pages from the current list.
 */
package com.selnelor.dv.localimage.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gku.xtugo.R;
import com.selnelor.dv.refesh.AlbumItemModel;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AlbumPreviewPagerAdapter extends PagerAdapter {

    public interface OnAlbumPreviewItemClickListener {
        void onAlbumPreviewItemClick(int postion);
    }

    private OnAlbumPreviewItemClickListener mListener;

    private List<AlbumItemModel> mDatas;

    public AlbumPreviewPagerAdapter(List<AlbumItemModel> list, OnAlbumPreviewItemClickListener listener) {
        mDatas = list;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        AlbumItemModel model = mDatas.get(position);
        // Inflated with no root and added to the container by hand. The same view is returned as
        // the page key, which isViewFromObject matches by identity.
        View view = View.inflate(container.getContext(), R.layout.view_album_preview_item, null);
        PhotoView iv = (PhotoView) view.findViewById(R.id.iv_bg);
        iv.setZoomable(model.isImage());

        View play = view.findViewById(R.id.iv_play);
        container.addView(view);

        // Either flag being true shows the play icon, and both flags are always evaluated.
        if (model.isHDVideo() | model.isVideo()) {
            play.setVisibility(View.VISIBLE);
        } else {
            play.setVisibility(View.GONE);
        }
        Log.d("4561231", "instantiateItem:  --------------  " + model.getPath());
        // Both caches are skipped, so every time a page is created the bitmap is read again from
        // the file path.
        Glide.with(container.getContext()).load(model.getPath()).asBitmap().skipMemoryCache(true).
                diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(iv);
        view.setClickable(true);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position the page was created for. A data change rebuilds every
                // page, so this stays tied to the current list.
                if (mListener != null) mListener.onAlbumPreviewItemClick(position);
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
