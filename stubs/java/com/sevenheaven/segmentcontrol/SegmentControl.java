package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the segment control of the library com.7heaven.widgets:segmentcontrol, which no
 * registry here serves. A row of text segments, one selected; a tap selects a segment and calls
 * OnSegmentControlClickListener.onSegmentControlClick(index), also for the segment already
 * selected, as the library does. Only the members the app calls: setText(String...),
 * setOnSegmentControlClickListener, plus setSelectedIndex/getSelectedIndex.
 */
public class SegmentControl extends LinearLayout {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private OnSegmentControlClickListener mListener;
    private int mSelected = 0;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public SegmentControl(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public void setText(String... texts) {
        removeAllViews();
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(texts[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            tv.setClickable(true);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (mListener != null) mListener.onSegmentControlClick(index);
                }
            });
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (mSelected >= texts.length) mSelected = 0;
        updateColors();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    public void setSelectedIndex(int index) {
        mSelected = index;
        updateColors();
    }

    public int getSelectedIndex() {
        return mSelected;
    }

    private void updateColors() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            boolean sel = i == mSelected;
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(sel ? Color.WHITE : Color.TRANSPARENT);
            bg.setStroke(2, Color.WHITE);
            tv.setBackground(bg);
            tv.setTextColor(sel ? Color.BLACK : Color.WHITE);
        }
    }
}
