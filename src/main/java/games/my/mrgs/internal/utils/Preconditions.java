/*
 * Argument checks that throw IllegalArgumentException with the caller's message.
 */
package games.my.mrgs.internal.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class Preconditions {

    private Preconditions() {
    }

    /**
     * @throws IllegalArgumentException with the message if the value is null or empty
     */
    public static String checkStringNotEmpty(@Nullable String value, String message) {
        // TextUtils.isEmpty is true for null and for a zero-length string. A string of spaces
        // passes the check.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
