/*
 * Builds a vertical, centred tab in code: a square icon on top and a small label below. Both
 * children forward their clicks to the item, so one listener on the item covers every tap. Callers
 * set the content through setImage and setBtnText, or style the children through the getters.
 */
package com.selnelor.dv.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gku.xtugo.R;

/**
 * A bottom tab of the home screen: an icon over a label. The whole item takes the clicks.
 */
public class BottomButtomItem extends LinearLayout {

    private ImageView mImage;
    private TextView mTextView;

    public BottomButtomItem(Context context) {
        // The shorter constructors chain down to the three-argument one, so every path runs the
        // same setup.
        this(context, null);
    }

    public BottomButtomItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomButtomItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        // 26 dp converted to pixels for the icon's width and height; at density 2.0 that is 52 px,
        // and the cast drops any fraction.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
        mImage = new ImageView(context);
        mImage.setId(R.id.bottom_item_image);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImage, new LayoutParams(size, size));

        mTextView = new TextView(context);
        mTextView.setId(R.id.bottom_item_text);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A click on the icon or the label is a click on the item.
        OnClickListener toItem = new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                performClick();
            }
        };
        // Setting a listener makes each child clickable, so it takes its own touches; forwarding
        // to performClick is what still runs the item's listener.
        mImage.setOnClickListener(toItem);
        mTextView.setOnClickListener(toItem);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public ImageView getImage() {
        return mImage;
    }

    public void setImage(int resId) {
        mImage.setImageResource(resId);
    }

    public void setBtnText(String text) {
        mTextView.setText(text);
    }
}
