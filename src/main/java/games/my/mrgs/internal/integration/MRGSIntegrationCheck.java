/*
 * Runs the integration check. checkIntegration lets every loaded module that is an
 * OnIntegrationInterceptor add params, registers a fresh instance as the delegate for the check
 * action, and sends the request. When the upload finishes, the server's response map goes back to
 * the interceptors. Either way, a text report is built from every DiagnosticInfo created so far
 * through getDiagnosticInfo. The infos map is static and shared by all checks, so a module appears
 * in the report only after it has asked for its info at least once.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSJson;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Checks the integration with the server and reports what every module's {@link DiagnosticInfo}
 * says.
 */
public final class MRGSIntegrationCheck implements MRGSTransferManager.MRGSTransferManagerDelegate {
    private static final String ACTION = "check_integration";
    /**
     * Keyed by the DiagnosticInfo subclass. A concurrent map lets modules ask for their info while
     * a report iterates it, without a ConcurrentModificationException.
     */
    private static final Map<Class<?>, DiagnosticInfo> infos = new ConcurrentHashMap<>();

    @NonNull
    private final Consumer<String> onReport;

    private MRGSIntegrationCheck(@NonNull Consumer<String> onReport) {
        this.onReport = onReport;
    }

    /** The one instance of the class, created on the first call. */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T extends DiagnosticInfo> T getDiagnosticInfo(@NonNull Class<T> type) {
        // computeIfAbsent creates at most one instance per class, so repeated calls with the same
        // type return the same object. If the class has no no-argument constructor, or its
        // constructor throws, the call throws IllegalArgumentException and nothing is stored.
        return (T) infos.computeIfAbsent(type, key -> {
            try {
                Constructor<?> constructor = key.getDeclaredConstructor();
                // setAccessible lets this reach private constructors such as ShowcaseDiagnostic's.
                constructor.setAccessible(true);
                return (DiagnosticInfo) constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Can't create " + key, e);
            }
        });
    }

    /** Sends the modules' params to the server; the report reaches onReport on the main thread. */
    public static void checkIntegration(@NonNull Consumer<String> onReport) {
        CheckIntegrationRequest request = new CheckIntegrationRequest();
        // The interceptors are read from the loaded modules on each call, so a module loaded later
        // joins the next check.
        for (OnIntegrationInterceptor interceptor : interceptors()) {
            interceptor.onInterceptRequest(request);
        }
        // A new delegate per call ties the report to this call's onReport. It is registered before
        // send so it is in place when the answer comes.
        MRGServiceImpl.getInstance().registerTransferManagerDelegate(ACTION, new MRGSIntegrationCheck(onReport));
        MRGSTransferManager.send(ACTION, request.postParams, null);
    }

    /** The loaded modules that take part in the check. */
    @NonNull
    private static List<OnIntegrationInterceptor> interceptors() {
        List<OnIntegrationInterceptor> interceptors = new ArrayList<>();
        for (MRGSLifecycleModule module : MRGServiceImpl.getInstance().getModules()) {
            if (module instanceof OnIntegrationInterceptor) {
                interceptors.add((OnIntegrationInterceptor) module);
            }
        }
        return interceptors;
    }

    @Override
    public void uploadFinished(String response, @Nullable MRGSMap params) {
        MRGSMap json = MRGSJson.mapWithString(response);
        // A response that doesn't parse, or whose "response" value isn't a map, takes the failure
        // path and still produces a report.
        Object answer = json == null ? null : json.get("response");
        if (!(answer instanceof MRGSMap)) {
            uploadFailed(params, "no 'response' in " + response, params);
            return;
        }
        CheckIntegrationResult result = new CheckIntegrationResult((MRGSMap) answer);
        // interceptors() is read again here, so the modules that get the result are those loaded
        // now, which may differ from those that added params.
        for (OnIntegrationInterceptor interceptor : interceptors()) {
            interceptor.onIntegrationResult(result);
        }
        report();
    }

    @Override
    public void uploadFailed(MRGSMap onFailParameters, String reason, @Nullable MRGSMap sendingParams) {
        MRGSLog.d("MRGSIntegrationCheck: the server didn't answer: " + reason);
        report();
    }

    /**
     * Builds three sections in one pass over the infos: each module's result line, then all
     * recommendations, then settings only from modules that have them. For example, with only
     * ShowcaseDiagnostic the report has its result block, then "Recommendations:" followed by its
     * failure line or nothing, then "Settings:" with nothing after it.
     */
    private void report() {
        StringBuilder report = new StringBuilder("MRGS integration report:\n");
        StringBuilder recommendations = new StringBuilder();
        StringBuilder settings = new StringBuilder();
        // Modules follow the map's iteration order, not the order in which they were created.
        for (DiagnosticInfo info : infos.values()) {
            report.append(info.getIntegrationResult()).append('\n');
            recommendations.append(info.getRecommendations());
            if (info.hasSettings()) {
                settings.append(info.getSettingsInfo()).append('\n');
            }
        }
        report.append("Recommendations:\n").append(recommendations).append("Settings:\n").append(settings);
        MRGSLog.d(report.toString());
        // The same text goes to the log and to the caller.
        onReport.accept(report.toString());
    }
}
