/*
 * Lists the outcomes a privacy-pipeline step can report, each with a log name; toString is not
 * overridden, so printing gives the constant name.
 */
package games.my.mrgs.privacy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Privacy-pipeline step outcome.
 */
@Keep
public enum MRGSPrivacyStepResult {
    APPLIED("applied"),
    NOT_APPLICABLE("not applicable"),
    SKIPPED("skipped"),
    DECLINED("declined"),
    FAILED("failed"),
    RESTRICTED("restricted");

    @NonNull
    public final String logName;

    MRGSPrivacyStepResult(@NonNull String logName) {
        this.logName = logName;
    }
}
