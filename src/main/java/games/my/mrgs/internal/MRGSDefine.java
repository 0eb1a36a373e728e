/*
 * Holds two fixed strings and a method that returns any string it is given unchanged.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;

/**
 * Hidden constants: the values are opaque and are used as they are.
 */
public final class MRGSDefine {
    public static final String PASTEBOARD_ENCRYPT_APPLICATIONS = "debbf7eaef36013e2408cc77";
    public static final String ENCRIPT_BUFFER = "7a2c1cfbd517e70b574dcfac067865b7";

    private MRGSDefine() {
    }

    /** Hands the hidden value back as it is. */
    @NonNull
    public static String show_encript_string(@NonNull String value) {
        // No transformation happens; the result is the argument itself.
        return value;
    }
}
