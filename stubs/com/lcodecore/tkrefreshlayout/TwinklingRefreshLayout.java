// Stand-in for the TwinklingRefreshLayout library, which no registry here serves: pull to refresh around
// one child, done by the support library's SwipeRefreshLayout. Over-scroll and load-more are not offered.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

public class TwinklingRefreshLayout extends SwipeRefreshLayout {

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final RefreshListenerAdapter listener) {
        super.setOnRefreshListener(() -> listener.onRefresh(this));
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }

    public void setEnableRefresh(boolean enable) {
        setEnabled(enable);
    }

    public void setHeaderView(ProgressLayout header) {
        header.attachTo(this);
    }

    public void setEnableOverScroll(boolean enable) {
    }

    public void setFloatRefresh(boolean floatRefresh) {
    }

    public void setOverScrollRefreshShow(boolean show) {
    }

    public void setOverScrollHeight(float height) {
    }

    public void setEnableLoadmore(boolean enable) {
    }
}
