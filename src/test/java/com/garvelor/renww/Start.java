/*
 * Runs the app end to end inside one Robolectric test. The server URL is injected first, then
 * screens are launched one after another, each from the intent the previous screen started.
 * Finally, the last screen's loaded page and the latest toast are printed before the server stops.
 */
package com.garvelor.renww;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvelor.renww.activity.MainWebTestBase;
import com.garvelor.renww.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part. Starts the stand-in app server, launches the manifest's launcher activity
 * as Android would (the user allows what it asks for), follows it to the next screen and prints what the
 * screens show. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppServer server = new AppServer();
        // Must be set before the first activity is built, because ApiFactory reads BASE_URL
        // whenever it creates a client.
        AppConfig.BASE_URL = server.url();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Stops after two screens, or as soon as a screen starts nothing. activity then holds the
        // last screen built.
        for (int screen = 0; intent != null && screen < 2; screen++) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("activity: " + type.getSimpleName());
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                System.out.println("allowed: " + String.join(", ", asked.requestedPermissions));
                // Grants the screen's latest permission request, so its allowed path runs.
                MainWebTestBase.answer(activity, true);
            }
            TextView timing = activity.findViewById(R.id.tv_timing);
            // Each of the five rounds moves the main looper's clock on by one second, so
            // countdowns and delayed posts can fire. The short real sleep gives background work,
            // such as calls to the test server, time to answer.
            for (int second = 0; second < 5; second++) {
                if (timing != null && timing.getVisibility() == TextView.VISIBLE) {
                    System.out.println("countdown: " + timing.getText());
                }
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        // Expects the final screen to have a container whose first child is the WebView.
        ViewGroup container = activity.findViewById(R.id.container);
        System.out.println("page: " + shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }
}
