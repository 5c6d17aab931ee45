package com.ralreren.albatross.custom.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A narrow ViewPager whose neighbouring pages stay visible beside it (clipChildren off); a tap on
 * a neighbouring page turns to it. Screen coordinates are used, so touches the parent forwards
 * from outside the pager work too.
 */
public class ClipViewPager extends ViewPager {

    private final int touchSlop;
    private float downX;
    private float downY;

    public ClipViewPager(Context context) {
        this(context, null);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                && Math.abs(ev.getRawX() - downX) < touchSlop && Math.abs(ev.getRawY() - downY) < touchSlop) {
            int[] location = new int[2];
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                page.getLocationOnScreen(location);
                if (ev.getRawX() >= location[0] && ev.getRawX() < location[0] + page.getWidth()) {
                    int position = Math.round((float) page.getLeft() / (getWidth() + getPageMargin()));
                    if (position != getCurrentItem()) {
                        setCurrentItem(position, true);
                    }
                    break;
                }
            }
        }
        return super.onTouchEvent(ev);
    }
}
