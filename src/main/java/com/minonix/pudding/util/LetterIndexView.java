/*
 * Draws the 26 letters A to Z in equal slots down the view and highlights the selected one in
 * blue. A touch turns the finger's height into a slot, shows that letter in an optional TextView
 * and reports it to an optional listener. updateLetterIndexView moves the highlight from outside
 * without reporting. Any other touch action hides the TextView.
 */
package com.minonix.pudding.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 竖排的 A-Z 字母索引，按下或滑动时回调当前字母
 */
public class LetterIndexView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface UpdateListView {
        void updateListView(String currentLetter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView textViewDialog;
    private UpdateListView updateListView;
    /**
     * Slot of the highlighted letter; -1 means none.
     */
    private int selected = -1;

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 滑动时在中间显示当前字母的 TextView
     */
    public void setTextViewDialog(TextView textViewDialog) {
        this.textViewDialog = textViewDialog;
    }

    public void setUpdateListView(UpdateListView updateListView) {
        this.updateListView = updateListView;
    }

    /**
     * 列表滚动时高亮对应字母
     */
    public void updateLetterIndexView(char letter) {
        // Only 'A' to 'Z' land in range: 'C' gives 2, while lower case letters or digits fall
        // outside and are ignored.
        int index = letter - 'A';
        if (index >= 0 && index < LETTERS.length && index != selected) {
            selected = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? Color.BLUE : Color.GRAY);
            // The baseline sits at three quarters of the slot: at height 520 each slot is 20, so
            // 'B' sits at 35.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Height maps to a slot: y 130 of 520 gives 6.5, truncated to 6, which is "G". The clamp
        // keeps drags above or below the view on A or Z.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A press always reports, even on the highlighted letter, while a drag reports
                // only on entering a new slot.
                if (index != selected || event.getAction() == MotionEvent.ACTION_DOWN) {
                    selected = index;
                    invalidate();
                    if (textViewDialog != null) {
                        textViewDialog.setText(LETTERS[index]);
                        textViewDialog.setVisibility(View.VISIBLE);
                    }
                    if (updateListView != null) {
                        updateListView.updateListView(LETTERS[index]);
                    }
                }
                return true;
            default:
                if (textViewDialog != null) {
                    textViewDialog.setVisibility(View.GONE);
                }
                return true;
        }
    }
}
