/*
 * Supplies AgentWeb with a TwinklingRefreshLayout inflated from fragment_twk_web, whose child with
 * id webView is the page's WebView, plus a ProgressLayout header. getLayout returns the root that
 * gets placed on screen, and getWebView returns the inner WebView. The constructor applies the
 * refresh style and header colours through protected methods that subclasses can override.
 */
package com.galnofen.weblibrary;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.just.agentweb.IWebLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

public class RefreshWebLayout implements IWebLayout {

    private WebView mWebView = null;

    private final TwinklingRefreshLayout mTwinklingRefreshLayout;

    private final ProgressLayout mHeader;

    public RefreshWebLayout(Activity activity) {
        // Inflated with a null parent, so it has no layout params until the hosting container adds
        // it.
        this.mTwinklingRefreshLayout = (TwinklingRefreshLayout) LayoutInflater.from(activity).inflate(R.layout.fragment_twk_web,null);
        mWebView = this.mTwinklingRefreshLayout.findViewById(R.id.webView);

        /*自定义的头布局*/
        this.mHeader = new ProgressLayout(activity);

        /*设置刷新的头布局*/
        this.mTwinklingRefreshLayout.setHeaderView(mHeader);
        // Both setters are called from the constructor after the header is set, so overriding
        // versions run before any subclass fields are initialised.
        setRefreshStyle();
        setProgressColor();
    }

    @NonNull
    @Override
    public TwinklingRefreshLayout getLayout() {
        return this.mTwinklingRefreshLayout;
    }

    @Nullable
    @Override
    public WebView getWebView() {
        return mWebView;
    }

    //刷新样式
    protected void setRefreshStyle() {
        // Overscroll and load-more are turned off, leaving pull-down refresh as the only gesture;
        // the header floats over content with a 200 pull distance.
        this.mTwinklingRefreshLayout.setEnableOverScroll(false);
        this.mTwinklingRefreshLayout.setFloatRefresh(true);//头布局是否跟随内容布局,设置头部是否悬浮
        this.mTwinklingRefreshLayout.setOverScrollRefreshShow(false);//是否在越界拖动的时候显示刷新头布局
        this.mTwinklingRefreshLayout.setOverScrollHeight(200);// 可以下拉的距离
        this.mTwinklingRefreshLayout.setEnableLoadmore(false);
    }

    protected void setProgressColor() {
        // The header spinner cycles through these four colour resources.
        this.mHeader. setColorSchemeResources(R.color.Blue,R.color.Orange,R.color.Yellow,R.color.Green);
    }
}
