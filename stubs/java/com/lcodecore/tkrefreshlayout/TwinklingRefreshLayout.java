/*
 * Stand-in for TwinklingRefreshLayout of com.lcodecorex:tkrefreshlayout, which no reachable registry
 * serves. It wraps one list: pulling the list down past the header, or startRefresh(), calls
 * onRefresh; with load-more on, pulling up at the list's end, or (auto load-more) scrolling to it,
 * calls onLoadMore. The header or footer shows until finishRefreshing / finishLoadmore.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private final int headHeight;
    private final int touchSlop;
    private View target;
    private IHeaderView header;
    private IBottomView bottom;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    // 1 while the list is pulled down, -1 while pulled up, 0 otherwise
    private int dragging;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        target = getChildAt(0);
        if (target instanceof AbsListView) {
            ((AbsListView) target).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    if (state == SCROLL_STATE_IDLE) scrolledToEnd();
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                }
            });
        } else if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int state) {
                    if (state == RecyclerView.SCROLL_STATE_IDLE) scrolledToEnd();
                }
            });
        }
    }

    public void setHeaderView(IHeaderView headerView) {
        if (header != null) removeView(header.getView());
        header = headerView;
        addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.TOP));
        headerView.getView().setVisibility(GONE);
    }

    public void setBottomView(IBottomView bottomView) {
        if (bottom != null) removeView(bottom.getView());
        bottom = bottomView;
        addView(bottomView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.BOTTOM));
        bottomView.getView().setVisibility(GONE);
    }

    /** This layout has no over-scroll bounce, so there is nothing to show while one runs. */
    public void setOverScrollRefreshShow(boolean show) {
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        if (refreshing || loading) return;
        refreshing = true;
        // The list jumps to the header's height at once, where the library's refresh slides it
        // there.
        pull(headHeight);
        if (header != null) header.startAnim(2 * headHeight, headHeight);
        if (listener != null) listener.onRefresh(this);
    }

    public void finishRefreshing() {
        refreshing = false;
        settle();
    }

    public void finishLoadmore() {
        loading = false;
        settle();
    }

    private void startLoadMore() {
        if (refreshing || loading || !enableLoadmore) return;
        loading = true;
        pull(-headHeight);
        if (listener != null) listener.onLoadMore(this);
    }

    private void scrolledToEnd() {
        // a list that fits on the screen has not been scrolled to its end: pulling up loads there
        if (autoLoadMore && !target.canScrollVertically(1) && target.canScrollVertically(-1)) startLoadMore();
    }

    private int direction(float dy) {
        if (dy > touchSlop && !target.canScrollVertically(-1)) return 1;
        if (dy < -touchSlop && enableLoadmore && !target.canScrollVertically(1)) return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (target == null || refreshing || loading) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = direction(ev.getY() - downY);
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (target == null || refreshing || loading) return super.onTouchEvent(ev);
        float offset = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) dragging = direction(ev.getY() - downY);
                if (dragging > 0) pull(Math.max(0, Math.min(offset, 2 * headHeight)));
                if (dragging < 0) pull(Math.min(0, Math.max(offset, -headHeight)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int d = dragging;
                dragging = 0;
                if (d > 0 && offset >= headHeight) startRefresh();
                else if (d < 0 && -offset >= headHeight) startLoadMore();
                else settle();
                break;
        }
        return true;
    }

    /** Moves the list by offset px, showing the header above it (offset > 0) or the footer below. */
    private void pull(float offset) {
        if (target == null) return;
        target.setTranslationY(offset);
        if (header != null && offset > 0) {
            header.getView().setVisibility(VISIBLE);
            header.getView().setTranslationY(offset - headHeight);
            header.onPullingDown(offset / headHeight, 2 * headHeight, headHeight);
        }
        if (bottom != null && offset < 0) {
            bottom.getView().setVisibility(VISIBLE);
            bottom.getView().setTranslationY(offset + headHeight);
        }
    }

    /**
     * Snaps the list, header and footer straight to their end places, where the library slides
     * them back with an animation.
     */
    private void settle() {
        if (refreshing) {
            pull(headHeight);
        } else if (loading) {
            pull(-headHeight);
        } else {
            if (target != null) target.setTranslationY(0);
            if (header != null) {
                header.getView().setVisibility(GONE);
                header.reset();
            }
            if (bottom != null) bottom.getView().setVisibility(GONE);
        }
    }
}
