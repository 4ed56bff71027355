/*
 * Draws an array of letter strings in a column, splitting the view's height into equal rows. When
 * a finger lifts, it reports the letter under the touch to the single listener. setIndexList
 * replaces the letters and redraws. The paint uses the theme's secondary text colour at 12 scaled
 * pixels.
 */
package com.sylerel.medical.app.ui.mainscreen.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of letters beside the list; touching one reports it.
 */
public class SideIndexView extends View {

    public interface OnItemClickListener {
        void onItemClick(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] letters = new String[0];
    private OnItemClickListener listener;

    public SideIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue color = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, color, true);
        paint.setColor(getResources().getColorStateList(color.resourceId, context.getTheme()).getDefaultColor());
        paint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity converts 12 into pixels that follow the user's font-size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexList(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        // Dividing by at least 1 keeps the row height defined when no letters are set.
        return (float) getHeight() / Math.max(letters.length, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        for (int i = 0; i < letters.length; i++) {
            // Centres each letter vertically in its row, since ascent is negative. Example: a row
            // of 40 with ascent -11 and descent 3 puts the baseline at 40*i + 24.
            canvas.drawText(letters[i], getWidth() / 2f, row * i + (row - paint.ascent() - paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && letters.length > 0) {
            // The index is clamped, so touches above the view give the first letter and touches
            // below it give the last. Example: 10 letters in a height of 400, y = 415 gives 10,
            // clamped to 9.
            int index = Math.max(0, Math.min(letters.length - 1, (int) (event.getY() / rowHeight())));
            if (listener != null) {
                listener.onItemClick(letters[index]);
            }
            performClick();
        }
        // Returning true for every event, including ACTION_DOWN, is what lets the view receive the
        // later ACTION_UP.
        return true;
    }
}
