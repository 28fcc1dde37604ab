package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Adapter that puts a header row before each run of items with the same SectionSupport title.
 * Adapter positions count headers and items together; getIndexForPosition maps an adapter position
 * back to the index of the item in the data list. In a GridLayoutManager a header spans the whole
 * row.
 */
public abstract class SectionAdapter<T> extends MultiItemCommonAdapter<T> {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    private SectionSupport<T> mSectionSupport;
    // title -> adapter position of its header, in list order
    private LinkedHashMap<String, Integer> mSections = new LinkedHashMap<>();
    // adapter positions of the headers, ascending
    private List<Integer> mHeaderPositions = new ArrayList<>();
    private int mSectionedSize = -1;

    public SectionAdapter(@NonNull Context context, @NonNull List<T> list, @LayoutRes final int layoutId, @NonNull SectionSupport<T> sectionSupport) {
        super(context, list, null);
        mLayoutId = layoutId;
        mSectionSupport = sectionSupport;
        mMultiItemTypeSupport = new MultiItemTypeSupport<T>() {
            @Override
            public int getLayoutId(int itemType) {
                return itemType == TYPE_SECTION ? mSectionSupport.sectionHeaderLayoutId() : layoutId;
            }

            @Override
            public int getItemViewType(int position, T t) {
                return TYPE_ITEM;
            }
        };
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                findSections();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                findSections();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                findSections();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                findSections();
            }
        });
        findSections();
    }

    private void findSections() {
        mSections.clear();
        mHeaderPositions.clear();
        int n = mDatas.size();
        for (int i = 0; i < n; i++) {
            String title = mSectionSupport.getTitle(mDatas.get(i));
            if (!mSections.containsKey(title)) {
                int position = i + mSections.size();
                mSections.put(title, position);
                mHeaderPositions.add(position);
            }
        }
        mSectionedSize = n;
    }

    private void ensureSections() {
        // The list is changed in place by its owner; a size change before the notify still
        // rebuilds the sections.
        if (mSectionedSize != mDatas.size()) {
            findSections();
        }
    }

    /**
     * Item width and height to give each item view, or null to keep the layout's own size.
     */
    protected int[] getWH() {
        return null;
    }

    @Override
    public int getItemCount() {
        ensureSections();
        return mDatas.size() + mSections.size();
    }

    @Override
    public int getItemViewType(int position) {
        ensureSections();
        return mHeaderPositions.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    /**
     * Index in the data list of the item at an adapter position (headers before it subtracted).
     */
    public int getIndexForPosition(int position) {
        ensureSections();
        int headers = 0;
        for (Integer headerPosition : mHeaderPositions) {
            if (headerPosition <= position) {
                headers++;
            }
        }
        return position - headers;
    }

    @Override
    public ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (viewType != TYPE_SECTION) {
            int[] wh = getWH();
            if (wh != null) {
                holder.afreshWH(wh[0], wh[1]);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_SECTION) {
            String title = mSectionSupport.getTitle(mDatas.get(getIndexForPosition(position + 1)));
            TextView tv = holder.getView(mSectionSupport.sectionTitleTextViewId());
            if (tv != null) {
                tv.setText(title);
            }
            return;
        }
        super.onBindViewHolder(holder, getIndexForPosition(position));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == TYPE_SECTION) {
                        return gridManager.getSpanCount();
                    }
                    return old != null ? old.getSpanSize(position) : 1;
                }
            });
        }
    }
}
