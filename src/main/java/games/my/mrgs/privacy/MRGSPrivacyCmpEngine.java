package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Type of CMP UI engine used by the Privacy pipeline.
 */
@Keep
public enum MRGSPrivacyCmpEngine {
    /** No CMP engine is used. */
    NONE(0, "none"),

    /** Didomi provides the consent UI. */
    DIDOMI(1, "didomi"),

    /** Google UMP provides the consent UI. */
    UMP(2, "ump");

    /**
     * rawValue is a fixed integer code (0 to 2) kept apart from ordinal(). Reordering the
     * constants does not change it.
     */
    public final int rawValue;
    @NonNull
    public final String logName;

    MRGSPrivacyCmpEngine(int rawValue, @NonNull String logName) {
        this.rawValue = rawValue;
        this.logName = logName;
    }
}
