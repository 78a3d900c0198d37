/*
 * Draws LETTERS top to bottom in equal cells of the view's height and maps touch positions back to
 * cell indexes. choose remembers the current cell, so the listener and overlay update only when
 * the finger crosses into a different cell. Lifting or cancelling resets choose to -1 and hides
 * the overlay.
 */
package com.example.orangebird.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical index of the city list: "定位", "热门" and A-Z. Touching it passes the letter under the
 * finger to the listener and shows it in the overlay until the finger lifts.
 */
public class SideLetterBar extends View {
    private static final String[] LETTERS = {"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no cell is chosen, so the first touch always reports, even on cell 0.
     */
    private int choose = -1;
    private TextView overlay;
    private OnLetterChangedListener listener;

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 28 equal cells; a bar 560 pixels high gives cells of 20 pixels.
        float cell = (float) getHeight() / LETTERS.length;
        // Baseline that centres the text in its cell.
        float offset = (cell - paint.descent() - paint.ascent()) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + offset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The fraction down the bar is scaled to a cell index and truncated. With height
                // 560, y 45 gives 45/560*28 = 2.25, so index 2, letter A. A touch slightly above
                // the top truncates to 0, while y at or past the bottom gives 28 or more and fails
                // the range check.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                    if (overlay != null) {
                        overlay.setText(LETTERS[index]);
                        overlay.setVisibility(VISIBLE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (overlay != null) {
                    overlay.setVisibility(GONE);
                }
                break;
        }
        // Always true, so the bar keeps receiving the MOVE and UP events of the same gesture.
        return true;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
