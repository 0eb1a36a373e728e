/*
 * Runs the attribution SDK as a lifecycle module. init() finds its params, sets up the SDK and
 * fills the analytics diagnostic; onAppStart() starts the SDK for the application;
 * setCustomerUserId() forwards the user id. Without params, init() returns false before touching
 * the SDK.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.Map;

import org.json.JSONObject;

/**
 * Configures and starts the attribution SDK with {@link MRGSAppsFlyerParams}, and forwards the
 * customer user id to it.
 */
final class MRGSAnalyticsModule extends MRGSLifecycleModule {

    @Override
    public boolean init(@NonNull MRGService service,
                        @NonNull MRGServiceParams serviceParams,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams,
                        @NonNull Map<String, JSONObject> customConfigs) {
        AnalyticsDiagnostic diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic.class);
        MRGSAppsFlyerParams params = (MRGSAppsFlyerParams) modulesParams.get(MRGSAppsFlyerParams.class);
        // The diagnostic is filled before the null check, so a missing params object still shows
        // up there as disabled.
        diagnostic.setParams(params);
        diagnostic.setEnabled(params != null);
        if (params == null) {
            MRGSLog.d("MRGSAnalytics: no MRGSAppsFlyerParams, the module stays off");
            return false;
        }
        // Only the dev key and debug logging reach the SDK here; the forwarding flags below are
        // only recorded in the diagnostic.
        AppsFlyerLib.getInstance().init(params.getDevKey()).setDebugLog(params.isDebuggable());
        diagnostic.initialized();
        if (params.isForwardMetricsEnabled()) {
            diagnostic.forwardMetricsEnabled();
        }
        if (params.isForwardPaymentsEnabled()) {
            diagnostic.forwardPaymentsEnabled();
        }
        return true;
    }

    @Override
    public void onAppStart(@NonNull Activity activity) {
        // Expects init() to have returned true, since it starts the SDK without checking for
        // params.
        AppsFlyerLib.getInstance().start(activity.getApplication());
        MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic.class).start();
    }

    @Override
    public void setCustomerUserId(@Nullable String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    @NonNull
    @Override
    public String getName() {
        return MRGSModules.ANALYTICS.moduleName;
    }

    @NonNull
    @Override
    public String getVersion() {
        return "6.38.2";
    }

    @NonNull
    @Override
    public String getBuild() {
        return String.valueOf(11441);
    }

    @NonNull
    @Override
    public String getVersionString() {
        // Joins version and build with a colon.
        return getVersion() + ":" + getBuild();
    }
}
