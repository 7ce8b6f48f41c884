/*
 * Builds one AgentWeb from hooks that a subclass overrides, then loads the subclass's URL into it.
 * Only the parent view group is required. Every other hook returns null here, so a subclass
 * overrides just the parts it needs.
 */
package com.galnofen.weblibrary;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IWebLayout;

/**
 * 持有AgentWeb的Activity基类，子类提供Web的父布局、地址和客户端
 */
public abstract class BaseAgentWebActivity extends AppCompatActivity {

    protected AgentWeb mAgentWeb;

    /**
     * Nothing in this class calls this, so mAgentWeb stays null until a subclass calls it. getUrl
     * is read only after construction, and a null URL is passed on as it is.
     */
    protected void buildAgentWeb() {
        mAgentWeb = new AgentWeb(this, getAgentWebParent(), getWebLayout(), getWebViewClient(),
                getWebChromeClient(), getOpenOtherAppWay());
        mAgentWeb.loadUrl(getUrl());
    }

    @NonNull
    protected abstract ViewGroup getAgentWebParent();

    @Nullable
    protected String getUrl() {
        return null;
    }

    @Nullable
    protected IWebLayout getWebLayout() {
        return null;
    }

    @Nullable
    public DefaultWebClient.OpenOtherPageWays getOpenOtherAppWay() {
        return null;
    }

    @Nullable
    protected WebViewClient getWebViewClient() {
        return null;
    }

    @Nullable
    protected WebChromeClient getWebChromeClient() {
        return null;
    }
}
