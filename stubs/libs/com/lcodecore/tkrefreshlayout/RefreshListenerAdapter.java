/*
 * Stand-in for TwinklingRefreshLayout's listener (com.lcodecore:tkrefreshlayout), which no registry
 * serves: override the callbacks a screen needs.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
