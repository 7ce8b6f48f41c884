/*
 * Robolectric tests for CommonWebActivity and its helpers. Each test gets a freshly set-up
 * activity whose WebView is at URL, then drives it through the shadow WebView's clients, the
 * more-menu popup and the JavaScript interface. Location tests feed GPS fixes through the shadow
 * LocationManager and read the results back from Hawk or AndroidInterface. The last test
 * round-trips ShowPicParam through a Parcel.
 */
package com.galnofen.weblibrary;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.webkit.WebView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.garvelor.renww.activity.MainWebTestBase.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {
    static final String URL = "http://app.example/page";
    Application app = RuntimeEnvironment.getApplication();
    CommonWebActivity activity;
    WebView web;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(CommonWebActivity.class).setup().get();
        web = activity.mAgentWeb.getWebCreator().getWebView();
        // The refresh, copy and browser checks below all compare against this starting URL.
        web.loadUrl(URL);
    }

    /**
     * Clicks the more button first, then fires the item on the private mPopupMenu, found by
     * reflection, as a tap would.
     */
    void menu(int item) throws Exception {
        activity.mBtnMore.performClick();
        Field popup = CommonWebActivity.class.getDeclaredField("mPopupMenu");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(activity)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Stamped with the current time and pushed through the shadow LocationManager, so later
     * location reads take it as the latest GPS position.
     */
    void simulateGpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void titleCloseMenuRefreshAndOtherApps() throws Exception {
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "标题");
        assertEquals("标题", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        menu(R.id.refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        menu(R.id.copy);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, cm.getPrimaryClip().getItemAt(0).getText().toString());
        menu(R.id.default_browser);
        assertEquals(URL, shadowOf(app).getNextStartedActivity().getDataString());
        // A file: URL must not go to a browser. The expected result is a toast naming the URL, not
        // a started activity.
        web.loadUrl("file:///android_asset/a.html");
        menu(R.id.default_browser);
        assertEquals("file:///android_asset/a.html 该链接无法使用浏览器打开。", ShadowToast.getTextOfLatestToast());
        // From here on, any started intent must resolve to a real activity, so launching a browser
        // for about:blank would fail the test.
        shadowOf(app).checkActivities(true);
        web.loadUrl("about:blank");
        menu(R.id.default_browser);
        assertEquals("about:blank 该链接无法使用浏览器打开。", ShadowToast.getTextOfLatestToast());
        menu(R.id.default_clean);
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals("已清理缓存", ShadowToast.getTextOfLatestToast());

        // The refresh listener is private, so it is read by reflection and called as a pull-down
        // would call it. A finished page must then clear the refreshing state.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        activity.mRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.mRefreshLayout)).onRefresh();
        assertEquals(2, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertFalse(activity.mRefreshLayout.isRefreshing());

        // A weixin: link is intercepted (true), and an alert dialog appears instead of another app
        // being started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.mBtnClose.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageStartWithLocationPermissionStoresLocationForGetLocation() {
        AndroidInterface js = new AndroidInterface(activity.mAgentWeb, activity);
        assertNull(js.getLocation());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Time-based work started by onPageStarted is moved to a TestScheduler, so a minute passes
        // instantly. With permission but no fix, getLocation stays null afterwards.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        RxJavaPlugins.reset();
        assertNull(js.getLocation());
        simulateGpsFix(39.915, 116.404);
        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        // Once a fix exists, a page start stores it converted. (39.915, 116.404) is inside the box
        // and becomes about (39.91640, 116.41024), while Paris is outside the box and stays
        // exactly as given.
        assertEquals("{\"latitude\":39.91640428150164,\"longitude\":116.41024449916938}", js.getLocation());
        JZLocationConverter.LatLng paris = JZLocationConverter.wgs84ToGcj02(new JZLocationConverter.LatLng(48.85, 2.35));
        assertEquals(48.85, paris.latitude, 0);
        assertEquals(2.35, paris.longitude, 0);
    }

    @Test
    public void openLocationAndDeviceIdAskForPermissions() {
        // answer(activity, false) denies the pending permission request. The device-id request
        // then shows a toast, and the location request stores nothing in Hawk.
        activity.openDeviceId();
        answer(activity, false);
        assertEquals("请打开相关权限", ShadowToast.getTextOfLatestToast());
        activity.openLocation();
        answer(activity, false);
        assertFalse(Hawk.contains("location"));
        // When permission is granted with a fix in Paris, the raw coordinates are stored, because
        // points outside the box are not shifted.
        simulateGpsFix(48.85, 2.35);
        activity.openLocation();
        answer(activity, true);
        JZLocationConverter.LatLng stored = Hawk.get("location");
        assertEquals(48.85, stored.latitude, 0);
    }

    @Test
    public void showPicParamSurvivesParcel() {
        ShowPicParam param = new ShowPicParam();
        param.setPicList(new ArrayList<>(Arrays.asList("a.png", "b.png")));
        param.setIndex(1);
        Parcel parcel = Parcel.obtain();
        param.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ShowPicParam copy = ShowPicParam.CREATOR.createFromParcel(parcel);
        assertEquals(param.getPicList(), copy.getPicList());
        assertEquals(1, copy.getIndex());
    }
}
