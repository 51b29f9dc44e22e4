/*
 * Stand-in for PullRefreshLayout, which no registry here serves: it wraps one child view. Pulled
 * down, while the child is at its top, past the start distance (the finger's distance over the
 * offset ratio), it calls onRefresh; pulled up, while the child is at its end and load-more is on,
 * it calls onLoadMore. The child stays moved until finishRefresh or finishLoadMore. It draws no
 * header or footer of its own.
 */
package com.appdsn.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullRefreshLayout pullRefreshLayout);

        void onLoadMore(PullRefreshLayout pullRefreshLayout);
    }

    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshEnable = true;
    private boolean loadMoreEnable = true;
    /** Set false by finishLoadMore(false): no more to load until the next refresh. */
    private boolean hasMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private int startRefreshDistance = 100;
    private float offsetRadio = 2f;
    private float downY;
    private float offset;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    /** The distance, in pixels, the child must move before a pull counts. */
    public void setStartRefreshDistance(int startRefreshDistance) {
        this.startRefreshDistance = startRefreshDistance;
    }

    /** How many pixels the finger moves for one pixel of the child's move. */
    public void setOffsetRadio(float offsetRadio) {
        this.offsetRadio = offsetRadio;
    }

    /** Where the header is laid; this stand-in draws none. */
    public void setHeaderPosition(int position) {
    }

    /** Where the footer is laid; this stand-in draws none. */
    public void setFooterPosition(int position) {
    }

    /** Starts a refresh, as a pull would, once the layout is on screen. */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    public void finishRefresh() {
        if (refreshing) {
            hasMore = true;
        }
        refreshing = false;
        move(0);
    }

    /** Ends loading; false means there is nothing more to load. */
    public void finishLoadMore(boolean hasMore) {
        this.hasMore = hasMore;
        loadingMore = false;
        move(0);
    }

    private boolean canPullDown() {
        return refreshEnable && !getChildAt(0).canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return loadMoreEnable && hasMore && !getChildAt(0).canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore) {
            float dy = ev.getY() - downY;
            return dy > touchSlop && canPullDown() || dy < -touchSlop && canPullUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = (ev.getY() - downY) / offsetRadio;
                if (offset > 0 && !canPullDown() || offset < 0 && !canPullUp()) {
                    offset = 0;
                }
                move(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset >= startRefreshDistance) {
                    startRefresh();
                } else if (-offset >= startRefreshDistance) {
                    loadingMore = true;
                    move(-startRefreshDistance);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else {
                    move(0);
                }
                offset = 0;
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        refreshing = true;
        move(startRefreshDistance);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void move(float y) {
        View child = getChildAt(0);
        if (child != null) {
            child.setTranslationY(y);
        }
    }
}
