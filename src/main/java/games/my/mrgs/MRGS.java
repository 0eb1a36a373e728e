/*
 * Holds static helpers: the wall-clock time in whole seconds, and storing a string in the running
 * service's preferences.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGServiceImpl;

/**
 * Shared helpers of the service.
 */
public final class MRGS {

    private MRGS() {
    }

    /** Current time in seconds since the epoch. */
    public static long timeUnix() {
        // Integer division truncates, so 1999 ms past a second still counts as that second.
        return System.currentTimeMillis() / 1000;
    }

    /** Persists a value in the started service's preferences. */
    public static void setUserDefaults(@NonNull String key, @NonNull String value) {
        MRGServiceImpl.getInstance().getPreferences().edit().putString(key, value).apply();
    }
}
