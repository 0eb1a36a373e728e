/*
 * Records the analytics module's integration state for diagnostics: callers hand in the AppsFlyer
 * params and flip milestone flags, and the three report methods turn that state into a status
 * block, a recommendation line and a settings dump. Apart from setEnabled, each flag can only go
 * from false to true, so the report shows whether a step was ever reached.
 */
package games.my.mrgs.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

final class AnalyticsDiagnostic extends DiagnosticInfo {

    @NonNull
    private static final String TAG = "MRGSAnalytics";

    @Nullable
    private MRGSAppsFlyerParams params;

    private boolean isEnabled;
    private boolean isInitialized;
    private boolean isStartCalled;
    private boolean isForwardPaymentsEnabled;
    private boolean isForwardMetricsEnabled;

    private AnalyticsDiagnostic() {
    }

    /**
     * Null is accepted and means no AppsFlyer settings were supplied; getRecommendations and
     * getSettingsInfo both branch on it.
     */
    public void setParams(@Nullable MRGSAppsFlyerParams params) {
        this.params = params;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void initialized() {
        isInitialized = true;
    }

    public void start() {
        isStartCalled = true;
    }

    public void forwardMetricsEnabled() {
        isForwardMetricsEnabled = true;
    }

    public void forwardPaymentsEnabled() {
        isForwardPaymentsEnabled = true;
    }

    @Override
    public boolean hasSettings() {
        // Always true, so getSettingsInfo must cope with null params by printing a placeholder.
        return true;
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        return "MRGSAnalytics{" +
                "\n" +
                "\tisEnabled: " + isEnabled + '\n' +
                "\tisInitialized:: " + isInitialized + '\n' +
                "\tisStartCalled: " + isStartCalled + '\n' +
                "\tisForwardPaymentsEnabled: " + isForwardPaymentsEnabled + '\n' +
                "\tisForwardMetricsEnabled: " + isForwardMetricsEnabled + '\n' +
                "}";
    }

    @NonNull
    @Override
    public String getRecommendations() {
        // An empty string means nothing to recommend.
        if (params == null) {
            return TAG + ": Module was added to the project, MRGSAppsFlyerParams is null. Maybe, did you forget to add settings for MRGSAnalytics module?\n";
        }
        return "";
    }

    @NonNull
    @Override
    public String getSettingsInfo() {
        String result = "";
        if (params != null) {
            // The params' toString passes the devKey through cutCredentials, so the dump does not
            // print it in full.
            result += params.toString();
        } else {
            result += "MRGSAppsFlyerParams:{ <empty> }";
        }
        return result;
    }
}
