/*
 * Reads the device id from the TelephonyManager of the application context that AppUtils holds,
 * and turns a refused permission into null instead of an exception.
 */
package com.belvenor.jqgamesdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /**
     * The phone's device id; needs READ_PHONE_STATE. Null when the phone refuses it.
     */
    public static String getDeviceId() {
        TelephonyManager manager = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager.getDeviceId();
        } catch (SecurityException e) {
            // The stack trace goes only to stderr, so callers learn of the refusal through the
            // null alone.
            e.printStackTrace();
            return null;
        }
    }
}
