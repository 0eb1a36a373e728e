/*
 * Writes the service's debug, verbose and error messages to the Android log, all under one tag so
 * they can be filtered together.
 */
package games.my.mrgs;

import android.util.Log;

/**
 * The service's log.
 */
public final class MRGSLog {
    private static final String TAG = "MRGService";

    private MRGSLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    /** Verbose, for messages that may carry private data. */
    public static void vp(String message) {
        Log.v(TAG, message);
    }

    public static void error(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }
}
