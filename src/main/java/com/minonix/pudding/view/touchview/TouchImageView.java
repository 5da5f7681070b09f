/*
 * Image view whose drawing matrix is driven by gestures. fitImage sets a centered fit-to-view
 * matrix and resets scale to 1. Pinch, double tap and drag then apply changes to that same matrix.
 * scale tracks zoom relative to the fit and is clamped to 1..4. Each zoom and each pan while
 * zoomed ends in keepInside. onTouchEvent feeds both detectors and asks the parent not to
 * intercept while zoomed or when more than one finger is down.
 */
package com.minonix.pudding.view.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按控件大小居中适配，双指或双击放大(最多4倍)，放大后可拖动；
 * 单击回调OnTapClickListener，长按回调OnTapLongClickListener
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    /**
     * A double tap goes to 2.5 times the fit when not zoomed.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    /**
     * 相对适配大小的缩放倍数
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnTapClickListener onTapClickListener;
    private OnTapLongClickListener onTapLongClickListener;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTapClickListener != null) {
                    onTapClickListener.onTapClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A factor of 1/scale brings scale back to 1; at scale 2 the factor 0.5 undoes the
                // zoom, and keepInside then recenters the image.
                zoom(scale > 1f ? 1f / scale : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onTapLongClickListener != null) {
                    onTapLongClickListener.onTapLongClick(TouchImageView.this);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging pans only while zoomed; at fit size the swipe is left to the pager.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                }
                return true;
            }
        });
    }

    public void setOnTapClickListener(OnTapClickListener listener) {
        this.onTapClickListener = listener;
    }

    public void setOnTapLongClickListener(OnTapLongClickListener listener) {
        this.onTapLongClickListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new drawable resets to fit size.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // 放大时拖动的是图片，不让ViewPager翻页
        getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        return true;
    }

    /**
     * 图片按控件大小等比缩放后居中
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Skips drawables without an intrinsic size, which would make the fit division
        // meaningless.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        float fit = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // The factor is recomputed from the clamped target; at scale 3, a pinch factor of 2
        // becomes 4/3 and scale stops at 4.
        factor = target / scale;
        scale = target;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInside();
    }

    /**
     * 图片小于控件的方向居中，大于控件的方向不留空白
     */
    private void keepInside() {
        Drawable drawable = getDrawable();
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        // Maps the drawable's bounds to the screen and shifts the matrix by the correction for
        // each axis.
        matrix.postTranslate(offset(bounds.left, bounds.right, getWidth()), offset(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, float size) {
        // When the image is no wider than the view, the shift centers it; start 10, end 110, size
        // 200 gives 50 - 10 = 40.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        // When the image is wider than the view, a gap at the start pulls it back to 0, a gap at
        // the end pushes the end to size, and otherwise there is no shift.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    public interface OnTapClickListener {
        void onTapClick();
    }

    public interface OnTapLongClickListener {
        void onTapLongClick(View view);
    }
}
