// Stand-in for the TwinklingRefreshLayout library, which no registry here serves.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
