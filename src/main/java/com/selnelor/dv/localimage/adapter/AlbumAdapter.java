/*
 * Binds a list of AlbumItemModel entries into RecyclerView rows inflated from view_image_1. For
 * each row it loads the item's path into the image with Glide and shows or hides a date header, a
 * selection mark and a play overlay. Whether the header shows depends on comparing the item's
 * formatted date with the previous list entry's, so each run of equal dates gets one header. A
 * click on the image goes to the listener from setOnItemClickListener. That listener is read at
 * click time, so it can be set after rows are bound.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gku.xtugo.R;
import com.selnelor.dv.localimage.utils.SJCamTools;
import com.selnelor.dv.refesh.AlbumItemModel;

import java.util.List;

/**
 * Adapter for a single date-headed grid of album items. A header is shown only when an item's
 * date differs from the item before it in the list.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    /**
     * Rewritten from the previous item on every bind, so no value carries over from one bind to
     * the next.
     */
    private String currentDate = "";
    /**
     * Rows read this list by position. After it changes, the adapter must be notified before rows
     * show the new content.
     */
    public List<AlbumItemModel> list;
    private Context mContext;
    private int mType;

    // 定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // 声明接口变量
    public OnItemClickListener mOnItemClickListener;

    // 供外部调用，设置监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Looks up the four child views once per inflated row, so later binds reuse them. Tagging the
     * row view with the holder lets code that only has the view get the holder back.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ItemIcon, ItemSelect, VideoPlayBtn;
        private TextView DateTime;

        public ViewHolder(View view) {
            super(view);
            DateTime = (TextView) view.findViewById(R.id.header);
            ItemIcon = (ImageView) view.findViewById(R.id.iv_bg);
            ItemSelect = (ImageView) view.findViewById(R.id.select_iv);
            VideoPlayBtn = (ImageView) view.findViewById(R.id.iv_play);
            ButterKnife.bind(this, view);
            view.setTag(this);
        }
    }

    /**
     * A type of 1 hides the play overlay on every item. Any other value shows it.
     */
    public AlbumAdapter(List<AlbumItemModel> list, Context mContext, int type) {
        this.mType = type;
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public AlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_image_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        AlbumItemModel info = list.get(position);
        // Compared as a plain string with the previous item's formatted date, so grouping follows
        // whatever precision the formatter keeps.
        String tempDate = SJCamTools.formatDateForHMS(info.getAddedDate());
        if (null != tempDate) {
            Log.d("1213231", "onBindViewHolder:  ---------------  " + tempDate);
        }
        if (mType == 1) {
            // INVISIBLE keeps the overlay's space in the layout, so rows line up the same in both
            // modes.
            holder.VideoPlayBtn.setVisibility(View.INVISIBLE);
        } else {
            holder.VideoPlayBtn.setVisibility(View.VISIBLE);
        }
        // A header shows only when the item's date differs from the item before it in the list.
        // Otherwise it is hidden, also on a recycled view that showed one.
        currentDate = position == 0 ? "" : SJCamTools.formatDateForHMS(list.get(position - 1).getAddedDate());
        if (!currentDate.equals(tempDate)) {
            currentDate = tempDate;
            holder.DateTime.setText(currentDate);
            holder.DateTime.setVisibility(View.VISIBLE);
        } else {
            holder.DateTime.setVisibility(View.GONE);
        }

        // RESULT caches the transformed bitmap on disk. dontAnimate stops a fade from replaying
        // when a recycled row is rebound.
        Glide.with(mContext).load(info.getPath()).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate().centerCrop().into(holder.ItemIcon);

        // Both visibility and drawable are set on every bind, so a recycled row never keeps the
        // previous item's selection state.
        holder.ItemSelect.setVisibility(info.isNeedShowSelect() ? View.VISIBLE : View.INVISIBLE);
        holder.ItemSelect.setImageResource(info.isSelect() ? R.drawable.icon_select : R.drawable.icon_un_select);

        holder.ItemIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, not captured at bind time, so it follows
                    // moves that happened without a rebind. It can be RecyclerView.NO_POSITION
                    // while a layout is pending.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
