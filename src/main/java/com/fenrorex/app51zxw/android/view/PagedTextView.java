/*
 * Draws a list of NoteEntity codes as single-line rows split into pages, with a row of dots at the
 * bottom when there is more than one page. Page size comes from the view height and a fixed line
 * height, and is recomputed on each size change and each draw. onDraw stores every visible row's
 * rectangle in lineRects, and touch handling reads those rectangles to find the row under the
 * finger. A press highlights that row, a horizontal swipe past 50dp turns the page, and a release
 * close to the press point passes the row's name to the listener.
 */
package com.fenrorex.app51zxw.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.NoteEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagedTextView extends View {
    private List<NoteEntity> entities = new ArrayList<>();
    private TextPaint textPaint;
    private Paint grayPaint;
    private Paint bluePaint;
    private int currentPage = 0;
    private int linesPerPage;
    private int pageCount = 0;
    private int lineHeight;
    private float touchDownX;
    private float touchDownY;
    private int dotRadius;
    private int dotSpacing;
    private int bottomSpace;
    private OnEntityClickListener listener;
    /**
     * Keyed by the absolute entity index, not the row on screen, and rebuilt on every draw, so it
     * only holds rows of the page drawn last.
     */
    private Map<Integer, Rect> lineRects = new HashMap<>();
    /**
     * Absolute entity index of the pressed row, or -1 for none.
     */
    private int highlightedLine = -1;
    private Paint highlightPaint; // 高亮画笔

    public interface OnEntityClickListener {
        void onEntityClick(String entityName);
    }

    public PagedTextView(Context context) {
        super(context);
        initPaints();
    }

    public PagedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Reserves room for the dots even when there is only one page. Example: 780px left after the
     * indicator, with a 39px lineHeight, gives 20 lines, and 45 entities then give ceil(2.25) = 3
     * pages. linesPerPage is never below 1, and pageCount is 0 for an empty list.
     */
    private void recalculatePages() {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int indicatorHeight = dotRadius + bottomSpace;
        int visibleHeight = contentHeight - indicatorHeight;
        linesPerPage = Math.max(1, visibleHeight / lineHeight);
        pageCount = (int) Math.ceil(entities.size() * 1.0f / linesPerPage);
        if (pageCount > 0) {
            // Pulls the page back inside range when the list or the height shrinks.
            currentPage = Math.min(currentPage, pageCount - 1);
        } else {
            currentPage = 0;
        }
    }

    private void initPaints() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.color_blue_login));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayPaint.setColor(Color.GRAY);
        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(Color.BLUE);

        // 初始化高亮画笔
        highlightPaint = new Paint();
        highlightPaint.setColor(getResources().getColor(R.color.app_orange));
        highlightPaint.setStyle(Paint.Style.FILL);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Row pitch is the text height plus a 15dp gap. It must be computed after the text size is
        // set, and recalculatePages divides by it.
        lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + dpToPx(15);
        dotRadius = dpToPx(4);
        dotSpacing = dpToPx(8);
        bottomSpace = dpToPx(16);
    }

    /**
     * Looks only at the current page's rows and stops at the first rectangle whose inclusive
     * vertical range holds y. Rows do not overlap: a row's bottom is its baseline plus 4dp, and
     * the next row's top is that baseline plus 8dp, so a tap in the 4dp gap matches nothing.
     */
    private void dispatchClick(float y) {
        int start = currentPage * linesPerPage;
        int end = Math.min(start + linesPerPage, entities.size());
        for (int i = start; i < end; i++) {
            Rect rect = lineRects.get(i);
            if (rect != null && y >= rect.top && y <= rect.bottom) {
                invalidate();
                // 通知点击事件
                if (listener != null) {
                    listener.onEntityClick(entities.get(i).getName());
                }
                break;
            }
        }
    }

    /**
     * Uses the same scan as dispatchClick, but returns the absolute index, or -1 if no row
     * matches.
     */
    private int findLine(float y) {
        int start = currentPage * linesPerPage;
        int end = Math.min(start + linesPerPage, entities.size());
        for (int i = start; i < end; i++) {
            Rect rect = lineRects.get(i);
            if (rect != null && y >= rect.top && y <= rect.bottom) {
                return i;
            }
        }
        return -1;
    }

    private void nextPage() {
        if (currentPage < pageCount - 1) {
            currentPage++;
            // The old highlight index belongs to the previous page, so it is cleared.
            highlightedLine = -1;
            invalidate();
        }
    }

    private void previousPage() {
        if (currentPage > 0) {
            currentPage--;
            highlightedLine = -1;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (entities.isEmpty()) return;

        recalculatePages();

        int start = currentPage * linesPerPage;
        int end = Math.min(start + linesPerPage, entities.size());
        // First baseline sits one ascent below the top padding, so the tallest glyphs start at the
        // padding.
        int y = getPaddingTop() + (int) -textPaint.getFontMetrics().ascent;

        // Cleared so rows from a page drawn earlier cannot match a tap.
        lineRects.clear();

        for (int i = start; i < end; i++) {
            String line = entities.get(i).getCode();
            float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // Cut to the padded width with a trailing ellipsis, so each entity takes exactly one
            // row.
            CharSequence ellipsizedText = TextUtils.ellipsize(
                    line, textPaint, availableWidth, TextUtils.TruncateAt.END
            );

            // 整行区域，用于点击判定和高亮背景
            Rect rect = new Rect(
                    getPaddingLeft(),
                    y - lineHeight + dpToPx(8),
                    getWidth() - getPaddingRight(),
                    y + dpToPx(4)
            );
            lineRects.put(i, rect);

            if (highlightedLine == i) {
                canvas.drawRect(rect, highlightPaint);
            }

            canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), getPaddingLeft(), y, textPaint);
            y += lineHeight;
        }

        if (pageCount > 1) {
            drawPageIndicator(canvas);
        }
    }

    private void drawPageIndicator(Canvas canvas) {
        // Example: 3 pages with a 4px radius and 8px spacing give 3*8 + 2*8 = 40px, which is
        // centred by startX. Dot i is then centred at startX + i*16 + 4.
        int totalWidth = pageCount * dotRadius * 2 + (pageCount - 1) * dotSpacing;
        int startX = (getWidth() - totalWidth) / 2;
        // Dot centres sit one diameter above the bottom edge, and bottom padding is ignored.
        int startY = getHeight() - dotRadius * 2;

        for (int i = 0; i < pageCount; i++) {
            Paint paint = (i == currentPage) ? bluePaint : grayPaint;
            int cx = startX + i * (dotSpacing + dotRadius * 2) + dotRadius;
            canvas.drawCircle(cx, startY, dotRadius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculatePages();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // Uses the rectangles from the last draw.
                highlightedLine = findLine(touchDownY);
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - touchDownX;
                int swipeThreshold = dpToPx(50);

                // 优先处理滑动操作
                if (deltaX > swipeThreshold) {
                    previousPage();
                } else if (deltaX < -swipeThreshold) {
                    nextPage();
                }

                // 清除高亮状态
                if (highlightedLine != -1) {
                    highlightedLine = -1;
                    invalidate();
                }

                // 抬起与按下的位置相近时视为点击
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A tap needs movement within the touch slop on both axes, and the row is found at
                // the press Y against the current lineRects.
                if (Math.abs(deltaX) <= touchSlop && Math.abs(event.getY() - touchDownY) <= touchSlop) {
                    dispatchClick(touchDownY);
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                highlightedLine = -1;
                invalidate();
                return true;
        }
        // Other actions, such as moves, go to the default handling.
        return super.onTouchEvent(event);
    }

    public void setEntities(List<NoteEntity> entities) {
        // Keeps the caller's list instead of a copy. The page is reset only for an empty list;
        // otherwise the next draw clamps it.
        this.entities = entities;
        if (entities.size() == 0){
            currentPage = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setOnEntityClickListener(OnEntityClickListener listener) {
        this.listener = listener;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }
}
