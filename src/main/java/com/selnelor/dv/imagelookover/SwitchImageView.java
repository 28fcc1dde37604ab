/*
 * Shows one bitmap fitted and centred in the view and lets the user drag it, pinch or double-tap
 * to zoom it, or swipe past either edge to ask the caller for the neighbouring image; the back and
 * next bitmaps are drawn beside it with a gap of one eighth of the view width. onTouchEvent only
 * updates the shared translation, ratio and progress fields, sets currentStatus and invalidates,
 * and onDraw then dispatches on currentStatus to the routine that rebuilds the shared matrix and
 * draws. Animations run through runSwitchImage, which the Handler reposts every 30 ms, stepping
 * fields according to mChangeStatus until a drawing routine removes it. Results reach the caller
 * as Message codes on the handlers given to setPageChange, which must be set, together with
 * setPlayBtn, before images or touches arrive. After a slide-in finishes (message 3), touch stays
 * disabled until the caller calls updateImageBitmap.
 */
package com.selnelor.dv.imagelookover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class SwitchImageView extends View {
    private static final String TAG = "SwitchImageView";

    /**
     * Values of currentStatus: onDraw picks its drawing routine from them, and several routines or
     * runnable ticks move the view on to another status as an animation proceeds.
     */
    private static final int STATUS_NO_NULL = 0; // 直接绘制当前图片

    private static final int STATUS_INIT = 1; // 初始化状态

    /**
     * Set by OnDoubleClick for the first frame of the double-tap zoom; that frame starts
     * runSwitchImage, whose ZOOM_IMAGE ticks switch to STATUS_SHOW_NORMAL.
     */
    private static final int STATUS_SHOW_DOUBLE_ZOOM = 2;

    private static final int STATUS_ZOOM = 3; // 缩放状态

    private static final int STATUS_MOVE = 4; // 移动状态

    private static final int STATUS_CHECK = 5; // 检查状态

    private static final int STATUS_MOVEUP = 6; // 图片恢复基础尺寸和位置

    /**
     * Set by updateImageBitmap; each draw in this status refits sourceBitmap through initBitmap
     * with a canvas, which also re-enables touch.
     */
    private static final int STATUS_UPDATE = 7;

    private static final int STATUS_BACK = 8; // 回到原位置

    private static final int STATUS_SHOW_NORMAL = 9; // 正常显示

    /**
     * Pixel tolerance for a tap: down and up points must differ by less than 12 on both axes.
     */
    private static final int ERROR_VALUE = 12;

    /**
     * Milliseconds between animation frames and between ticks of runSwitchImage.
     */
    private static final int STEP_TIME = 30;

    /**
     * Number of increments the double-tap zoom is split into when computing its per-frame steps.
     */
    private static final int ZOOM_STEP_NUM = 10; // 缩放动画 渐进步骤

    private static final int SWITCH_STEP_NUM = 8; // 当前图片移动 渐进步骤

    /**
     * Number of frames for the spring-back after a drag too short to turn the page.
     */
    private static final int CUR_IMAGE_STEP_NUM = 10;

    /**
     * Double tap zooms back to the initial ratio when the current ratio exceeds this multiple of
     * initRatio; otherwise it zooms to ZOOM_MAX_TIMES.
     */
    private static final float REF_TIMES = 2.0f; // 放大倍数 参考双击放大倍数

    private static final int ZOOM_MAX_TIMES = 4; // 放大最大倍数

    /**
     * One eighth of the view width is both the gap drawn between images and the drag distance that
     * triggers a page request; for a width of 1080 that is 135 px.
     */
    private static final int WIDTH_WEIGHT = 8;

    /**
     * The hide-toolbar timer ticks every HIDE_TOOLBAR_TIME ms and reports after this many ticks
     * with no touch, roughly four seconds.
     */
    private static final int HIDE_TOOLBAR_COUNT = 40;

    private static final int HIDE_TOOLBAR_TIME = 100;

    /**
     * Values of mChangeStatus; they select what each tick of runSwitchImage advances.
     */
    private static final int SHOW_CURIMAGE = 1;

    private static final int SWITCH_IMAGE = 2;

    private static final int ZOOM_IMAGE = 3;

    /**
     * Which animation runSwitchImage is currently driving; it is set by onDraw before the runnable
     * is posted.
     */
    private int mChangeStatus;

    /**
     * Shared by every draw; each use resets it, scales, then translates, so the translation is in
     * view pixels after scaling.
     */
    private Matrix matrix = new Matrix();

    /**
     * The image being shown and zoomed; null makes the drawing routines skip drawing and stop any
     * running animation.
     */
    private Bitmap sourceBitmap;

    /**
     * Neighbour to the right; while it is null, dragging that way past the image's resting edge is
     * refused.
     */
    private Bitmap nextBitmap;

    /**
     * Neighbour to the left; while it is null, dragging that way past the image's resting edge is
     * refused.
     */
    private Bitmap backBitmap;

    /**
     * View-pixel offset of the scaled current image's top-left corner, kept within bounds by the
     * drag and zoom checks.
     */
    private float totalTranslateX;

    private float totalTranslateY;

    /**
     * Animated x position used by spring-back and slide-in; it is stepped toward totalTranslateX
     * and snapped to it at the end.
     */
    private float oriTranslateX;

    private float oriTranslateY;

    private float totalRatio; // 当前bitmap 总的缩放比例

    private float initRatio; // bitmap 初始化时的缩放比例

    private int width; // 控件宽度

    private int height; // 控件高度

    private float movedDistanceX; // 手指移动的距离

    private float movedDistanceY; // 手指移动的距离

    // 记录上次手指移动时的横坐标最后一次移动事件
    private float lastXMove = -1;

    // 记录上次手指移动时的纵坐标最后一次移动事件
    private float lastYMove = -1;

    /**
     * x offset at which the neighbour was last drawn during a drag; its sign tells STATUS_INIT
     * which side the next slide-in comes from, and 0 means no slide.
     */
    private float lastXImgMove = 0;

    private float lastYImgMove = 0;

    /**
     * Scale of the image when the drag last drew a neighbour; switchImageMove draws the outgoing
     * image with it during the slide-in.
     */
    private float lastImgRatio = 0;

    private float lastImgbmpWidth = 0.0f; // 切换时图片的宽度

    /**
     * Pointer distance at the previous pinch step; the new distance divided by it gives that
     * step's scale factor.
     */
    private double lastFingerDis;

    /**
     * Midpoint of the two pointers; zoom keeps the image point under it fixed when the image is
     * larger than the view on that axis.
     */
    private float centerPointX;

    private float centerPointY;

    /**
     * Displayed size of the current image (bitmap size times totalRatio), used by every edge and
     * page-turn check.
     */
    private float currentBitmapWidth;

    private float currentBitmapHeight;

    /**
     * Scale factor of the last pinch step; zoom also applies it to the translation so the image
     * scales about the finger midpoint.
     */
    private float scaledRatio;

    /**
     * Per-frame x step of the slide-in, ±width/8 or 0 when there is no slide.
     */
    private float fSwitchProgress = 0.0f;

    /**
     * Per-frame x step of the spring-back, the remaining distance divided by CUR_IMAGE_STEP_NUM.
     */
    private float fBackProgress = 0.0f;

    private Handler pagehandle = null; // 翻页触发

    private Handler onClickHandle = null; // 单击触发

    /**
     * When true, pinch and double-tap zoom are ignored and the play button is shown again when a
     * gesture ends without a page turn.
     */
    private boolean bVideo = true; // 当前为视频

    private ImageView imgPlay = null; // 用于视频播放

    /**
     * Runs every animation and timer runnable on the thread that created the view, the same thread
     * that draws.
     */
    private Handler handler = new Handler();

    /**
     * True while no tap is pending; the first press clears it and schedules runOnclick, and a
     * second press before that runs is treated as a double tap.
     */
    private boolean mWaitDouble = true;

    /**
     * Cleared at the first press and set at ACTION_UP, so runOnclick can tell whether the finger
     * was lifted within the 350 ms window.
     */
    private boolean mTouchUp = true;

    /**
     * Counts hide-toolbar ticks since the last touch; onTouchEvent resets it.
     */
    private int mHidetoolbarTime = 0;

    /**
     * Per-frame pixel steps of the double-tap animation; the int cast drops fractions, and
     * ShowNormalImage's final snap to the target absorbs the remainder.
     */
    private int nZoomProgressX = 0;

    private int nZoomProgressY = 0;

    /**
     * Per-frame ratio step of the double-tap animation; its sign tells ShowNormalImage which way
     * to test for reaching the target.
     */
    private float fZoomProgressRatio = 0.0f;

    /**
     * End state of the double-tap animation, written by OnDoubleClick and applied exactly by
     * ShowNormalImage when the ratio reaches it.
     */
    private float targetTotalTranslateX = 0.0f;

    private float targetTotalTranslateY = 0.0f;

    private float targetTotalRatio = 0.0f;

    /**
     * Fit of nextBitmap by the same rules as initBitmap, computed by nextInitBitmap.
     */
    private float nextTotalTranslateX; // next bitmap 横向移动距离

    private float nextTotalTranslateY; // next bitmap 纵向移动距离

    private float nextInitRatio; // next bitmap 缩放比例初始时

    /**
     * Fit of backBitmap by the same rules as initBitmap, computed by backInitBitmap.
     */
    private float backTotalTranslateX; // back bitmap 横向移动距离

    private float backTotalTranslateY; // back bitmap 纵向移动距离

    private float backInitRatio; // back bitmap 缩放比例初始时

    private float backBitmapWidth; // back 图片的宽度

    /**
     * Last press and release points, -1 before any touch; they decide tap versus drag, and
     * xDownLocal/yDownLocal are also the double-tap zoom focus.
     */
    private float xDownLocal = -1;

    private float yDownLocal = -1;

    private float xUpLocal = -1;

    private float yUpLocal = -1;

    /**
     * False while an animation or page request is running; onTouchEvent then consumes events
     * without acting until a routine sets it back.
     */
    private boolean bEnableTouch = true;

    /**
     * Replaces the current image and refits it on the next draw; a null argument only re-enables
     * touch, letting the caller unblock the view without a new image.
     */
    public void updateImageBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            this.sourceBitmap = bitmap;
            this.currentStatus = STATUS_UPDATE;
            invalidate();
        } else {
            bEnableTouch = true;
        }
    }

    /**
     * Stores the right neighbour and computes its fit at once, using the width and height cached
     * by onLayout.
     */
    public void updateImageNext(Bitmap bitmap) {
        if (null != bitmap) {
            this.nextBitmap = bitmap;
            nextInitBitmap();
            Log.d(TAG, "nextBitmap.width = " + bitmap.getWidth() + "nextBitmap.getHeight = " + bitmap.getHeight());
        }
    }

    /**
     * Stores the left neighbour and computes its fit at once, using the width and height cached by
     * onLayout.
     */
    public void updateImageBack(Bitmap bitmap) {
        if (null != bitmap) {
            this.backBitmap = bitmap;
            backInitBitmap();
            Log.d(TAG, "backBitmap.width = " + bitmap.getWidth() + "backBitmap.getHeight = " + bitmap.getHeight());
        }
    }

    /**
     * Sets all three images and STATUS_INIT, so the next draw refits them and runs the slide-in;
     * with bDraw false nothing is drawn until something else invalidates. imgPlay must already be
     * set through setPlayBtn.
     */
    public void setImageBitmap(Bitmap sourceBitmap, Bitmap nextBitmap, Bitmap backBitmap, boolean bVideo, boolean bDraw) {
        this.sourceBitmap = sourceBitmap;
        this.nextBitmap = nextBitmap;
        this.backBitmap = backBitmap;
        this.currentStatus = STATUS_INIT;
        this.bVideo = bVideo;
        if (this.bVideo) {
            imgPlay.setVisibility(View.VISIBLE);
        } else {
            imgPlay.setVisibility(View.GONE);
        }
        if (bDraw) {
            invalidate();
            Log.d(TAG, "STATUS_INIT");
        }
    }

    public void setPlayBtn(ImageView imgPlay) {
        this.imgPlay = imgPlay;
    }

    /**
     * Stops the hide-toolbar tick chain by removing its pending post.
     */
    public void shutHidetoolbarTime() {
        handler.removeCallbacks(runHideToolBar);
    }

    /**
     * Restarts the hide-toolbar count from zero and posts the first tick; each tick reposts
     * itself.
     */
    public void openHidetoolbarTime() {
        mHidetoolbarTime = 0;
        handler.postDelayed(runHideToolBar, HIDE_TOOLBAR_TIME);
    }

    /**
     * Drawing state read by onDraw; touch handling, the runnables and the drawing routines all
     * write it.
     */
    private int currentStatus;

    public SwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Caches the view size only when the layout changed, and clears lastXImgMove so the next
     * STATUS_INIT draws without a slide.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            width = getWidth();
            height = getHeight();
            lastXImgMove = 0;
            Log.d(TAG, "lastXImgMove = " + lastXImgMove);
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "event.getActionMasked() = " + event.getActionMasked());
        // Any touch restarts the toolbar countdown, even while touch handling is disabled.
        mHidetoolbarTime = 0;
        if (!bEnableTouch) {
            Log.d(TAG, "bEnableTouch = " + bEnableTouch);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The play button is hidden at every press and shown again at ACTION_UP when no
                // page turn was requested.
                imgPlay.setVisibility(View.GONE);
                // Runs before the new press point is stored, so a double-tap check still compares
                // the first tap's own down and up points.
                processPressEvent();
                xDownLocal = event.getX();
                yDownLocal = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 当屏幕上已经有一个手指按住的情况下，另一个手指也落在了屏幕上，认为是双指触控事件
                if (event.getPointerCount() == 2) {
                    // Seeds the distance so the first two-finger move scales relative to where the
                    // fingers landed.
                    lastFingerDis = distanceBetweenFingers(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    float xMove = event.getX();
                    float yMove = event.getY();
                    // The -1 sentinel means no previous point, so the first move after a reset
                    // gives a zero step instead of a jump.
                    if (lastXMove == -1 && lastYMove == -1) {
                        lastXMove = xMove;
                        lastYMove = yMove;
                    }
                    currentStatus = STATUS_MOVE;
                    movedDistanceX = xMove - lastXMove;
                    movedDistanceY = yMove - lastYMove;
                    // Dragging horizontally past an image's resting edge (moveX is the centring
                    // margin of an image narrower than the view) is allowed only when the
                    // neighbour on that side is loaded. Vertical dragging can never expose a gap
                    // above or below.
                    float moveX = width > currentBitmapWidth ? (width - currentBitmapWidth) / 2 : 0;
                    // Example: width 1080 and an image 540 wide give moveX 270; with
                    // totalTranslateX 270, a step of +10 would put the left edge at 280, so it is
                    // zeroed when no back image exists.
                    if (totalTranslateX + movedDistanceX > moveX) {
                        if (null == backBitmap) {
                            movedDistanceX = 0;
                        }
                    } else if (width - (totalTranslateX + movedDistanceX) - moveX > currentBitmapWidth) {
                        if (null == nextBitmap) {
                            movedDistanceX = 0;
                        }
                    }

                    // Top may not move below 0 and the bottom may not rise above the view; an
                    // image shorter than the view, centred with a positive offset, therefore
                    // cannot move vertically at all.
                    if (totalTranslateY + movedDistanceY > 0) {
                        movedDistanceY = 0;
                    } else if (height - (totalTranslateY + movedDistanceY) > currentBitmapHeight) {
                        movedDistanceY = 0;
                    }

                    // Redraws only when the step survived the edge checks.
                    if (movedDistanceX != 0 || movedDistanceY != 0) {
                        invalidate();
                    }
                    lastXMove = xMove;
                    lastYMove = yMove;
                } else if (event.getPointerCount() == 2) {
                    // Pinch is ignored for video but still consumed.
                    if (bVideo) {
                        return true;
                    }
                    centerPointBetweenFingers(event);
                    double fingerDis = distanceBetweenFingers(event);
                    currentStatus = STATUS_ZOOM;
                    // 进行缩放倍数检查，最大只允许将图片放大4倍，最小可以缩小到初始化比例
                    if (totalRatio <= initRatio * ZOOM_MAX_TIMES && totalRatio >= initRatio) {
                        scaledRatio = (float) (fingerDis / lastFingerDis);
                        // Already at the maximum with fingers spreading: nothing is redrawn, but
                        // the distance is updated so a later pinch-in is measured from the current
                        // spread.
                        if (Math.abs(totalRatio - initRatio * ZOOM_MAX_TIMES) < 1.0E-7 && scaledRatio >= 1) {
                            lastFingerDis = fingerDis;
                            return true;
                        }
                        totalRatio = totalRatio * scaledRatio;
                        if (totalRatio > initRatio * ZOOM_MAX_TIMES) {
                            totalRatio = initRatio * ZOOM_MAX_TIMES;
                            Log.d(TAG, "totalRatio = " + totalRatio);
                        } else if (totalRatio < initRatio) {
                            totalRatio = initRatio;
                        }

                        invalidate();
                        // Each step scales relative to the previous step, not to the first touch.
                        lastFingerDis = fingerDis;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the finger that is leaving; clearing the last point
                // keeps the remaining finger's next move from jumping by the distance between
                // fingers.
                if (event.getPointerCount() == 2) {
                    // 当手指离开屏幕时,将临时值还原
                    lastXMove = -1;
                    lastYMove = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                lastXMove = -1;
                lastYMove = -1;
                mTouchUp = true;
                xUpLocal = event.getX();
                yUpLocal = event.getY();
                if (event.getPointerCount() == 1) {
                    // Message codes to pagehandle: 1 asks for the left neighbour, 2 for the right
                    // one; switchImageMove sends 3 when a slide-in ends.
                    Message message = pagehandle.obtainMessage();
                    message.what = 0;
                    float moveX = 0.0f;
                    if (width > currentBitmapWidth) {
                        moveX = (width - currentBitmapWidth) / 2;
                    }
                    // Start position for a possible spring-back animation.
                    oriTranslateX = totalTranslateX;
                    // Left edge pulled right of its resting margin by more than width/8 (135 px
                    // for 1080) requests the previous page; touch stays off until the caller
                    // responds. Example: full-width image at 200 pages, at 100 it springs back
                    // with fBackProgress (0 − 100) / 10 = −10 per frame.
                    if (totalTranslateX - moveX > width * 1.0f / WIDTH_WEIGHT) {
                        // 翻页
                        message.what = 1;
                        bEnableTouch = false;
                    } else if (totalTranslateX - moveX <= width * 1.0f / WIDTH_WEIGHT && totalTranslateX - moveX > 0) {
                        // 移动距离不足，回弹到原位置
                        totalTranslateX = 0;
                        if (width > currentBitmapWidth) {
                            totalTranslateX = (width - currentBitmapWidth) / 2;
                        }
                        currentStatus = STATUS_MOVEUP;
                        fBackProgress = (totalTranslateX - oriTranslateX) / CUR_IMAGE_STEP_NUM;
                        invalidate();
                    } else if ((width - currentBitmapWidth - totalTranslateX - moveX) > width * 1.0f / WIDTH_WEIGHT) {
                        message.what = 2;
                        bEnableTouch = false;
                    } else if ((width - currentBitmapWidth - totalTranslateX - moveX) <= width * 1.0f / WIDTH_WEIGHT
                            && ((width - currentBitmapWidth - totalTranslateX - moveX) > 0)) {
                        // 移动距离不足，回弹到原位置
                        totalTranslateX = width - currentBitmapWidth;
                        if (width > currentBitmapWidth) {
                            totalTranslateX = (width - currentBitmapWidth) / 2;
                        }
                        currentStatus = STATUS_MOVEUP;
                        fBackProgress = (totalTranslateX - oriTranslateX) / CUR_IMAGE_STEP_NUM;
                        invalidate();
                    } else {
                        Log.d(TAG, "no-operation");
                    }

                    // 0 means no page turn was requested.
                    if (0 != message.what) {
                        pagehandle.sendMessage(message); // 通知上层翻页
                    } else if (bVideo) {
                        // 切回动画结束
                        imgPlay.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Single and double tap detection: the first press opens a 350 ms window handled by
     * runOnclick, and a press inside it resets the wait and may zoom.
     */
    private void processPressEvent() {
        if (mWaitDouble) {
            mWaitDouble = false;
            mTouchUp = false;
            handler.postDelayed(runOnclick, 350);
        } else {
            mWaitDouble = true;
            // The second press counts as a double tap only if the first tap's down and up points
            // were within ERROR_VALUE of each other on both axes.
            if (xDownLocal - xUpLocal < ERROR_VALUE && xDownLocal - xUpLocal > -ERROR_VALUE
                    && yDownLocal - yUpLocal < ERROR_VALUE
                    && yDownLocal - yUpLocal > -ERROR_VALUE) {
                OnDoubleClick();
            }
        }
    }

    /**
     * Any exception while drawing is caught and logged, so the frame may be left partly drawn
     * instead of failing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            Log.d(TAG, currentStatus + "");
            switch (currentStatus) {
                case STATUS_NO_NULL:
                    if (null != sourceBitmap) {
                        canvas.drawBitmap(sourceBitmap, matrix, null);
                    }
                    break;
                // Leaves STATUS_INIT first so later redraws only repaint, refits all three images,
                // then draws the first slide-in frame. Example: width 1080 and lastXImgMove 900
                // give fSwitchProgress −135, so the image starts at 765 and moves 135 left per
                // tick until it reaches totalTranslateX.
                case STATUS_INIT:
                    Log.d("45613222222", "onDraw:  ------------------  加载图片");
                    currentStatus = STATUS_NO_NULL;
                    initBitmap(null);
                    nextInitBitmap();
                    backInitBitmap();
                    movedDistanceX = 0;
                    movedDistanceY = 0;
                    oriTranslateX = lastXImgMove;
                    fSwitchProgress = 0;
                    if (lastXImgMove > 0) {
                        // front
                        fSwitchProgress = -width * 1.0f / WIDTH_WEIGHT;
                    } else if (lastXImgMove < 0) {
                        // back
                        fSwitchProgress = width * 1.0f / WIDTH_WEIGHT;
                    }
                    oriTranslateY = totalTranslateY;
                    mChangeStatus = SWITCH_IMAGE;
                    oriTranslateX += fSwitchProgress;
                    switchImageMove(canvas);
                    // With no slide the first frame already reaches the end position, so no ticks
                    // are needed.
                    if (lastXImgMove != 0) {
                        handler.postDelayed(runSwitchImage, 0);
                    }
                    break;

                // Draws the first zoom frame and starts the ticks that step the ratio and offsets.
                case STATUS_SHOW_DOUBLE_ZOOM:
                    mChangeStatus = ZOOM_IMAGE;
                    ShowNormalImage(canvas);
                    handler.postDelayed(runSwitchImage, STEP_TIME);
                    break;

                case STATUS_SHOW_NORMAL:
                    ShowNormalImage(canvas);
                    break;

                // The status is not changed here, so each later redraw refits the image again
                // until another status is set.
                case STATUS_UPDATE:
                    this.initBitmap(canvas);
                    break;

                case STATUS_ZOOM: // 缩放
                    if (!bVideo) {
                        this.zoom(canvas);
                    }
                    break;

                case STATUS_MOVE:
                    move(canvas);
                    break;

                case STATUS_CHECK:
                    switchImageMove(canvas);
                    break;

                // The tick's first run switches the status to STATUS_BACK, so this post happens
                // once and the runnable reposts itself afterwards.
                case STATUS_MOVEUP:
                    mChangeStatus = SHOW_CURIMAGE;
                    handler.postDelayed(runSwitchImage, STEP_TIME);
                    moveSlowUp(canvas);
                    break;

                case STATUS_BACK:
                    moveSlowUp(canvas);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "trying to use a recycled bitmap");
        }
    }

    /**
     * Draws one double-tap frame; when the ratio reaches or passes the target in the direction of
     * its step, it snaps all three values to the target, stops the ticks and re-enables touch.
     */
    private void ShowNormalImage(Canvas canvas) {
        if ((fZoomProgressRatio > 0 && totalRatio >= targetTotalRatio)
                || fZoomProgressRatio < 0 && totalRatio <= targetTotalRatio) {
            handler.removeCallbacks(runSwitchImage);
            totalRatio = targetTotalRatio;
            totalTranslateX = targetTotalTranslateX;
            totalTranslateY = targetTotalTranslateY;
            bEnableTouch = true;
            Log.d(TAG, "removeCallbacks");
        }

        matrix.reset();
        matrix.postScale(totalRatio, totalRatio);
        matrix.postTranslate(totalTranslateX, totalTranslateY);
        if (null != sourceBitmap) {
            canvas.drawBitmap(sourceBitmap, matrix, null);
        }
    }

    /**
     * Must be called before touches or slide-ins, since tap, page and toolbar messages are sent
     * through these handlers.
     */
    public void setPageChange(Handler handler, Handler touchHandle) {
        this.pagehandle = handler;
        this.onClickHandle = touchHandle;
    }

    /**
     * Redraws at the new totalRatio and recomputes the offsets. An axis that was smaller than the
     * view stays centred; otherwise the offset scales about the finger midpoint, then is clamped
     * so no gap shows. Example: offset −100, midpoint 500, step 1.1 gives −110 + 500 × −0.1 =
     * −160, keeping the same image point under the fingers.
     */
    private void zoom(Canvas canvas) {
        if (null == sourceBitmap)
            return;

        matrix.reset();
        matrix.postScale(totalRatio, totalRatio);
        float tempBitmapWidth = sourceBitmap.getWidth() * totalRatio;
        float tempBitmapHeight = sourceBitmap.getHeight() * totalRatio;
        float translateX = 0.00f;
        float translateY = 0.00f;
        // 若缩放后的宽度小于屏幕宽度，则按屏幕宽度的中点进行缩放
        if (currentBitmapWidth < width) {
            translateX = (width - tempBitmapWidth) / 2;
        } else {
            translateX = totalTranslateX * scaledRatio + centerPointX * (1 - scaledRatio);
            // 进行边界检查，保证图片缩放后在水平方向上不会偏移出屏幕
            if (translateX > 0) {
                translateX = 0;
            } else if (width - translateX > tempBitmapWidth) {
                translateX = width - tempBitmapWidth;
            }
        }
        // 若缩放后的高度小于屏幕高度，则按屏幕高度的中点进行缩放
        if (currentBitmapHeight < height) {
            translateY = (height - tempBitmapHeight) / 2;
        } else {
            translateY = totalTranslateY * scaledRatio + centerPointY * (1 - scaledRatio);
            // 进行边界检查，保证图片缩放后在垂直方向上不会偏移出屏幕
            if (translateY > 0) {
                translateY = 0;
            } else if (height - translateY > tempBitmapHeight) {
                translateY = height - tempBitmapHeight;
            }
        }

        // 缩放后对图片进行偏移，以保证缩放后中心点位置不变
        matrix.postTranslate(translateX, translateY);
        totalTranslateX = translateX;
        totalTranslateY = translateY;
        currentBitmapWidth = tempBitmapWidth;
        currentBitmapHeight = tempBitmapHeight;
        canvas.drawBitmap(sourceBitmap, matrix, null);
        bEnableTouch = true;
    }

    /**
     * Spring-back frame: moves oriTranslateX one step toward totalTranslateX, snaps and stops when
     * it reaches or passes it, and draws the neighbour that was revealed while it still sits more
     * than width/8 inside the view.
     */
    private void moveSlowUp(Canvas canvas) {
        if (null == sourceBitmap) {
            handler.removeCallbacks(runSwitchImage);
            bEnableTouch = true;
            return;
        }
        matrix.reset();
        matrix.postScale(totalRatio, totalRatio);
        oriTranslateX += fBackProgress;
        if (fBackProgress > 0 && oriTranslateX >= totalTranslateX) {
            oriTranslateX = totalTranslateX;
            handler.removeCallbacks(runSwitchImage);
            bEnableTouch = true;
        } else if (fBackProgress <= 0 && oriTranslateX <= totalTranslateX) {
            oriTranslateX = totalTranslateX;
            handler.removeCallbacks(runSwitchImage);
            bEnableTouch = true;
        }

        matrix.postTranslate(oriTranslateX, totalTranslateY); // 变换当前图像
        canvas.drawBitmap(sourceBitmap, matrix, null);
        // A positive step means the image was pulled left, so the next image is on the right;
        // otherwise the back image is on the left.
        if (fBackProgress > 0) {
            // 显示下一张图像
            float curImg_next_left_space = 0.0f; // 第一张图片实际宽度与图片大小间空间
            if (width > currentBitmapWidth) {
                // The margin is truncated to whole pixels here.
                curImg_next_left_space = (int) (width - currentBitmapWidth) / 2;
            }

            if (width - currentBitmapWidth - oriTranslateX - curImg_next_left_space > width * 1.0f / WIDTH_WEIGHT
                    && nextBitmap != null) {
                matrix.reset();
                matrix.postScale(nextInitRatio, nextInitRatio);
                matrix.postTranslate(currentBitmapWidth + oriTranslateX + curImg_next_left_space
                        + width * 1.0f / WIDTH_WEIGHT + nextTotalTranslateX, nextTotalTranslateY); // 变换下一张图像
                canvas.drawBitmap(nextBitmap, matrix, null);
            }
        } else if (oriTranslateX > width * 1.0f / WIDTH_WEIGHT && backBitmap != null) {
            matrix.reset();
            matrix.postScale(backInitRatio, backInitRatio);
            matrix.postTranslate(oriTranslateX - width * 1.0f / WIDTH_WEIGHT - backBitmapWidth - backTotalTranslateX
                    - totalTranslateX, backTotalTranslateY);
            canvas.drawBitmap(backBitmap, matrix, null);
        }
    }

    /**
     * Applies one drag step, then draws whichever neighbour the drag exposes past the width/8 gap
     * and records its position, scale and width for the slide-in after a page turn.
     */
    private void move(Canvas canvas) {

        matrix.reset();
        float translateX = totalTranslateX + movedDistanceX;
        float translateY = totalTranslateY + movedDistanceY;

        matrix.postScale(totalRatio, totalRatio);
        matrix.postTranslate(translateX, translateY);
        totalTranslateX = translateX;
        totalTranslateY = translateY;
        // The drag step is applied once, so a redraw without a new move leaves the image in place.
        movedDistanceX = 0;
        movedDistanceY = 0;
        if (null != sourceBitmap) {
            canvas.drawBitmap(sourceBitmap, matrix, null);
        }
        // Example: width 1080, back image 1080 wide with no offset, totalTranslateX 300 give
        // lastXImgMove −1080 + 300 − 135 = −915, so the back image's right edge sits at 165, 135
        // px left of the current image.
        if (totalTranslateX > width * 1.0f / WIDTH_WEIGHT) {
            matrix.reset();
            matrix.postScale(backInitRatio, backInitRatio);
            lastXImgMove = -backBitmapWidth - backTotalTranslateX + totalTranslateX - width * 1.0f / WIDTH_WEIGHT;
            if (width > currentBitmapWidth) {
                lastXImgMove -= ((width - currentBitmapWidth) / 2);
            }
            lastYImgMove = totalTranslateY;
            lastImgRatio = totalRatio;
            lastImgbmpWidth = currentBitmapWidth;
            matrix.postTranslate(lastXImgMove, backTotalTranslateY);
            if (null != backBitmap) {
                canvas.drawBitmap(backBitmap, matrix, null);
            }
        } else if (width - currentBitmapWidth - totalTranslateX > width * 1.0f / WIDTH_WEIGHT) {
            matrix.reset();
            matrix.postScale(nextInitRatio, nextInitRatio);
            lastYImgMove = totalTranslateY;
            lastImgRatio = totalRatio;
            lastImgbmpWidth = currentBitmapWidth;
            lastXImgMove = currentBitmapWidth + totalTranslateX + width * 1.0f / WIDTH_WEIGHT + nextTotalTranslateX;
            if (width > currentBitmapWidth) {
                lastXImgMove += (width - currentBitmapWidth) / 2;
            }
            matrix.postTranslate(lastXImgMove, nextTotalTranslateY);
            if (null != nextBitmap) {
                canvas.drawBitmap(nextBitmap, matrix, null);
            }
        }
    }

    /**
     * Slide-in frame: draws the new current image at oriTranslateX plus any leftover drag step,
     * with the outgoing image beside it. Once the position reaches totalTranslateX (the direction
     * set by the sign of lastXImgMove), it draws the final frame, stops the ticks, sends message 3
     * and disables touch until updateImageBitmap.
     */
    private void switchImageMove(Canvas canvas) {
        if (null == sourceBitmap) {
            handler.removeCallbacks(runSwitchImage);
            bEnableTouch = true;
            return;
        }
        matrix.reset();
        float translateX = oriTranslateX + movedDistanceX;
        float translateY = oriTranslateY + movedDistanceY;

        matrix.postScale(totalRatio, totalRatio);
        if ((lastXImgMove < 0 && totalTranslateX <= oriTranslateX)
                || (lastXImgMove >= 0 && totalTranslateX >= oriTranslateX)) {
            matrix.postTranslate(totalTranslateX, translateY);
            canvas.drawBitmap(sourceBitmap, matrix, null);
            handler.removeCallbacks(runSwitchImage);
            if (bVideo) {
                imgPlay.setVisibility(View.VISIBLE); // 切回动画结束
            }
            Message message = pagehandle.obtainMessage();
            message.what = 3; // 更新图片
            pagehandle.sendMessage(message); // 更新当前图片
            bEnableTouch = false;
            return;
        }
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(sourceBitmap, matrix, null);
        // A negative lastXImgMove means the image comes from the left, so the outgoing image is
        // drawn on its right, using the scale and y offset recorded by move.
        if (lastXImgMove < 0) {
            // 显示下一张图像
            if (width - currentBitmapWidth - translateX > width * 1.0f / WIDTH_WEIGHT && nextBitmap != null) {
                matrix.reset();
                matrix.postScale(lastImgRatio, lastImgRatio);
                matrix.postTranslate(currentBitmapWidth + translateX + width * 1.0f / WIDTH_WEIGHT + nextTotalTranslateX
                        + totalTranslateX, lastYImgMove); // 变换下一张图像
                canvas.drawBitmap(nextBitmap, matrix, null);
            }
        } else if (translateX > width * 1.0f / WIDTH_WEIGHT && backBitmap != null) {
            matrix.reset();
            matrix.postScale(lastImgRatio, lastImgRatio);
            matrix.postTranslate(translateX - width * 1.0f / WIDTH_WEIGHT - lastImgbmpWidth - backTotalTranslateX
                    - totalTranslateX, lastYImgMove);
            canvas.drawBitmap(backBitmap, matrix, null);
        }
    }

    /**
     * Toggles zoom. Above 2×initRatio it returns to the initial fit, centred; otherwise it goes to
     * 4×initRatio, centring the tapped point, and clamps to an edge when centring would show a
     * gap. Example: a full-width 1080 image at ratio 1 tapped at x 900 becomes 4320 wide, the
     * point maps to 3600, and the target offset is 540 − 3600 = −3060.
     */
    private void OnDoubleClick() {
        if (bVideo) {
            return;
        }
        if (null == sourceBitmap) {
            return;
        }

        if (initRatio * REF_TIMES < totalRatio) {
            targetTotalRatio = initRatio;
            currentBitmapWidth = targetTotalRatio * sourceBitmap.getWidth();
            currentBitmapHeight = targetTotalRatio * sourceBitmap.getHeight();
            targetTotalTranslateX = (width - currentBitmapWidth) / 2;
            targetTotalTranslateY = (height - currentBitmapHeight) / 2;
        } else {
            targetTotalRatio = initRatio * ZOOM_MAX_TIMES;
            // Maps the tapped point from the current displayed size to the target size, before
            // currentBitmapWidth is overwritten below.
            float clickPointX = (xDownLocal - totalTranslateX) * (targetTotalRatio * sourceBitmap.getWidth()
                    / currentBitmapWidth);
            currentBitmapWidth = targetTotalRatio * sourceBitmap.getWidth();
            if (width / 2.0f + clickPointX > currentBitmapWidth) {
                targetTotalTranslateX = width - currentBitmapWidth;
            } else if (clickPointX - width / 2.0f < 0) {
                targetTotalTranslateX = 0;
            } else {
                targetTotalTranslateX = -clickPointX + width / 2.0f;
            }
            float clickPointY = (yDownLocal - totalTranslateY) * targetTotalRatio * sourceBitmap.getHeight()
                    / currentBitmapHeight;
            currentBitmapHeight = targetTotalRatio * sourceBitmap.getHeight();
            if (height / 2.0f + clickPointY > currentBitmapHeight) {
                targetTotalTranslateY = height - currentBitmapHeight;
            } else if (clickPointY - height / 2.0f < 0) {
                targetTotalTranslateY = 0;
            } else {
                targetTotalTranslateY = -clickPointY + height / 2.0f;
            }
        }

        // Example continued: (−3060 − 0) / 10 gives −306 px per frame, and a ratio of 1 → 4 gives
        // 0.3 per frame.
        nZoomProgressX = (int) ((targetTotalTranslateX - totalTranslateX) / ZOOM_STEP_NUM);
        nZoomProgressY = (int) ((targetTotalTranslateY - totalTranslateY) / ZOOM_STEP_NUM);
        fZoomProgressRatio = (targetTotalRatio - totalRatio) / ZOOM_STEP_NUM;
        currentStatus = STATUS_SHOW_DOUBLE_ZOOM;
        Log.d(TAG, totalRatio + " " + targetTotalRatio);
        bEnableTouch = false;
        invalidate();
    }

    /**
     * One runnable drives three animations: spring-back, slide-in and double-tap zoom. It sets the
     * matching draw status, advances its step, invalidates and reposts itself every STEP_TIME ms
     * until a drawing routine removes it; a zero step for spring-back or slide-in ends the chain
     * at once.
     */
    Runnable runSwitchImage = new Runnable() {
        public void run() {
            switch (mChangeStatus) {
                case SHOW_CURIMAGE:
                    currentStatus = STATUS_BACK;
                    if (fBackProgress == 0) {
                        return;
                    }
                    break;
                case SWITCH_IMAGE:
                    oriTranslateX += fSwitchProgress;
                    currentStatus = STATUS_CHECK;
                    if (fSwitchProgress == 0) {
                        return;
                    }
                    break;
                case ZOOM_IMAGE:
                    currentStatus = STATUS_SHOW_NORMAL;
                    totalTranslateY += nZoomProgressY;
                    totalTranslateX += nZoomProgressX;
                    totalRatio += fZoomProgressRatio;
                default:
                    break;
            }
            invalidate();
            handler.postDelayed(this, STEP_TIME);
        }
    };

    /**
     * Sends message 3 to onClickHandle when the count reaches HIDE_TOOLBAR_COUNT, then restarts
     * the count; the chain runs until shutHidetoolbarTime removes it.
     */
    Runnable runHideToolBar = new Runnable() {
        public void run() {
            if (mHidetoolbarTime >= HIDE_TOOLBAR_COUNT) {
                Message message = onClickHandle.obtainMessage();
                message.what = 3;
                onClickHandle.sendMessage(message);
                mHidetoolbarTime = 0;
            }
            mHidetoolbarTime++;
            handler.postDelayed(this, HIDE_TOOLBAR_TIME);
        }
    };

    /**
     * Runs 350 ms after a first press unless a second press already reset mWaitDouble. A lifted
     * finger whose tap moved less than ERROR_VALUE sends 1; a finger still down sends 2.
     */
    Runnable runOnclick = new Runnable() {
        public void run() {
            if (!mWaitDouble) {
                if (mTouchUp) {
                    mWaitDouble = true;
                    if (xDownLocal - xUpLocal < ERROR_VALUE && xDownLocal - xUpLocal > -ERROR_VALUE
                            && yDownLocal - yUpLocal < ERROR_VALUE
                            && yDownLocal - yUpLocal > -ERROR_VALUE) {
                        Message message = onClickHandle.obtainMessage();
                        message.what = 1;
                        onClickHandle.sendMessage(message); // 单击
                    }
                } else {
                    mWaitDouble = true;
                    Message message = onClickHandle.obtainMessage();
                    message.what = 2;
                    onClickHandle.sendMessage(message); // 双击
                }
            }
        }
    };

    /**
     * Fits sourceBitmap into the cached view size: small images keep scale 1 and are centred,
     * otherwise the relatively larger dimension fills the view and the other axis is centred.
     * Example: 2000×1000 in 1080×1920 gives width ratios 1.85 vs 0.52, so the scale is 0.54, the
     * height is 540, and the y offset is (1920 − 540) / 2 = 690. With a null canvas it only
     * computes.
     */
    private void initBitmap(Canvas canvas) {
        int imgWidth;
        int imgHeight;

        if (null != sourceBitmap) {
            imgWidth = sourceBitmap.getWidth();
            imgHeight = sourceBitmap.getHeight();
            totalTranslateY = 0.0f;
            totalTranslateX = 0.0f;
            if (imgWidth <= width && imgHeight <= height) {
                // 图片的宽高都不大于屏幕，则让图片原尺寸居中显示
                totalTranslateX = (width - sourceBitmap.getWidth()) / 2.0f;
                totalTranslateY = (height - sourceBitmap.getHeight()) / 2.0f;
                initRatio = 1.0f;
                totalRatio = 1.0f;
                currentBitmapWidth = imgWidth;
                currentBitmapHeight = imgHeight;
            } else if ((imgWidth * 1.0f / width) > (imgHeight * 1.0f / height)) {
                // 宽度相对屏幕的比例更大，则将图片的宽度缩放至填满屏幕
                totalRatio = initRatio = width / (imgWidth * 1.0f);
                totalTranslateY = (height - (initRatio * imgHeight)) / 2;
                currentBitmapWidth = imgWidth * initRatio;
                currentBitmapHeight = imgHeight * initRatio;
            } else {
                // 高度相对屏幕的比例更大，则将图片的高度缩放至填满屏幕
                totalRatio = initRatio = height / (imgHeight * 1.0f);
                totalTranslateX = (width - (initRatio * imgWidth)) / 2;
                currentBitmapWidth = imgWidth * initRatio;
                currentBitmapHeight = imgHeight * initRatio;
            }

            if (null != canvas) {
                matrix.reset();
                // 调整图像位置使居中显示
                matrix.postScale(initRatio, initRatio);
                matrix.postTranslate(totalTranslateX, totalTranslateY);
                canvas.drawBitmap(sourceBitmap, matrix, null);
                bEnableTouch = true;
            }
        }
    }


    /**
     * Applies initBitmap's fit rules to backBitmap, recording its displayed width for placing it
     * left of the current image.
     */
    private void backInitBitmap() {
        int imgWidth;
        int imgHeight;

        if (null != backBitmap) {
            imgWidth = backBitmap.getWidth();
            imgHeight = backBitmap.getHeight();
            backTotalTranslateY = 0.0f;
            backTotalTranslateX = 0.0f;
            if (imgWidth <= width && imgHeight <= height) {
                // 图片的宽高都不大于屏幕，则让图片原尺寸居中显示
                backTotalTranslateX = (width - backBitmap.getWidth()) / 2.0f;
                backTotalTranslateY = (height - backBitmap.getHeight()) / 2.0f;
                backInitRatio = 1.0f;
                backBitmapWidth = imgWidth;
            } else if ((imgWidth * 1.0f / width) > (imgHeight * 1.0f / height)) {
                // 宽度相对屏幕的比例更大，则将图片的宽度缩放至填满屏幕
                float backRatio = width / (imgWidth * 1.0f);
                backTotalTranslateY = (height - (backRatio * imgHeight)) / 2;
                backInitRatio = backRatio;
                backBitmapWidth = imgWidth * backInitRatio;
            } else {
                // 高度相对屏幕的比例更大，则将图片的高度缩放至填满屏幕
                float backRatio = height / (imgHeight * 1.0f);
                backTotalTranslateX = (width - (backRatio * imgWidth)) / 2;
                backInitRatio = backRatio;
                backBitmapWidth = imgWidth * backInitRatio;
            }
        }
    }

    /**
     * Applies initBitmap's fit rules to nextBitmap; only the scale and offsets are kept.
     */
    private void nextInitBitmap() {
        // 计算默认初始化时的缩放比例，以及位移等参数
        int imgWidth;
        int imgHeight;

        if (null != nextBitmap) {
            imgWidth = nextBitmap.getWidth();
            imgHeight = nextBitmap.getHeight();
            nextTotalTranslateY = 0.0f;
            nextTotalTranslateX = 0.0f;
            if (imgWidth <= width && imgHeight <= height) {
                // 图片的宽高都不大于屏幕，则让图片原尺寸居中显示
                nextTotalTranslateX = (width - nextBitmap.getWidth()) / 2.0f;
                nextTotalTranslateY = (height - nextBitmap.getHeight()) / 2.0f;
                nextInitRatio = 1.0f;
            } else if ((imgWidth * 1.0f / width) > (imgHeight * 1.0f / height)) {
                // 宽度相对屏幕的比例更大，则将图片的宽度缩放至填满屏幕
                float nextRatio = width / (imgWidth * 1.0f);
                nextTotalTranslateY = (height - (nextRatio * imgHeight)) / 2;
                nextInitRatio = nextRatio;
            } else {
                // 高度相对屏幕的比例更大，则将图片的高度缩放至填满屏幕
                float nextRatio = height / (imgHeight * 1.0f);
                nextTotalTranslateX = (width - (nextRatio * imgWidth)) / 2;
                nextInitRatio = nextRatio;
            }
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1; the caller must have checked that two pointers
     * are present.
     */
    private double distanceBetweenFingers(MotionEvent event) {
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * Stores the midpoint of pointers 0 and 1 as the pinch focus for zoom.
     */
    private void centerPointBetweenFingers(MotionEvent event) {
        float xPoint0 = event.getX(0);
        float yPoint0 = event.getY(0);
        float xPoint1 = event.getX(1);
        float yPoint1 = event.getY(1);
        centerPointX = (xPoint0 + xPoint1) / 2;
        centerPointY = (yPoint0 + yPoint1) / 2;
    }
}
