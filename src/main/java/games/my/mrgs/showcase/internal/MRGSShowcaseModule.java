/*
 * Connects the showcase to the service. init takes the showcase singleton and registers this
 * module as the transfer delegate for two request kinds. After that, the first onAppStart starts a
 * single content load. Upload results that carry a showcase entry are parsed and passed to the
 * showcase as a content check or as a failure, and config updates are forwarded.
 */
package games.my.mrgs.showcase.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.showcase.MRGSShowcase;

import java.util.Map;

import org.json.JSONObject;

final class MRGSShowcaseModule extends MRGSLifecycleModule implements
        MRGSTransferManager.MRGSTransferManagerDelegate,
        MRGSRemoteConfig.OnUpdateConfigListener {

    /**
     * Null until init runs; the start and upload callbacks check for this.
     */
    private MRGSShowcaseImpl showcase;

    // Content is loaded from onAppStart only once.
    private boolean onAppStartCalled = false;

    @Override
    public boolean init(@NonNull MRGService service,
                        @NonNull MRGServiceParams params,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams,
                        @NonNull Map<String, JSONObject> modulesConfigs) {
        MRGSIntegrationCheck.getDiagnosticInfo(ShowcaseDiagnostic.class);
        showcase = (MRGSShowcaseImpl) MRGSShowcase.getInstance();
        MRGServiceImpl impl = (MRGServiceImpl) service;
        // Both keys go to this same delegate; the upload callbacks tell showcase requests apart by
        // their sending params, not by key.
        impl.registerTransferManagerDelegate("iuas_check_campaign", this);
        impl.registerTransferManagerDelegate("iuas_test_campaign", this);
        return true;
    }

    @Override
    public String getName() {
        return MRGSModules.SHOWCASE.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.38.2";
    }

    @Override
    public String getBuild() {
        return String.valueOf(11441);
    }

    @Override
    public String getVersionString() {
        // Joins the version and the build, giving "6.38.2:11441".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onAppStart(@NonNull Activity activity) {
        // The flag is set only after a load has started, so an app start before init does not use
        // up the single load.
        if (showcase != null && !onAppStartCalled) {
            showcase.loadContent(false);
            onAppStartCalled = true;
        }
    }

    @Override
    public void uploadFinished(String response, @Nullable MRGSMap params) {
        if (isShowcaseRequest(params)) {
            JSONObject json;
            try {
                // Text that cannot be parsed, and a body with no "response" object, both go
                // through uploadFailed with null fail parameters, so the showcase treats them as
                // failed requests.
                json = new JSONObject(response);
            } catch (Exception e) {
                String message = "failed to parse json, cause: " + e.getMessage();
                uploadFailed(null, message, params);
                return;
            }

            // optJSONObject gives null both when the key is missing and when its value is not an
            // object.
            JSONObject jsonResponse = json.optJSONObject("response");
            if (jsonResponse == null) {
                String message = "no 'response' in " + response;
                uploadFailed(null, message, params);
                return;
            }

            if (showcase != null) {
                showcase.processContentCheck(jsonResponse);
            }
        }
    }

    @Override
    public void uploadFailed(MRGSMap onFailParameters, String reason, @Nullable MRGSMap sendingParams) {
        if (isShowcaseRequest(sendingParams) && showcase != null) {
            showcase.onRequestFailure(onFailParameters, reason, sendingParams);
        }
    }

    private boolean isShowcaseRequest(@Nullable MRGSMap sendingParams) {
        if (sendingParams != null) {
            // Any non-null value at SENDING_PARAMS then showcase marks the request; null params
            // never match.
            Object showcaseEntry = sendingParams.getFromPath("SENDING_PARAMS", "showcase");
            return showcaseEntry != null;
        }
        return false;
    }

    @Override
    public void onConfigUpdated(@NonNull MRGSConfig config) {
        // Calls showcase with no null check, so init must have run before this arrives.
        showcase.onConfigUpdated(config);
    }
}
