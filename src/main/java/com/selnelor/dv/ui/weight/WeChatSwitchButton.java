/*
 * Draws a pill-shaped on/off switch whose track color and thumb side both follow the one checked
 * field. The click listener set in the constructor is the only path that notifies the
 * OnCheckedChangeListener, and it runs after toggle has already changed the state.
 */
package com.selnelor.dv.ui.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A small on/off switch drawn as a rounded track with a round thumb. A tap toggles it and tells
 * the OnCheckedChangeListener; setChecked from code does not.
 */
public class WeChatSwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(WeChatSwitchButton button, boolean isChecked);
    }

    private static final int COLOR_ON = Color.parseColor("#04BE02");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public WeChatSwitchButton(Context context) {
        this(context, null);
    }

    public WeChatSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made clickable so taps reach the listener below, which reads checked after toggle and so
        // reports the new state.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (listener != null) {
                    listener.onCheckedChanged(WeChatSwitchButton.this, checked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skips the redraw when the state is unchanged, so setChecked(true) on a checked switch
        // does nothing.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 by 28 dp in pixels (96 by 56 at density 2); resolveSize keeps an exact size
        // from the parent and caps the request at an at-most limit.
        float d = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (48 * d), widthMeasureSpec);
        int h = resolveSize((int) (28 * d), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Half the height is both the track's corner radius and the thumb's center height; at 56
        // px it is 28, so the track ends in semicircles.
        float r = h / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        // setColor replaces all four channels, so this alpha of 100 (of 255) fades only the track;
        // the thumb's setColor restores full opacity.
        if (!isEnabled()) {
            paint.setAlpha(100);
        }
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb sits one radius in from the right end when checked (96 - 28 = 68) or from the
        // left when not, 2 px smaller than the half height to leave a rim.
        float cx = checked ? w - r : r;
        canvas.drawCircle(cx, r, r - 2, paint);
    }
}
