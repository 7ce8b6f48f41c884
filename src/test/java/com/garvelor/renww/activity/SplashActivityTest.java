/*
 * Runs the splash screen against the stub settings server. launch answers the splash's permission
 * request, waits for the settings list to fill and returns the intent that opens the main screen.
 * One test serves the settings and grants the permissions; the other stops the server first and
 * denies them.
 */
package com.garvelor.renww.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.garvelor.renww.config.AppConfig;
import com.garvelor.renww.util.AppConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    /** Starts the splash, answers its permission request, waits for the settings and the next screen. */
    Intent launch(boolean allow) throws InterruptedException {
        // The list is emptied first, so the wait below can only end on a fresh load.
        AppConfigLoader.getInstance().loadProData(Collections.emptyList());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Phone state, then write storage, then read storage are asked for together, in that
        // order.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        MainWebTestBase.answer(splash, allow);
        MainWebTestBase.waitFor(() -> !AppConfigLoader.getInstance().getProDataList().isEmpty());
        // One more second of main-looper time lets the splash start the next screen.
        MainWebTestBase.idle(1000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void loadsServerSettingsAndOpensMainWithPhone() throws Exception {
        AppServer server = new AppServer();
        // The app's static base URL is pointed at the stub server; each test sets it again.
        AppConfig.BASE_URL = server.url();
        try {
            assertEquals("13800000000", launch(true).getStringExtra("phoneNumber"));
            // The served list has two entries, and the second is keyed shareTitle.
            assertEquals(2, AppConfigLoader.getInstance().getProDataList().size());
            assertEquals("shareTitle", AppConfigLoader.getInstance().getProDataList().get(1).getKey());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownGivesDefaultsAndRefusalStillGoesOn() throws Exception {
        AppServer server = new AppServer();
        AppConfig.BASE_URL = server.url();
        server.stop();
        // With the server stopped, the list is still filled, from defaults that start with
        // homeUrl. A refusal sends no phone number and shows a toast asking for the permissions,
        // but the main screen still opens.
        assertNull(launch(false).getStringExtra("phoneNumber"));
        assertEquals("为更好的给您服务，请开启相关权限", ShadowToast.getTextOfLatestToast());
        assertEquals("homeUrl", AppConfigLoader.getInstance().getProDataList().get(0).getKey());
    }
}
