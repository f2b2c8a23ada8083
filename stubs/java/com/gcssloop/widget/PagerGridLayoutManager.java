// Stand-in for the gcssloop pager-layoutmanager library's PagerGridLayoutManager (not served by Maven
// Central): lays the items out in pages of rows x columns, the pages side by side (or stacked).
package com.gcssloop.widget;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int rows;
    private final int columns;
    private final int orientation;
    private final int onePageSize;
    private int offsetX;
    private int offsetY;
    private PageListener pageListener;
    private int lastPageCount = -1;
    private int lastPageIndex = -1;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        this.orientation = orientation;
        this.onePageSize = this.rows * this.columns;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    int getPageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    int getPageCount() {
        return (getItemCount() + onePageSize - 1) / onePageSize;
    }

    private int getPageExtent() {
        return orientation == HORIZONTAL ? getPageWidth() : getPageHeight();
    }

    private int getOffset() {
        return orientation == HORIZONTAL ? offsetX : offsetY;
    }

    private int getMaxOffset() {
        return Math.max(0, (getPageCount() - 1) * getPageExtent());
    }

    /** The page whose start is nearest to the current scroll offset. */
    int getPageIndexByOffset() {
        int extent = getPageExtent();
        if (extent <= 0) {
            return 0;
        }
        return Math.min(Math.max(0, (getOffset() + extent / 2) / extent), Math.max(0, getPageCount() - 1));
    }

    /** Scroll distance that brings the page holding the item at position to the start. */
    int[] getSnapOffset(int position) {
        int page = position / onePageSize;
        int[] out = new int[2];
        if (orientation == HORIZONTAL) {
            out[0] = page * getPageWidth() - offsetX;
        } else {
            out[1] = page * getPageHeight() - offsetY;
        }
        return out;
    }

    /** The first item of the page nearest to the current offset, if it is laid out. */
    View findSnapView() {
        return findViewByPosition(getPageIndexByOffset() * onePageSize);
    }

    /** The first item of the page a fling goes to: the next page for a forward fling, else this one. */
    int findTargetPosition(int velocityX, int velocityY) {
        int extent = getPageExtent();
        if (extent <= 0 || getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = orientation == HORIZONTAL ? velocityX : velocityY;
        int page = getOffset() / extent;
        if (velocity > 0) {
            page++;
        }
        page = Math.min(Math.max(0, page), getPageCount() - 1);
        return page * onePageSize;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int targetStart = (targetPosition / onePageSize) * getPageExtent();
        int direction = Integer.signum(targetStart - getOffset());
        return orientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offsetX = 0;
            offsetY = 0;
            notifyPageChanges();
            return;
        }
        if (orientation == HORIZONTAL) {
            offsetX = Math.min(offsetX, getMaxOffset());
        } else {
            offsetY = Math.min(offsetY, getMaxOffset());
        }
        fill(recycler);
        notifyPageChanges();
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int pageWidth = getPageWidth();
        int pageHeight = getPageHeight();
        int extent = getPageExtent();
        if (pageWidth > 0 && pageHeight > 0) {
            int itemWidth = pageWidth / columns;
            int itemHeight = pageHeight / rows;
            int firstPage = getOffset() / extent;
            int lastPage = (getOffset() + extent - 1) / extent;
            int end = Math.min(getItemCount(), (lastPage + 1) * onePageSize);
            for (int position = firstPage * onePageSize; position < end; position++) {
                int page = position / onePageSize;
                int index = position % onePageSize;
                int left = getPaddingLeft() + (index % columns) * itemWidth;
                int top = getPaddingTop() + (index / columns) * itemHeight;
                if (orientation == HORIZONTAL) {
                    left += page * pageWidth - offsetX;
                } else {
                    top += page * pageHeight - offsetY;
                }
                View child = recycler.getViewForPosition(position);
                addView(child);
                measureChildWithMargins(child, pageWidth - itemWidth, pageHeight - itemHeight);
                layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
            }
        }
        List<RecyclerView.ViewHolder> leftOver = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : leftOver) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.min(Math.max(0, offsetX + dx), getMaxOffset());
        int consumed = target - offsetX;
        offsetX = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.min(Math.max(0, offsetY + dy), getMaxOffset());
        int consumed = target - offsetY;
        offsetY = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        int page = Math.min(Math.max(0, position / onePageSize), Math.max(0, getPageCount() - 1));
        if (orientation == HORIZONTAL) {
            offsetX = page * getPageWidth();
        } else {
            offsetY = page * getPageHeight();
        }
        requestLayout();
    }

    /**
     * PageListener hears of a new page only here, once scrolling settles, and after a layout; the
     * library, by default, also calls onPageSelect during a scroll whenever the nearest page
     * changes.
     */
    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPageChanges();
        }
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getPageWidth();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return orientation == HORIZONTAL ? getPageCount() * getPageWidth() : getPageWidth();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return offsetY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getPageHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return orientation == VERTICAL ? getPageCount() * getPageHeight() : getPageHeight();
    }

    private void notifyPageChanges() {
        if (pageListener == null) {
            return;
        }
        int pageCount = getPageCount();
        if (pageCount != lastPageCount) {
            lastPageCount = pageCount;
            pageListener.onPageSizeChanged(pageCount);
        }
        int pageIndex = getPageIndexByOffset();
        if (pageIndex != lastPageIndex) {
            lastPageIndex = pageIndex;
            pageListener.onPageSelect(pageIndex);
        }
    }
}
