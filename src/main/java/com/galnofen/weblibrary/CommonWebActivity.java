/*
 * Hosts an AgentWeb page in a vertical LinearLayout under a title bar, with the WebView wrapped in
 * the pull-to-refresh layout supplied by getWebLayout. Pulling down reloads the URL, and
 * BaseWebViewClient.onPageFinished stops the refresh animation. Each page start, if a location
 * permission is already granted, starts a location request; its result is stored in Hawk under
 * "location" for AndroidInterface.getLocation. The title's more button opens a popup menu that
 * reloads, copies the URL, opens it in a browser or clears the web cache, and BaseWebChromeClient
 * copies each page title into the title text.
 */
package com.galnofen.weblibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IWebLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.galnofen.weblibrary.util.L;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import ru.solodovnikov.rx2locationmanager.IgnoreErrorTransformer;
import ru.solodovnikov.rx2locationmanager.LocationRequestBuilder;
import ru.solodovnikov.rx2locationmanager.LocationTime;

/**
 * 基于AgentWeb的Web界面，带标题栏、下拉刷新和菜单弹窗
 * 封装了Web的刷新、关闭、复制链接、浏览器打开、清理缓存、定位、设备id读取等方法
 */
public class CommonWebActivity extends BaseAgentWebActivity {

    protected LinearLayout mContainerViewGroup;
    protected View mTitleView, mBtnClose, mBtnMore;
    protected TextView mTvTitleText;
    /**
     * Built lazily on the first showPopup call and reused afterwards.
     */
    private PopupMenu mPopupMenu;

    protected TwinklingRefreshLayout mRefreshLayout;
    /**
     * Assigned only inside getWebLayout, so it stays null until that override has run.
     */
    private RefreshWebLayout mRefreshWebLayout;
    /**
     * The running location subscription; setLocation replaces it and onDestroy disposes it.
     */
    private Disposable mLocationDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainerViewGroup = new LinearLayout(this);
        mContainerViewGroup.setOrientation(LinearLayout.VERTICAL);
        // Added first, so in the vertical container the title sits above whatever is later
        // attached to the container returned by getAgentWebParent.
        mContainerViewGroup.addView(getTitleView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mContainerViewGroup);

        // 先执行buildAgentWeb 才可以拿到实例化的mRefreshWebLayout对象  不可乱序
        buildAgentWeb();
        mRefreshLayout = mRefreshWebLayout.getLayout();
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Reloads via refresh(); the spinner is stopped in
                // BaseWebViewClient.onPageFinished, not here.
                refresh();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationDisposable != null) {
            mLocationDisposable.dispose();
        }
    }

    /**
     * Protected so subclasses can change what a pull-to-refresh does.
     */
    protected void refresh() {
        mAgentWeb.getUrlLoader().reload();
    }

    @SuppressLint("CheckResult")
    protected void openDeviceId() {
        // On grant nothing more happens here; afterwards AndroidInterface.getDeviceId can read the
        // id because its permission check now passes.
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(granted -> {
                    if (!granted) {
                        Toast.makeText(this, "请打开相关权限", Toast.LENGTH_SHORT).show();
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * 获取定位权限
     */
    @SuppressLint("CheckResult")
    protected void openLocation() {
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
        // RxPermissions emits a single boolean for the two permissions, true only when both are
        // granted; only then does setLocation run.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        setLocation();
                    } else {
                        Toast.makeText(this, "请打开相关权限", Toast.LENGTH_SHORT).show();
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * 请求位置
     */
    private void setLocation() {
        // onPageStarted calls this on every page load, so the previous request is disposed first;
        // otherwise requests would accumulate and each would write to Hawk.
        if (mLocationDisposable != null) {
            mLocationDisposable.dispose();
        }
        // Sources are added in order: last known GPS, then network fixes within 30 seconds with
        // errors ignored, then live GPS and network requests with 30 and 20 second limits. A blank
        // PASSIVE_PROVIDER Location is the default result that the subscriber recognises and
        // skips.
        mLocationDisposable = new LocationRequestBuilder(CommonWebActivity.this)
                .addLastLocation(LocationManager.GPS_PROVIDER, new LocationTime(30, TimeUnit.SECONDS), new IgnoreErrorTransformer(null))
                .addLastLocation(LocationManager.NETWORK_PROVIDER, new LocationTime(30, TimeUnit.SECONDS), new IgnoreErrorTransformer(null))
                .addRequestLocation(LocationManager.GPS_PROVIDER, new LocationTime(30, TimeUnit.SECONDS))
                .addRequestLocation(LocationManager.NETWORK_PROVIDER, new LocationTime(20, TimeUnit.SECONDS))
                .setDefaultLocation(new Location(LocationManager.PASSIVE_PROVIDER))
                .create()
                .subscribe(location -> {
                    // 各定位方式都未取得位置时收到的是上面的默认空位置(0,0)，不保存
                    if (location != null && !LocationManager.PASSIVE_PROVIDER.equals(location.getProvider())) {
                        // Stores the raw latitude and longitude; AndroidInterface.getLocation does
                        // the coordinate conversion when it reads the value back.
                        Hawk.put("location", new JZLocationConverter.LatLng(location.getLatitude(), location.getLongitude()));
                    }
                }, e -> Log.e("test", "openLocation:" + e.getMessage()));
    }


    // 添加webView的根view
    @Override
    @NonNull
    protected ViewGroup getAgentWebParent() {
        // The same container that already holds the title view added in onCreate.
        return mContainerViewGroup;
    }


    protected View getTitleView() {
        // On API 23 and later this asks for dark status bar icons; calling setSystemUiVisibility
        // replaces any visibility flags set before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The parent is passed only for layout params with attachToRoot false, because onCreate
        // adds the view itself with explicit params.
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_common_title, mContainerViewGroup, false);
        mTvTitleText = mTitleView.findViewById(R.id.tv_title);
        mBtnClose = mTitleView.findViewById(R.id.btn_close);
        mBtnMore = mTitleView.findViewById(R.id.btn_more);

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(mBtnMore);
            }
        });
        return mTitleView;
    }

    private void showPopup(View view) {
        // The menu is anchored to the view from the first call; later calls reuse it and that
        // anchor.
        if (mPopupMenu == null) {
            mPopupMenu = new PopupMenu(this, view);
            mPopupMenu.inflate(R.menu.toolbar_menu);
            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.refresh) {
                        if (mAgentWeb != null) {
                            mAgentWeb.getUrlLoader().reload();
                        }
                        return true;
                    } else if (itemId == R.id.copy) {
                        if (mAgentWeb != null) {
                            // Copies the URL currently loaded in the WebView, which may differ
                            // from the one the activity was opened with after navigation.
                            toCopy(CommonWebActivity.this, mAgentWeb.getWebCreator().getWebView().getUrl());
                        }
                        return true;
                    } else if (itemId == R.id.default_browser) {
                        if (mAgentWeb != null) {
                            openBrowser(mAgentWeb.getWebCreator().getWebView().getUrl());
                        }
                        return true;
                    } else if (itemId == R.id.default_clean) {
                        toCleanWebCache();
                        return true;
                    }

                    // Unknown items return false so default menu handling can still process them.
                    return false;
                }
            });
        }
        mPopupMenu.show();
    }

    private void toCleanWebCache() {
        // The confirmation Toast appears only when there was an AgentWeb whose cache was cleared.
        if (mAgentWeb != null) {
            mAgentWeb.clearWebCache();
            Toast.makeText(this, "已清理缓存", Toast.LENGTH_SHORT).show();
        }
    }

    private void toCopy(Context context, String text) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(null, text);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    private void openBrowser(String targetUrl) {
        if (!TextUtils.isEmpty(targetUrl) && !targetUrl.startsWith("file://")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUrl));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, targetUrl + " 该链接无法使用浏览器打开。", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, targetUrl + " 该链接无法使用浏览器打开。",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @Nullable
    public DefaultWebClient.OpenOtherPageWays getOpenOtherAppWay() {
        return DefaultWebClient.OpenOtherPageWays.ASK;//打开其他应用时，弹窗咨询用户是否前往其他应用
    }

    @Override
    @Nullable
    protected IWebLayout getWebLayout() {
        // The assignment captures the instance in mRefreshWebLayout, which onCreate then reads to
        // obtain the TwinklingRefreshLayout.
        return mRefreshWebLayout = new RefreshWebLayout(this);
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new BaseWebViewClient();
    }

    @Override
    protected WebChromeClient getWebChromeClient() {
        return new BaseWebChromeClient();
    }

    /**
     * 处理页面开始加载和加载完成
     */
    protected class BaseWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            L.e("test", "---onPageStarted----url:" + url);
            // 在加载Web之前请求位置信息 需要打开APP的位置权限
            if (ContextCompat.checkSelfPermission(CommonWebActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(CommonWebActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                setLocation();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //加载流程走完后结束刷新
            L.e("test", "---onPageFinished----url:" + url);
            // Runs after every page load, including loads not started by a pull, so the refresh
            // spinner is always cleared.
            mRefreshLayout.finishRefreshing();
        }
    }

    /**
     * 将网页标题显示到标题栏
     */
    protected class BaseWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Replaces the title bar text with each title the page reports.
            mTvTitleText.setText(title);
        }
    }
}
