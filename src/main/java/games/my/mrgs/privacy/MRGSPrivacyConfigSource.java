package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Source of the current privacy config.
 */
@Keep
public enum MRGSPrivacyConfigSource {
    /** Fetched from the server. */
    REMOTE("the server"),

    /** Restored from the local cache. */
    CACHE("the cache"),

    /** Loaded from the bundled config shipped with the app. */
    BUNDLED("the bundled config"),

    /** Built-in SDK defaults. */
    DEFAULTS("SDK defaults");

    /**
     * logName is a readable phrase that includes its article, not an identifier. name() stays the
     * stable key.
     */
    @NonNull
    public final String logName;

    MRGSPrivacyConfigSource(@NonNull String logName) {
        this.logName = logName;
    }
}
