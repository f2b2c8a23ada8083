/*
 * Adds pull-to-refresh and load-more to a ListView with two views built in code. The header's
 * layout height is changed by hand while the finger drags, and the footer's text shows the load
 * state. The refreshing and loadingMore flags make each request fire once until the caller ends
 * it. The list keeps its own scroll listener to detect reaching the end and passes every scroll
 * event on to the caller's listener. setAdapter adds the footer once, and onTouchEvent drives the
 * header before handing each event to ListView.
 */
package com.fenrorex.app51zxw.android.xlistView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down header that refreshes and a footer that loads more.
 * The header is always the list's first row (position 0); the footer is the last one.
 * Dragging the list down while it shows its first row pulls the header open; releasing it
 * past its full height calls onRefresh. Tapping the footer, or scrolling to the end of the
 * list, calls onLoadMore. The caller ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

    /**
     * Finger travel is divided by this, so an 18 px drag grows the header by 10 px.
     */
    private static final float DRAG_RATE = 1.8f;

    private XListViewListener listViewListener;
    private OnScrollListener userScrollListener;

    private LinearLayout headerView;
    private TextView headerText;
    /**
     * The header height at which a release triggers a refresh, and the height held while
     * refreshing; it is 60 dp.
     */
    private int headerReadyHeight;
    private boolean pullRefreshEnable = true;
    private boolean refreshing = false;

    private LinearLayout footerView;
    private TextView footerText;
    private boolean footerAdded = false;
    private boolean pullLoadEnable = false;
    private boolean loadingMore = false;

    /**
     * -1 means no touch is in progress; onTouchEvent sets it back to -1 on UP and CANCEL.
     */
    private float lastY = -1;
    /**
     * The last reported scroll state, used to spot the move out of idle.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerReadyHeight = dp(60);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // The header starts at height 0, so it takes no space until pulled. Its text is pinned to
        // the bottom so it appears first as the header grows.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("下拉刷新");
        headerView.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerReadyHeight));
        // Not selectable, so taps on the header do nothing.
        addHeaderView(headerView, null, false);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerText = new TextView(context);
        footerText.setTextColor(Color.GRAY);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footerText.setGravity(Gravity.CENTER);
        footerText.setText("查看更多");
        footerView.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer text stays hidden until setPullLoadEnable(true).
        footerText.setVisibility(View.GONE);

        // Set through super because this class overrides setOnScrollListener to store the caller's
        // listener instead, so the caller cannot replace this one.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // onScrollStart fires only on the first change away from idle, and only for
                // listeners that implement XListViewScrollListener.
                if (state != SCROLL_STATE_IDLE && scrollState == SCROLL_STATE_IDLE
                        && userScrollListener instanceof XListViewScrollListener) {
                    ((XListViewScrollListener) userScrollListener).onScrollStart(view);
                }
                scrollState = state;
                // getCount includes the header and footer, so this fires when the list comes to
                // rest with its last row, normally the footer, on screen.
                if (state == SCROLL_STATE_IDLE && getCount() > 0
                        && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 60 dp at density 1.5 gives 90 + 0.5 = 90.5, which is cut to
        // 90.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The flag keeps a second setAdapter from adding the footer twice, and adding it first
        // puts it in place before ListView takes the adapter.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setXListViewListener(XListViewListener listener) {
        listViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Turning refresh off collapses any header left open.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            // Re-enabling clears a load left unfinished, so the footer can fire again.
            loadingMore = false;
            footerText.setText("查看更多");
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running.
        if (refreshing) {
            refreshing = false;
            headerText.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            // The footer stays visible; only setPullLoadEnable(false) hides its text.
            footerText.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // Load-more is refused while a refresh runs, and a second request must wait for
        // stopLoadMore.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerText.setText("正在加载...");
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // An upward drag can ask for a height below zero, so the height is clamped at 0.
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        // Skips setLayoutParams when the height is unchanged, avoiding a needless relayout.
        if (params.height != height) {
            params.height = height;
            headerView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If ACTION_DOWN never reached this view, the first event seen becomes the start point, so
        // the first deltaY is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header changes only while the list is at its top and the header is already
                // open or being pulled down, so pushing up on an open header shrinks it.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / DRAG_RATE));
                    headerText.setText(getHeaderHeight() >= headerReadyHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned to the header while it grows, instead of scrolling the
                    // rows.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    // Released at or past 60 dp, the header snaps to exactly that height and stays
                    // open while onRefresh runs.
                    if (pullRefreshEnable && !refreshing && getHeaderHeight() >= headerReadyHeight) {
                        refreshing = true;
                        headerText.setText("正在加载...");
                        setHeaderHeight(headerReadyHeight);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    } else if (!refreshing) {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The event still goes to ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * Receives the list's refresh and load-more requests.
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * A scroll listener that is also told when the user starts scrolling the list.
     */
    public interface XListViewScrollListener extends OnScrollListener {
        void onScrollStart(View view);
    }
}
