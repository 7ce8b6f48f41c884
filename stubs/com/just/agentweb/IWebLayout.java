// Stand-in for the AgentWeb library, which no registry here serves: a layout that holds the WebView.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWebView();
}
