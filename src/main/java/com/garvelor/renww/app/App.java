/*
 * Application that publishes itself through a static instance, sets up Hawk storage and offers a
 * delayed post on the main thread. Lifecycle callbacks keep a list of live activities, and exit
 * finishes every activity in that list.
 */
package com.garvelor.renww.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
    /**
     * Assigned in onCreate. getInstance returns null before that, so static helpers such as
     * AppUtils work only after the application is created.
     */
    private static App instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * An activity is added when it is created and removed when it is destroyed, so the list holds
     * the undestroyed activities in creation order.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this).build();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /** Closes every open screen. */
    public void exit() {
        // Loops over a copy, so removals made by onActivityDestroyed cannot change the list while
        // it is being walked.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
