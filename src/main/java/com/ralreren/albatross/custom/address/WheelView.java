/*
 * Draws a list of strings as a vertical picker. The selected string sits in the middle between two
 * guide lines, with offset strings above and below it in the normal colour. A vertical drag moves
 * scrollOffset and steps selectedIndex each time the drag passes half an item. Lifting the finger
 * snaps the offset back to zero and reports the index to the listener. setItems replaces the list
 * and reports its selection with isUserScroll false, so a listener set after setItems does not
 * hear that first selection. The list, selectedIndex and scrollOffset are shared by onMeasure,
 * onDraw and onTouchEvent.
 */
package com.ralreren.albatross.custom.address;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: offset items show above and below the selected one, a drag
 * scrolls the wheel, and on release it settles on the nearest item and reports it.
 */
public class WheelView extends View {

    /** isUserScroll is false when the selection comes from setItems. */
    public interface OnWheelViewListener {
        void onSelected(boolean isUserScroll, int index, String item);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    private int offset = 1;
    private int textColorNormal = Color.GRAY;
    private int textColorFocus = Color.BLACK;
    private boolean lineVisible = true;
    private int lineColor = Color.LTGRAY;
    /**
     * Pixels the wheel is dragged past the selected item; a positive value moves later items up.
     * onTouchEvent keeps it within half an item height, and both release and setItems reset it to
     * 0.
     */
    private float scrollOffset;
    /**
     * Y of the previous touch event, so each move adds only the distance covered since the last
     * one.
     */
    private float lastY;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    /** In sp. */
    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setTextColor(int normal, int focus) {
        textColorNormal = normal;
        textColorFocus = focus;
        invalidate();
    }

    public void setLineVisible(boolean visible) {
        lineVisible = visible;
        invalidate();
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    /** Items shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        setItems(items, 0);
    }

    public void setItems(List<String> items, String selected) {
        // A string not in the list makes indexOf return -1, which selects the first item.
        setItems(items, Math.max(items.indexOf(selected), 0));
    }

    /** Copies the list; an index out of range selects the nearest end. */
    public void setItems(List<String> items, int index) {
        this.items = new ArrayList<>(items);
        scrollOffset = 0;
        requestLayout();
        select(index, false);
    }

    private void select(int index, boolean isUserScroll) {
        // Clamps into range: with 5 items, index 7 gives 4 and -2 gives 0. With an empty list the
        // result is 0 and the listener is not called.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        invalidate();
        if (listener != null && !items.isEmpty()) {
            listener.onSelected(isUserScroll, selectedIndex, items.get(selectedIndex));
        }
    }

    private float itemHeight() {
        // Each row is twice the text size, e.g. 96 px for 48 px text; layout, drawing and drag
        // steps all use this height.
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits the widest item, is at least four digits wide, and adds one text size of
        // padding.
        float width = paint.measureText("0000");
        for (String item : items) {
            width = Math.max(width, paint.measureText(item));
        }
        int w = (int) (width + paint.getTextSize());
        // Tall enough for the selected row plus offset rows on each side: offset 1 with 96 px rows
        // gives 288 px.
        int h = (int) (itemHeight() * (offset * 2 + 1));
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // ascent is negative, so this is half the glyph box measured from the baseline;
        // subtracting it centres the text vertically on y.
        float textShift = (paint.descent() + paint.ascent()) / 2;
        // One extra row beyond offset is drawn on each side, so a row sliding in during a drag
        // shows before it reaches the visible band.
        for (int i = selectedIndex - offset - 1; i <= selectedIndex + offset + 1; i++) {
            if (i < 0 || i >= items.size()) {
                continue;
            }
            // Rows are spaced by itemHeight around the centre, and all of them are moved up by
            // scrollOffset.
            float y = centerY + (i - selectedIndex) * itemHeight - scrollOffset;
            paint.setColor(i == selectedIndex ? textColorFocus : textColorNormal);
            canvas.drawText(items.get(i), getWidth() / 2f, y - textShift, paint);
        }
        if (lineVisible) {
            paint.setColor(lineColor);
            canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
            canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps scrolling parents from taking the drag once it starts on the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                float half = itemHeight() / 2;
                // With 96 px rows, dragging 100 px up gives 100 > 48, so the next item is selected
                // and the offset becomes 4. Both loops stop at the list ends.
                while (scrollOffset > half && selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    scrollOffset -= itemHeight();
                }
                while (scrollOffset < -half && selectedIndex > 0) {
                    selectedIndex--;
                    scrollOffset += itemHeight();
                }
                // At the ends the offset is held to half a row, so the wheel can't be dragged past
                // the first or last item.
                scrollOffset = Math.max(-half, Math.min(scrollOffset, half));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                // The listener is told only here, on release, with isUserScroll true, even when
                // the index did not change.
                select(selectedIndex, true);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
