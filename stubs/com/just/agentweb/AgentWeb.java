// Stand-in for the AgentWeb library, which no registry here serves: a WebView put into a parent view,
// with its clients, its JS calls both ways and its back-key handling. The loader, JS entrance, interface
// holder and settings of the library are this one object here.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb implements WebCreator {
    private final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public AgentWeb(final Activity activity, ViewGroup parent, IWebLayout layout, final WebViewClient client,
                    WebChromeClient chromeClient, final DefaultWebClient.OpenOtherPageWays otherAppWay) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (layout != null) {
            webView = layout.getWebView();
            parent.addView(layout.getLayout(), lp);
        } else {
            webView = new WebView(activity);
            parent.addView(webView, lp);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
                    return client != null && client.shouldOverrideUrlLoading(view, url);
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (otherAppWay == DefaultWebClient.OpenOtherPageWays.ASK) {
                    new AlertDialog.Builder(activity).setMessage("是否离开当前页面，打开其他应用？")
                            .setPositiveButton(android.R.string.ok, (d, w) -> openOtherApp(activity, intent))
                            .setNegativeButton(android.R.string.cancel, null).show();
                } else if (otherAppWay != DefaultWebClient.OpenOtherPageWays.REFUSE) {
                    openOtherApp(activity, intent);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (client != null) client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (client != null) client.onPageFinished(view, url);
            }
        });
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }
    }

    private static void openOtherApp(Activity activity, Intent intent) {
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public void loadUrl(String url) {
        if (url != null) webView.loadUrl(url);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    public WebCreator getWebCreator() {
        return this;
    }

    public AgentWeb getUrlLoader() {
        return this;
    }

    public void reload() {
        webView.reload();
    }

    public AgentWeb getJsAccessEntrace() {
        return this;
    }

    /** Calls method('arg', ...) in the page, on the main thread. */
    public void quickCallJs(String method, String... args) {
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) js.append(',');
            js.append('\'').append(args[i].replace("\\", "\\\\").replace("'", "\\'")).append('\'');
        }
        final String script = js.append(')').toString();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> webView.evaluateJavascript(script, null));
        }
    }

    public AgentWeb getJsInterfaceHolder() {
        return this;
    }

    @SuppressLint("JavascriptInterface")
    public void addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
    }

    public AgentWeb getAgentWebSettings() {
        return this;
    }

    public WebSettings getWebSettings() {
        return webView.getSettings();
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    /** The back key goes back in the page's history; says whether it did. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
