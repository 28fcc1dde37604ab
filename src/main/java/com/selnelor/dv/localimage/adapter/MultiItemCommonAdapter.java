/*
 * Extends CommonAdapter to rows with several layouts. getItemViewType asks MultiItemTypeSupport
 * for a type from the position and item, and onCreateViewHolder turns that type into a layout id.
 * The -1 layout given to the base class is never inflated, because onCreateViewHolder is
 * overridden.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import java.util.List;

public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> {
    protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

    public MultiItemCommonAdapter(@NonNull Context context, @NonNull List<T> list, MultiItemTypeSupport multiItemTypeSupport) {
        super(context, -1, list);
        mMultiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mMultiItemTypeSupport.getLayoutId(viewType);
        return ViewHolder.get(mContext, parent, layoutId);
    }

    @Override
    public int getItemViewType(int position) {
        return mMultiItemTypeSupport.getItemViewType(position, mDatas.get(position));
    }

}
