/*
 * A module's report that MRGSIntegrationCheck keeps once per subclass and joins into its text
 * report.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

/**
 * One module's part of the integration report; created by {@link MRGSIntegrationCheck}.
 */
public abstract class DiagnosticInfo {

    /**
     * Only when this is true is getSettingsInfo added to the report's settings section.
     */
    public abstract boolean hasSettings();

    @NonNull
    public abstract String getIntegrationResult();

    @NonNull
    public abstract String getRecommendations();

    @NonNull
    public abstract String getSettingsInfo();
}
