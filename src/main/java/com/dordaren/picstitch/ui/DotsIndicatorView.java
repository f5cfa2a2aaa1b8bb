/*
 * Draws one circle per page, centred as a group in the view, and keeps the selected index in range
 * when the dot count changes. A tap updates the selection and then notifies the listener. Turning
 * the pager is left to that listener, so pager swipes must call selectPosition themselves.
 */
package com.dordaren.picstitch.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of page dots under a pager: the selected dot is filled, the others grey. Tapping a dot hands
 * its position to the selection listener.
 */
public class DotsIndicatorView extends View {

    public interface SelectionListener {
        void onSelected(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotsCount;
    private int selected;
    private SelectionListener selectionListener;

    public DotsIndicatorView(Context context) {
        super(context);
    }

    public DotsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotsCount(int count) {
        dotsCount = count;
        // Clamps the selection to the new last index; with 5 selected and count 3 it becomes 2,
        // and with count 0 it becomes 0.
        selected = Math.min(selected, Math.max(0, count - 1));
        requestLayout();
        invalidate();
    }

    public void selectPosition(int position) {
        selected = position;
        invalidate();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    private float dotSpacing() {
        return getResources().getDisplayMetrics().density * 16;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes one spacing slot of 16 dp, so 3 dots at density 2 need 96 px plus
        // padding.
        int width = (int) (dotsCount * dotSpacing()) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSpacing() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = dotSpacing();
        // Centres the row and moves to the first dot's centre; with width 100, 3 dots and spacing
        // 16 this gives 26 + 8 = 34, so the dots sit at 34, 50 and 66.
        float start = (getWidth() - dotsCount * spacing) / 2 + spacing / 2;
        for (int i = 0; i < dotsCount; i++) {
            paint.setColor(i == selected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * spacing, getHeight() / 2f, spacing / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dotsCount > 0) {
            float spacing = dotSpacing();
            // Maps the tap back to a slot using the same left edge as onDraw; with the numbers
            // above, x = 45 gives floor(19 / 16) = 1. Taps left or right of the row produce an
            // out-of-range position, which is ignored.
            int position = (int) Math.floor((event.getX() - (getWidth() - dotsCount * spacing) / 2) / spacing);
            if (position >= 0 && position < dotsCount) {
                selectPosition(position);
                if (selectionListener != null) {
                    selectionListener.onSelected(position);
                }
            }
        }
        // Returns true for every event so the view keeps receiving the gesture through to
        // ACTION_UP.
        return true;
    }
}
