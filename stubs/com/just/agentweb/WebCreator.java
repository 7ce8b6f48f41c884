// Stand-in for the AgentWeb library, which no registry here serves: what created the WebView.
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}
