package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * The browser's grid. A touch listener may take touches first (the pull-to-refresh header does):
 * when it returns true the grid does not see the touch.
 */
public class HiGridView extends GridView {

    public interface OnTouchEventListen {
        boolean OnTouchEvent(MotionEvent event);
    }

    private OnTouchEventListen mListen;

    public HiGridView(Context context) {
        super(context);
    }

    public HiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HiGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnToulisten(OnTouchEventListen listen) {
        mListen = listen;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mListen != null && mListen.OnTouchEvent(ev)) {
            // the grid gives up a press it had started
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
