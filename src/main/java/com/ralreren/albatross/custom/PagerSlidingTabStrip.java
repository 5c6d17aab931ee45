/*
 * A horizontally scrolling strip whose single LinearLayout holds one TextView per adapter page
 * title. setViewPager registers a page-change listener. Scroll callbacks store the current
 * position and fraction and redraw, so onDraw slides the indicator between tabs; selection
 * recolours the tabs and scrolls the strip to centre the chosen one. Tapping a tab sets the
 * pager's current item. The style setters store their value and then either restyle the existing
 * tabs or, for expansion, rebuild them. notifyDataSetChanged must be called again when the
 * adapter's titles change.
 */
package com.ralreren.albatross.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page title, a tap selects the page, and a line under
 * the tabs follows the pager as it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child. It holds the tabs in adapter order, so a child's index equals
     * its page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * The page at the left edge of the current scroll and the fraction 0..1 toward the next page,
     * as given by onPageScrolled; onDraw reads both.
     */
    private int currentPosition;
    private float currentOffset;
    private boolean allCaps = true;
    private boolean shouldExpand;
    private int textSizeSp = 12;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int dividerWidth = 1;
    /**
     * 0 makes the indicator as wide as the tab.
     */
    private int indicatorWidth;
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets weighted tabs stretch to the full width when shouldExpand is
        // on. setWillNotDraw(false) lets onDraw run for this container.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 2 dp converted to pixels, fixed at construction.
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                currentPosition = position;
                currentOffset = offset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls so that the tab's centre sits at the strip's centre;
                    // HorizontalScrollView clamps the target at both ends.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        // Builds the tabs at once, so the pager's adapter must already be set or the strip stays
        // empty.
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the adapter's page titles. */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so with no pager or adapter the strip ends up empty.
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is a final copy of the loop index, so each tab's listener selects
                    // its own page.
                    pager.setCurrentItem(position);
                }
            });
            // With shouldExpand, the tabs share the width equally through weight 1. Otherwise each
            // tab takes its text width plus padding.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Puts the indicator on the pager's current page until the next scroll callback arrives.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setAllCaps(allCaps);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            // The selected tab is taken from the pager, not from currentPosition, so the colour
            // changes on selection rather than during a drag.
            tab.setTextColor(pager != null && i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index out of range, for example before any tabs exist,
        // and then nothing is drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentOffset > 0f) {
            // Moves both edges toward the next tab. Halfway (offset 0.5) from a tab at 0..100 to
            // one at 100..300, this gives 50..200.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // A set indicator width narrower than the moving span is centred in it. A wider one is
        // ignored, and the full span is drawn.
        if (indicatorWidth > 0 && indicatorWidth < right - left) {
            float center = (left + right) / 2;
            left = center - indicatorWidth / 2f;
            right = center + indicatorWidth / 2f;
        }
        paint.setColor(selectedTextColor);
        // The indicator is drawn in the selected text colour across the bottom indicatorHeight
        // pixels.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        if (dividerWidth > 0) {
            paint.setColor(textColor);
            paint.setStrokeWidth(dividerWidth);
            for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
                // Dividers sit on the right edge of every tab except the last, spanning the middle
                // half of the height.
                float x = tabsContainer.getChildAt(i).getRight();
                canvas.drawLine(x, getHeight() / 4f, x, getHeight() * 3 / 4f, paint);
            }
        }
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateTabStyles();
    }

    /** In sp. */
    public void setTextSize(int textSizeSp) {
        this.textSizeSp = textSizeSp;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    /** In px; 0 draws no dividers. */
    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        invalidate();
    }

    /** In px; the line is centred under the tab and never wider than it. */
    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }
}
