/*
 * Binds each NewAppModelItem of the list to an inflated live_mode_item row, showing its icon, its
 * shown name, and a mark and selected state taken from isSelected. Row clicks read the holder's
 * adapter position when the click happens and pass it to the static listener. A click is passed on
 * only while the row is still bound to an item.
 */
package com.selnelor.dv.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.live.mode.NewAppModelItem;

import java.util.ArrayList;

/**
 * Rows of the new-app work-mode list: icon, name and a mark on the current mode. It keeps the
 * list instance it is given; the owner refills it and calls notifyDataSetChanged. The click
 * listener is static: the popup created last receives the clicks.
 */
public class CameraModelRecAdapter extends RecyclerView.Adapter<CameraModelRecAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * While this is null, row clicks are ignored.
     */
    private static OnItemClickListener onItemClickListener;

    private final ArrayList<NewAppModelItem> list;

    public CameraModelRecAdapter(ArrayList<NewAppModelItem> list) {
        this.list = list;
    }

    public static void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_mode_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        NewAppModelItem item = list.get(position);
        // An icon resource of 0 means the item has no icon. Clearing the drawable keeps a recycled
        // row from still showing the icon of the item it held before.
        if (item.getIconRes() != 0) {
            holder.icon.setImageResource(item.getIconRes());
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.name.setText(item.getModelName());
        holder.mark.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than taken from the bind
                // position, since rows can move or be recycled after binding. NO_POSITION means
                // the row no longer stands for an item.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final ImageView mark;

        ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.live_mode_icon);
            name = (TextView) v.findViewById(R.id.live_mode_name);
            mark = (ImageView) v.findViewById(R.id.live_mode_mark);
        }
    }
}
