/*
 * Base RecyclerView adapter that inflates one layout for every row through ViewHolder.get and
 * leaves filling each row to the subclass's convert. After convert returns, each view id the
 * subclass registered with holder.addListener gets a click listener. That listener reports the
 * row's layout position to the single CommonClickListener, if one is set. Click targets must
 * therefore be registered inside convert so they exist when the base class wires them.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    /**
     * Taken from the runtime class, so each subclass gets its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    public CommonAdapter(@NonNull Context context, @LayoutRes int layoutId, @NonNull List<T> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mLayoutId = layoutId;
        mDatas = list;
    }

    public interface CommonClickListener {
        public void onCommonClick(int postion);
    }

    /**
     * Only one listener is kept, and a later addCommonClickListener call replaces it.
     */
    private CommonClickListener mListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Runs before convert, so convert can read the current position through getItemPosition.
        holder.updatePosition(position);
        convert(holder, mDatas.get(position));

        // The ids stay on the holder across binds. Each bind attaches a fresh listener that
        // replaces the view's previous one.
        HashSet<Integer> clickIds = holder.getClickViewIds();
        if (clickIds.size() > 0) {
            Iterator<Integer> iterator = clickIds.iterator();
            while (iterator.hasNext()) {
                Integer id = iterator.next();
                holder.getView(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.onCommonClick(holder.getLayoutPosition());
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public abstract void convert(ViewHolder holder, T item);

    public void addCommonClickListener(@NonNull CommonClickListener listener) {
        mListener = listener;
    }
}
