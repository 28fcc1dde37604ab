package com.selnelor.dv.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import java.util.ArrayList;

/**
 * Device settings rows. Rows whose view is a switch report its flips (a tap on the row flips it
 * too) through the OnItemSwitchChangeListener; other rows report taps through the
 * OnItemClickListener.
 */
public class PreferDvRecyAdapter extends RecyclerView.Adapter<PreferRecyAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemSwitchChangeListener {
        void onItemSwitchChange(int position, boolean isChecked);
    }

    private final PreferRecyAdapter rows;
    private final ArrayList<SettingItemModel> list;
    private OnItemClickListener onItemClickListener;
    private OnItemSwitchChangeListener onItemSwitchChangeListener;

    public PreferDvRecyAdapter(Context context, ArrayList<SettingItemModel> list) {
        this.rows = new PreferRecyAdapter(context, list);
        this.list = rows.list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemSwitchChangeListener(OnItemSwitchChangeListener listener) {
        this.onItemSwitchChangeListener = listener;
    }

    @Override
    public PreferRecyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return rows.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final PreferRecyAdapter.ViewHolder holder, int position) {
        SettingItemModel item = list.get(position);
        rows.bindRow(holder, item);
        if (item.getView() instanceof WeChatSwitchButton) {
            final WeChatSwitchButton sw = (WeChatSwitchButton) item.getView();
            sw.setOnCheckedChangeListener(new WeChatSwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(WeChatSwitchButton button, boolean isChecked) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && onItemSwitchChangeListener != null) {
                        onItemSwitchChangeListener.onItemSwitchChange(pos, isChecked);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sw.performClick();
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || !list.get(pos).isEnableClick()) {
                        return;
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(pos);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
