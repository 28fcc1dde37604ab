/*
 * Lays out album items in date sections through SectionAdapter, using each item's formatted added
 * date as its section title. Headers are drawn in the header TextView of view_item_header. Each
 * cell is a square sized from the display width so that two fit per row, and getWH reports that
 * size. Each bind registers the image view as a click target, then loads the image with Glide,
 * center-cropped and without disk caching.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gku.xtugo.R;
import com.selnelor.dv.localimage.utils.SJCamTools;
import com.selnelor.dv.refesh.AlbumItemModel;

import java.util.List;

public class AlbumSubAdapter extends SectionAdapter<AlbumItemModel> {

    private int mItemWidth;// 宽高一样
    public AlbumSubAdapter(@NonNull Context context, @NonNull List<AlbumItemModel> list) {
        super(context, list, R.layout.view_image, new SectionSupport<AlbumItemModel>() {
            @Override
            public String getTitle(AlbumItemModel model) {
                return SJCamTools.formatDateForHMS(model.getAddedDate());
            }

            @Override
            public int sectionHeaderLayoutId() {
                return R.layout.view_item_header;
            }

            @Override
            public int sectionTitleTextViewId() {
                return R.id.header;
            }
        });

        // 计算item的宽高
        int margin = context.getResources().getDimensionPixelSize(R.dimen.album_margin) * 3;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        // Integer division drops any odd remaining pixel.
        mItemWidth = (point.x - margin) / 2;

    }

    @Override
    public void convert(ViewHolder holder, AlbumItemModel item) {
        // Calling this on every bind is harmless because the holder keeps ids in a set, so a
        // repeated id is not added twice.
        holder.addListener(R.id.iv_bg);
        holder.getView(R.id.select_iv).setVisibility(item.isNeedShowSelect() ? View.VISIBLE : View.INVISIBLE);
        ((ImageView)holder.getView(R.id.select_iv)).setImageResource(item.isSelect() ? R.drawable.icon_select : R.drawable.icon_un_select);
        Glide.with(mContext).load(item.getPath()).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().centerCrop()
                .into((ImageView)holder.getView(R.id.iv_bg));
    }

    @Override
    protected int[] getWH() {
        // Width and height are the same value because the cells are square.
        return new int[]{mItemWidth, mItemWidth};
    }
}
