/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout), which no registry serves.
 * Pulling down is the support library's SwipeRefreshLayout and calls onRefresh; scrolling a list
 * child to its last row calls onLoadMore while load-more is enabled. finishRefreshing and
 * finishLoadmore end them.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class TwinklingRefreshLayout extends SwipeRefreshLayout {

    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean loadingMore;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh(TwinklingRefreshLayout.this);
                }
            }
        });
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View child = getChildAt(getChildCount() - 1);
        if (child instanceof AbsListView) {
            ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Load more starts when the list comes to rest on its last row in this stub,
                    // while TwinklingRefreshLayout starts it on a pull up past the bottom, showing
                    // its footer.
                    if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                            && view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    private void loadMore() {
        if (enableLoadmore && !loadingMore && !isRefreshing() && listener != null) {
            loadingMore = true;
            listener.onLoadMore(this);
        }
    }
}
