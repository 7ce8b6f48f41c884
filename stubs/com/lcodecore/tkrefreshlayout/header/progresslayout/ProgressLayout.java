// Stand-in for the TwinklingRefreshLayout library, which no registry here serves: the refresh header,
// whose colours the layout's spinner shows while refreshing.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

public class ProgressLayout {
    private SwipeRefreshLayout layout;

    public ProgressLayout(Context context) {
    }

    public void attachTo(SwipeRefreshLayout layout) {
        this.layout = layout;
    }

    public void setColorSchemeResources(int... colorResIds) {
        layout.setColorSchemeResources(colorResIds);
    }
}
