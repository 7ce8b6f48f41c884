/*
 * Reads the SIM's line number through the telephony service fetched once at construction.
 */
package com.garvelor.renww.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtils {
    private final TelephonyManager telephonyManager;

    public PhoneInfoUtils(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's line number (needs READ_PHONE_STATE). */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getPhoneNumber() {
        // Throws SecurityException without the permission, because the lint warnings are only
        // suppressed. The result may be null or empty.
        return telephonyManager.getLine1Number();
    }
}
