/*
 * Masks credentials for logs by keeping only a short prefix.
 */
package games.my.mrgs.utils;

import androidx.annotation.Nullable;

/**
 * String helpers.
 */
public final class MRGSStringUtils {

    private MRGSStringUtils() {
    }

    /** Keeps at most the first quarter of a credential, e.g. "abcdefgh" gives "ab****". */
    public static String cutCredentials(@Nullable String credentials) {
        if (credentials == null) {
            return "null";
        }
        // The prefix is a quarter of the length, capped at four characters: a 40-character key
        // shows four, and one under four characters shows none.
        return credentials.substring(0, Math.min(4, credentials.length() / 4)) + "****";
    }
}
