/*
 * Shows a bitmap scaled to fit and centered by baseMatrix, dims everything outside the crop frame
 * and lets the user drag that frame. The frame is a HighlightView kept in image-pixel coordinates.
 * onDraw maps it to the screen with baseMatrix, and onTouchEvent maps touches back through the
 * inverse matrix. Movement is divided by the fit scale and passed to hit and handleMotion, which
 * clamp the frame to the image bounds and to minSize. fitBase runs on every size change, and on
 * request when a bitmap is set.
 */
package com.minonix.pudding.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示待裁剪的图片(居中适配)，其上画裁剪框；拖框内移动，拖框边缩放
 */
public class CropImageView extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Grab distance of 24dp around each edge in screen pixels; it is divided by the fit scale
     * before hit testing in image pixels.
     */
    private final float touchSlop;
    private HighlightView highlight;
    /**
     * Edge flags or MOVE chosen on ACTION_DOWN; 0 means the gesture started away from the frame
     * and its moves are ignored.
     */
    private int motionEdge;
    /**
     * Position of the previous event in screen pixels, updated on every event so each MOVE applies
     * only its own delta.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Semi-transparent black for the area outside the frame.
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        touchSlop = 24 * getResources().getDisplayMetrics().density;
    }

    /**
     * @param reset 重新按控件大小居中适配
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
        setImageBitmap(bitmap);
        // Without reset the previous baseMatrix stays, which matches only a bitmap of the same
        // size.
        if (reset) {
            fitBase();
        }
    }

    void setHighlight(HighlightView highlight) {
        this.highlight = highlight;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
    }

    private void fitBase() {
        Drawable drawable = getDrawable();
        // Waits until there is a drawable and the view has a width; onSizeChanged calls it again
        // after layout.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // Same rule as fit-center: a 1000x750 image in a 500x500 view gets scale 0.5, is drawn
        // 500x375 and is shifted down 62.5.
        float fit = Math.min(getWidth() / dw, getHeight() / dh);
        baseMatrix.setScale(fit, fit);
        baseMatrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
        setImageMatrix(baseMatrix);
    }

    private float scale() {
        float[] values = new float[9];
        baseMatrix.getValues(values);
        // The scale is uniform, so the x scale stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlight == null) {
            return;
        }
        frame.set(highlight.rect);
        baseMatrix.mapRect(frame);
        int w = getWidth(), h = getHeight();
        // Four rectangles above, below, left and right of the frame dim the rest of the view
        // without covering the frame.
        canvas.drawRect(0, 0, w, frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, w, h, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
        if (highlight.grid) {
            // Lines at one third and two thirds of the frame's width and height.
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, framePaint);
                canvas.drawLine(frame.left, y, frame.right, y, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (highlight == null) {
            return false;
        }
        float scale = scale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] point = {event.getX(), event.getY()};
                Matrix inverse = new Matrix();
                baseMatrix.invert(inverse);
                inverse.mapPoints(point);
                // The point and the slop are both turned into image pixels, so hit compares them
                // with the frame's own coordinates; at scale 0.5 the slop doubles in image pixels.
                motionEdge = highlight.hit(point[0], point[1], touchSlop / scale);
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas from the previous event are divided by scale so the frame moves in image
                // pixels.
                if (motionEdge != 0) {
                    highlight.handleMotion(motionEdge, (event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionEdge = 0;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        // Every event is consumed while a frame exists, so the view keeps receiving the rest of
        // the gesture.
        return true;
    }

    /**
     * 裁剪框，坐标为图片像素；固定比例时缩放保持宽高比
     */
    public static class HighlightView {
        /**
         * hit combines the edge flags, so a top-left corner grab is LEFT|TOP = 5; MOVE is only
         * returned on its own.
         */
        static final int LEFT = 1, RIGHT = 2, TOP = 4, BOTTOM = 8, MOVE = 16;
        final RectF rect;
        final boolean grid;
        private final boolean freeAspect;
        private final float maxWidth, maxHeight, minSize;

        HighlightView(RectF rect, int bitmapWidth, int bitmapHeight, int minSize, boolean grid, boolean freeAspect) {
            this.rect = rect;
            this.maxWidth = bitmapWidth;
            this.maxHeight = bitmapHeight;
            // Capped at the image's shorter side, so the min-size clamps can be met on small
            // images.
            this.minSize = Math.min(minSize, Math.min(bitmapWidth, bitmapHeight));
            this.grid = grid;
            this.freeAspect = freeAspect;
        }

        public Rect getCropRect() {
            // Each edge is rounded to a whole pixel for Bitmap.createBitmap.
            return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        }

        int hit(float x, float y, float slop) {
            // A grab counts only within slop of an edge and inside the frame's span widened by
            // slop on the other axis; a corner sets two flags.
            boolean vertical = y > rect.top - slop && y < rect.bottom + slop;
            boolean horizontal = x > rect.left - slop && x < rect.right + slop;
            int edge = 0;
            if (vertical && Math.abs(x - rect.left) < slop) edge |= LEFT;
            if (vertical && Math.abs(x - rect.right) < slop) edge |= RIGHT;
            if (horizontal && Math.abs(y - rect.top) < slop) edge |= TOP;
            if (horizontal && Math.abs(y - rect.bottom) < slop) edge |= BOTTOM;
            // A point inside the frame but away from every edge drags the whole frame; anything
            // else returns 0.
            if (edge == 0 && rect.contains(x, y)) edge = MOVE;
            return edge;
        }

        void handleMotion(int edge, float dx, float dy) {
            if (edge == MOVE) {
                // The shift is clamped so left and top stay at least 0 and right and bottom stay
                // at most the image size.
                rect.offset(clamp(dx, -rect.left, maxWidth - rect.right), clamp(dy, -rect.top, maxHeight - rect.bottom));
            } else if (freeAspect) {
                // Each dragged edge is clamped between the image border and minSize from the
                // opposite edge.
                if ((edge & LEFT) != 0) rect.left = clamp(rect.left + dx, 0, rect.right - minSize);
                if ((edge & RIGHT) != 0) rect.right = clamp(rect.right + dx, rect.left + minSize, maxWidth);
                if ((edge & TOP) != 0) rect.top = clamp(rect.top + dy, 0, rect.bottom - minSize);
                if ((edge & BOTTOM) != 0) rect.bottom = clamp(rect.bottom + dy, rect.top + minSize, maxHeight);
            } else {
                // 固定比例：沿拖动的边放大缩小，以中心为准，再移回图片内
                float d = (edge & (LEFT | RIGHT)) != 0 ? ((edge & LEFT) != 0 ? -dx : dx) : ((edge & TOP) != 0 ? -dy : dy);
                // d is positive when the grabbed edge moves outward; dragging LEFT by dx -10 gives
                // d 10, and the width grows by 2*d = 20 because both sides move around the center.
                float ratio = rect.height() / rect.width();
                // Bounds keep both sides at least minSize and within the image; with ratio 1,
                // minSize 100 and an 800x600 image, the width stays in 100..600.
                float width = clamp(rect.width() + 2 * d, Math.max(minSize, minSize / ratio), Math.min(maxWidth, maxHeight / ratio));
                float cx = rect.centerX(), cy = rect.centerY(), height = width * ratio;
                rect.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
                // Resizing around the center can push the frame past an edge; clamping a zero
                // shift into -left..maxWidth-right (and the same for top and bottom) moves it back
                // inside.
                rect.offset(clamp(0, -rect.left, maxWidth - rect.right), clamp(0, -rect.top, maxHeight - rect.bottom));
            }
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }
    }
}
