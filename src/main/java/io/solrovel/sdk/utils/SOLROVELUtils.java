package io.solrovel.sdk.utils;

import android.util.Log;

/**
 * The SDK's logging: every line goes out under Constants.LOG_TAG, prefixed with the caller's tag.
 */
public class SOLROVELUtils {

    public static void e(String tag, String message) {
        Log.e(Constants.LOG_TAG, tag + " " + message);
    }

    public static void v(String tag, String message) {
        Log.v(Constants.LOG_TAG, tag + " " + message);
    }

    public static void d(String tag, String message) {
        Log.d(Constants.LOG_TAG, tag + " " + message);
    }
}
