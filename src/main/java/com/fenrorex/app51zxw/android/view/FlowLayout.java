/*
 * Lays children out in rows that wrap. measureRows and layoutRows walk the visible children in
 * order with the same cursor and the same wrap rule: the first measures each child and adds up the
 * group's size, and the second places each child at its measured size. Both read each child's
 * MarginLayoutParams, which the layout-params overrides ensure. onMeasure and onLayout only hand
 * off to these static methods, so another ViewGroup can share them.
 */
package com.fenrorex.app51zxw.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewGroup that places its children left to right and starts a new row when the next
 * child does not fit. Children's margins are kept.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = measureRows(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows(this, r - l);
    }

    /** Measures the group's children in wrapping rows and returns the group's width and height (FlowRadioGroup too). */
    static int[] measureRows(ViewGroup group, int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no right edge, so every child stays on the first row.
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - group.getPaddingRight();
        int x = group.getPaddingLeft();
        int y = group.getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Each child is measured against the group's full inner width less its own margins,
            // not against the space left in the current row.
            child.measure(getChildMeasureSpec(widthMeasureSpec, group.getPaddingLeft() + group.getPaddingRight()
                            + lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, group.getPaddingTop() + group.getPaddingBottom()
                            + lp.topMargin + lp.bottomMargin, lp.height));
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child moves to a new row only if it overflows and the row already holds something,
            // so a child wider than the row gets a row of its own. Example with AT_MOST 300,
            // padding 10 and children 120 wide: x goes 10, 130, 250, and the third child would
            // reach 370 > 290, so it starts row two at 10.
            if (x + childWidth > maxRight && x > group.getPaddingLeft()) {
                x = group.getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            x += childWidth;
            // usedWidth is the right edge of the widest row. In the example it is 250, which gives
            // a width of 250 + 10 = 260.
            usedWidth = Math.max(usedWidth, x);
            rowHeight = Math.max(rowHeight, childHeight);
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + group.getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // y is the top of the last row, so the height adds that row's tallest child and the bottom
        // padding.
        int height = y + rowHeight + group.getPaddingBottom();
        return new int[] {width, resolveSize(height, heightMeasureSpec)};
    }

    /** Places the measured children in the rows that measureRows counted. */
    static void layoutRows(ViewGroup group, int width) {
        // The wrap test must match measureRows, or children would land in rows whose heights were
        // never counted.
        int maxRight = width - group.getPaddingRight();
        int x = group.getPaddingLeft();
        int y = group.getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x + childWidth > maxRight && x > group.getPaddingLeft()) {
                x = group.getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Margins shift the child inside its slot; the slot width already includes them.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other types makes ViewGroup convert them through
        // generateLayoutParams, so the casts to MarginLayoutParams hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the layout_margin attributes given in XML.
        return new MarginLayoutParams(getContext(), attrs);
    }
}
