/*
 * Writes an error-level log line under the caller's tag.
 */
package com.galnofen.weblibrary.util;

import android.util.Log;

public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
