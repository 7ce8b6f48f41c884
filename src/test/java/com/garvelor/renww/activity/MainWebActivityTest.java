/*
 * Drives the main screen through Robolectric as the splash opens it, with a phone number in the
 * intent. It covers the startup countdown, the page load and what is then sent into the page, the
 * back key, each page call through the JSCallJava bridge, and the second screen that openWin leads
 * to. Time is moved by hand with idle. Calls that a page would make off the main thread go through
 * fromPage. What the app sends into the page is read back as the last evaluated script.
 */
package com.garvelor.renww.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvelor.renww.R;
import com.garvelor.renww.util.MIGUInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainWebActivityTest extends MainWebTestBase {
    @Test
    public void countdownThenPageThenClipboardAndLoginSecret() throws Exception {
        View container = activity.findViewById(R.id.container);
        TextView timing = activity.findViewById(R.id.tv_timing);
        assertEquals(View.INVISIBLE, container.getVisibility());
        // The container stays hidden while the timer text shows 3 seconds left. idle(4100) then
        // moves the main looper 4.1 s on, which is enough here for the countdown to end and the
        // page to load.
        assertEquals("剩余3秒", timing.getText().toString());
        idle(4100);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, timing.getVisibility());
        assertEquals(" http://app.example/frontsong", shadowOf(webView).getLastLoadedUrl());
        // A dialog covers the page while it loads. Reporting progress 100 to the chrome client is
        // what dismisses it and sends the login secret.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        setClipboard("hello");
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String js = lastJs();
        assertTrue(js, js.startsWith("setLoginSecret('" + PHONE + "','"));
        // The script has the form setLoginSecret('PHONE','SECRET'). indexOf(",'") + 2 is the first
        // character of the secret, and length - 2 drops the closing '), so
        // setLoginSecret('138…','abc') gives abc.
        String secret = js.substring(js.indexOf(",'") + 2, js.length() - 2);
        // Decrypting with the stub server's private key must give JSON in which the phone is a
        // number, not a quoted string.
        assertEquals("{\"tel\":" + PHONE + "}", AppServer.decrypt(secret));

        // The clipboard set before loading is not sent along with the secret; it reaches the page
        // only when the screen resumes.
        controller.pause().resume();
        assertEquals("setClipboard('hello')", lastJs());
    }

    @Test
    public void backKeyIgnoredInCountdownThenHistoryThenTwiceToExit() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // During the countdown the back key is consumed without closing the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());
        idle(4100);
        shadowOf(webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Once the page is showing, back steps through the web history while there is any.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With no history left, the first press only shows a press-again-to-exit toast, and the
        // second press finishes the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkTypeAndState() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The bridge reports the active network's type. Once there is no active network, it gives
        // -1 and checkNetwork gives false.
        assertEquals(cm.getActiveNetworkInfo().getType(), js.getNetworkType());
        assertTrue(js.checkNetwork());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, js.getNetworkType());
        assertFalse(js.checkNetwork());
    }

    @Test
    public void deviceIdNeedsPhonePermission() {
        // Without READ_PHONE_STATE the id is null and a toast asks the user to grant permissions.
        // After the grant, the id comes from TelephonyManager.
        assertNull(js.getDeviceId());
        assertEquals("请先打开相关权限", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234");
        assertEquals("861234", js.getDeviceId());
    }

    @Test
    public void toastOnMainThread() throws InterruptedException {
        // The call comes from a looper thread, as a page's call would, and the toast is checked
        // only after fromPage has run the main looper.
        fromPage(() -> js.toast("你好"));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openBrowserViewIntentOrToast() {
        js.openBrowser("http://example.com/a");
        js.openBrowser("file:///sdcard/a.html");
        // Both calls are made before the looper runs, so the first started activity is the http
        // one. The file: URL is refused by the app itself, since no activity check is switched on
        // yet.
        idle(0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a", view.getDataString());
        assertEquals("file:///sdcard/a.html 该链接无法使用浏览器打开。", ShadowToast.getTextOfLatestToast());
        // From here on Robolectric throws ActivityNotFoundException for intents that nothing
        // resolves, so the schemeless a.html must still end in the cannot-open toast rather than a
        // crash.
        shadowOf(app).checkActivities(true);
        js.openBrowser("a.html");
        idle(0);
        assertEquals("a.html 该链接无法使用浏览器打开。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openWinOpensOtherActivityOrToasts() throws InterruptedException {
        // An empty argument and a non-http URL each end in a toast. JSON whose extra.url is an
        // http address starts OtherActivity with that address as target_url.
        fromPage(() -> js.openWin(""));
        assertEquals("地址为空", ShadowToast.getTextOfLatestToast());
        js.openWin("{\"extra\":{\"url\":\"ftp://x\"}}");
        assertEquals("网页地址错误", ShadowToast.getTextOfLatestToast());
        js.openWin("{\"name\":\"win\",\"extra\":{\"url\":\"http://app.example/other\"}}");
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("http://app.example/other", other.getStringExtra("target_url"));
    }

    @Test
    public void copyContentSendsClipboard() throws InterruptedException {
        setClipboard("复制的文字");
        // copyContent pushes the clipboard to the page with the same setClipboard call that resume
        // uses.
        fromPage(js::copyContent);
        assertEquals("setClipboard('复制的文字')", lastJs());
    }

    @Test
    public void closeFrameFinishes() throws InterruptedException {
        fromPage(js::closeFrame);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherActivityShowsItsUrlWithTheBridge() {
        Intent intent = new Intent(app, OtherActivity.class).putExtra("target_url", "http://app.example/other");
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) other.findViewById(android.R.id.content)).getChildAt(0);
        // The second screen hides the first child of its layout, keeps pull-to-refresh off, loads
        // target_url and gives its page the same bridge. Its back key also walks the web history.
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        ViewGroup refresh = (ViewGroup) root.getChildAt(1);
        assertFalse(refresh.isEnabled());
        WebView web = refresh.findViewById(R.id.webView);
        assertEquals("http://app.example/other", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("JSCallJava") instanceof MIGUInterface);
        shadowOf(web).setCanGoBack(true);
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
