/*
 * Holds one RecyclerView row view and caches its child views by id, so repeated lookups skip
 * findViewById. Adapters create it through get, record the bound position with updatePosition, and
 * collect click-target ids with addListener for the adapter to wire after binding. The setters
 * return the holder for chaining. setText, setVisibility and setImageResource do nothing when the
 * id is missing from the layout.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class ViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;
    private View mConvertView;
    private Context mContext;
    private int mPosition;
    private int mLayoutId;
    /**
     * Insertion order is kept and duplicates are ignored, so targets are wired in the order they
     * were first registered. The set is never cleared.
     */
    private final LinkedHashSet<Integer> clickViewIds;

    public static ViewHolder get(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        // Passing the parent without attaching gives the view the parent's layout params and
        // leaves attaching to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(context, itemView, parent);
        holder.mLayoutId = layoutId;
        return holder;
    }


    /**
     * Changes the existing layout params in place without requesting a layout, so the new size
     * applies at the next layout pass.
     */
    public void afreshWH(int width, int height){
        if(mConvertView != null){
            mConvertView.getLayoutParams().width = width;
            mConvertView.getLayoutParams().height = height;
        }
    }

    public ViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
        mViews = new SparseArray<>();
        clickViewIds = new LinkedHashSet<>();
        // Tagging the row view with its holder lets code that only has the view get the holder
        // back.
        mConvertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id also comes back null here, so the lookup is repeated on each call for ids
        // the layout lacks.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view class, or assigning
        // the result throws ClassCastException.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public void updatePosition(int position) {
        mPosition = position;
    }

    public int getItemPosition() {
        return mPosition;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        if (tv != null) {
            tv.setText(text);
        }
        return this;
    }


    public ViewHolder setText(int viewId, @StringRes int textId) {
        TextView tv = getView(viewId);
        if (tv != null) {
            tv.setText(textId);
        }
        return this;
    }

    /**
     * False maps to GONE, not INVISIBLE, so the hidden view gives up its space.
     */
    public ViewHolder setVisibility(int viewId, boolean visible) {
        if (getView(viewId) != null) {
            if (visible)
                getView(viewId).setVisibility(View.VISIBLE);
            else
                getView(viewId).setVisibility(View.GONE);
        }
        return this;
    }

    public ViewHolder setImageResource(int viewId, @DrawableRes int resId) {
        ImageView imageView = getView(viewId);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
        return this;
    }

    public ViewHolder setTag(int viewId, Object obj) {
        // Unlike the text and image setters, this and the next two methods have no null check, so
        // the id must exist in the layout.
        getView(viewId).setTag(obj);
        return this;
    }

    public Object getTag(int viewId) {
        return getView(viewId).getTag();
    }

    public ViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ViewHolder addListener(int viewId) {
        clickViewIds.add(viewId);
        return this;
    }

    /**
     * Returns the live set rather than a copy, so changes made by the caller affect this holder.
     */
    public HashSet<Integer> getClickViewIds() {
        return clickViewIds;
    }
}
