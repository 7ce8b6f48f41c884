/*
 * Writes error-level log lines under the fixed tag renww.
 */
package com.garvelor.renww.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "renww";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
