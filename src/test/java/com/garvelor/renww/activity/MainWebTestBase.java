/*
 * Shared setup for the activity tests: before each test, MainWebActivity is opened with a phone
 * number, and the WebView and the bridge object the page calls are found. The static helpers move
 * the main looper's clock, call the bridge from a looper thread, poll for background work and
 * answer permission requests. The instance helpers set the clipboard and read the last script sent
 * into the page.
 */
package com.garvelor.renww.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvelor.renww.R;
import com.garvelor.renww.util.MIGUInterface;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Opens the main screen as the splash does, with the page's JS bridge at hand. */
public abstract class MainWebTestBase {
    static final String PHONE = "13800000000";
    Application app;
    ActivityController<MainWebActivity> controller;
    MainWebActivity activity;
    WebView webView;
    MIGUInterface js;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainWebActivity.class).putExtra("phoneNumber", PHONE);
        controller = Robolectric.buildActivity(MainWebActivity.class, intent).setup();
        activity = controller.get();
        // The WebView is the first child that the activity puts into its container view.
        webView = (WebView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        js = (MIGUInterface) shadowOf(webView).getJavascriptInterface("JSCallJava");
    }

    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Calls the bridge as a WebView does: on its JavaBridge thread, which has a looper. */
    static void fromPage(Runnable call) throws InterruptedException {
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        CountDownLatch done = new CountDownLatch(1);
        new Handler(bridge.getLooper()).post(() -> {
            call.run();
            done.countDown();
        });
        // The test thread blocks until the call has returned. Then idle(0) runs whatever the call
        // posted to the main looper.
        done.await();
        bridge.quitSafely();
        idle(0);
    }

    /** Lets background work finish and its answers reach the main thread. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 s in all, running the main looper after each
        // sleep. When time runs out it returns quietly, leaving the caller's own assert to fail.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(0);
        }
    }

    /** Answers the activity's open permission request as Android does when the user taps Allow or Deny. */
    public static void answer(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A fresh int array is all zeros, which is PERMISSION_GRANTED, so only a denial needs
        // filling.
        int[] results = new int[asked.requestedPermissions.length];
        if (allow) {
            // Granting in the shadow application as well keeps later permission checks in step
            // with the answer given.
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The request code of the open request is passed back, so the activity's
        // onRequestPermissionsResult receives it as the answer to its own request.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, data);
    }

    String lastJs() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    void setClipboard(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
