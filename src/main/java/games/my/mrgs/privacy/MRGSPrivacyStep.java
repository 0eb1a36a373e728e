/*
 * Names the privacy-pipeline steps, each with a short log name.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Identifier of a privacy-pipeline step.
 */
@Keep
public enum MRGSPrivacyStep {
    AGE_GATE("ageGate"),
    COPPA("coppa"),
    GDPR("gdpr"),
    CMP("cmp"),
    ATT("att");

    @NonNull
    public final String logName;

    MRGSPrivacyStep(@NonNull String logName) {
        this.logName = logName;
    }

    /**
     * Printing a step gives its log name, so GDPR prints as "gdpr".
     */
    @NonNull
    @Override
    public String toString() {
        return logName;
    }
}
