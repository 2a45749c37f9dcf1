/*
 * Stand-in for RefreshListenerAdapter of com.lcodecorex:tkrefreshlayout (not served): the listener
 * that TwinklingRefreshLayout calls; both callbacks do nothing unless overridden.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
