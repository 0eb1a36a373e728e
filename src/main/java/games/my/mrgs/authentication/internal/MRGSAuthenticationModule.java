/*
 * Sets up the authentication module at service start: init builds a CRM implementation and, when
 * MyGames params are found, a MyGames implementation, installing each as the base of the singleton
 * wrapper callers reach through getInstance. Later lifecycle hooks forward app start and config
 * updates to those wrappers. As an integration interceptor it adds the MyGames client id to the
 * check request and hands the response to AuthDiagnostic, both only when init stored MyGames
 * params.
 */
package games.my.mrgs.authentication.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.authentication.crm.MRGSCRM;
import games.my.mrgs.authentication.crm.internal.CRM;
import games.my.mrgs.authentication.crm.internal.CRMWrapper;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MyGamesImpl;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;

import java.util.Map;

import org.json.JSONObject;

final class MRGSAuthenticationModule extends MRGSLifecycleModule implements MRGSRemoteConfig.OnUpdateConfigListener, OnIntegrationInterceptor {

    private static final String KEY_MY_GAMES_CLIENT_ID = "mygames_client_id";

    @Nullable
    private MRGSMyGamesAuthParams myGamesAuthParams;

    @Override
    public boolean init(@NonNull MRGService service,
                        @NonNull MRGServiceParams serviceParams,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams,
                        @NonNull Map<String, JSONObject> customConfigs) {
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class);
        initCrm(serviceParams.getAppId());
        // MyGames params are looked up among the typed module params and the custom JSON configs;
        // null means MyGames is not used.
        initMyGames(serviceParams, AuthUtils.findMyGamesParams(modulesParams, customConfigs));
        return true;
    }

    private void initCrm(@NonNull String appId) {
        CRM impl = new CRM(appId);
        // setBase puts the new implementation behind the existing singleton instance.
        CRMWrapper wrapper = (CRMWrapper) MRGSCRM.getInstance();
        wrapper.setBase(impl);
    }

    private void initMyGames(@NonNull MRGServiceParams serviceParams,
                             @Nullable MRGSMyGamesAuthParams myGamesParams) {
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).setParams(myGamesAuthParams);
        // Without MyGames params the method stops here: the MyGames wrapper gets no base and the
        // field stays unset, so onInterceptRequest and onIntegrationResult do nothing.
        if (myGamesParams == null) {
            return;
        }
        this.myGamesAuthParams = myGamesParams;

        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).setParams(this.myGamesAuthParams);

        String preferenceKey = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);

        MyGamesWrapper wrapper = (MyGamesWrapper) MRGSMyGames.getInstance();
        MyGamesImpl myGames = new MyGamesImpl(
                serviceParams.getAppId(),
                preferenceKey,
                myGamesParams);
        // The hide-brand value held by the wrapper is copied into the new implementation before it
        // becomes the base.
        myGames.setHideBrandOccurrences(wrapper.shouldHideBrandOccurrences());
        wrapper.setBase(myGames);
    }

    @NonNull
    @Override
    public String getName() {
        return MRGSModules.AUTHENTICATION.moduleName;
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
        // Joins version and build with a colon, e.g. 6.38.2 and 11441 give "6.38.2:11441".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onAppStart(@NonNull Activity activity) {
        // The superclass hook runs first, then the CRM and MyGames wrappers are notified in that
        // order.
        super.onAppStart(activity);
        ((CRMWrapper)MRGSCRM.getInstance()).restoreAndRunChecking();
        ((MyGamesWrapper) MRGSMyGames.getInstance()).onAppStart();
    }

    /**
     * Each config update pushes the locale flag to MyGames, whether or not MyGames params were
     * given.
     */
    @Override
    public void onConfigUpdated(@NonNull MRGSConfig config) {
        ((MyGamesWrapper) MRGSMyGames.getInstance()).setLocalisationEnabled(config.shouldUseLocaleForMyGames());
    }

    @Override
    public void onInterceptRequest(@NonNull CheckIntegrationRequest request) {
        // The client id is sent only when init stored MyGames params, so the server can validate
        // it for onIntegrationResult.
        if (myGamesAuthParams != null) {
            request.addPostParam(KEY_MY_GAMES_CLIENT_ID, myGamesAuthParams.getClientId());
        }
    }

    @Override
    public void onIntegrationResult(@NonNull CheckIntegrationResult checkResult) {
        // Same guard as the request side: without MyGames params the response is ignored and the
        // verdict stays unknown.
        if (myGamesAuthParams != null) {
            MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).onIntegrationResult(checkResult.getOriginalResponse());
        }
    }
}
