/*
 * Sends one request per action as a JSON envelope to the host's "/transfer" path on a shared
 * client. It then delivers the outcome on the main thread to whichever delegate the service has
 * registered for that action. Network failures and non-2xx answers both end in uploadFailed, and a
 * 2xx answer goes to uploadFinished with its raw body.
 */
package games.my.mrgs.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.internal.api.Call;
import games.my.mrgs.internal.api.Callback;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.RestClient;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Sends requests for an action to the server and hands each answer, on the main thread, to the
 * delegate registered for that action.
 */
public final class MRGSTransferManager {
    /**
     * Key under which the caller's sendingParams sit inside the map handed back to the delegate.
     */
    public static final String SENDING_PARAMS = "SENDING_PARAMS";

    private static final RestClient CLIENT = new RestClient.Builder().build();
    /**
     * Handler on the main looper, so delegates always run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface MRGSTransferManagerDelegate {
        void uploadFinished(String response, @Nullable MRGSMap params);

        void uploadFailed(MRGSMap onFailParameters, String reason, @Nullable MRGSMap sendingParams);
    }

    private MRGSTransferManager() {
    }

    /**
     * Posts the action with its post params; the caller's sendingParams come back to the delegate
     * under {@link #SENDING_PARAMS}.
     */
    public static void send(@NonNull String action, @NonNull MRGSMap post, @Nullable MRGSMap sendingParams) {
        // Envelope example: action "config" gives {action, app_id, user_id, params}, with the post
        // map nested under params.
        MRGSMap request = new MRGSMap();
        request.put("action", action);
        request.put("app_id", MRGServiceImpl.getInstance().getAppId());
        request.put("user_id", MRGSUsers.getInstance().getCurrentUserId());
        request.put("params", post);
        // This map never goes to the server; it only travels back to the delegate.
        MRGSMap params = new MRGSMap();
        params.put("action", action);
        if (sendingParams != null) {
            params.put(SENDING_PARAMS, sendingParams);
        }
        HttpRequest httpRequest = HttpRequest.postJson(MRGSHost.getInstance().url("/transfer"), request.asJsonString());
        CLIENT.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(action, params, e.getMessage());
            }

            @Override
            public void onResponse(Call call, HttpResponse response) {
                if (!response.isSuccessful()) {
                    // A 500 with body "err", for example, gives the reason "HTTP 500: err".
                    fail(action, params, "HTTP " + response.code + ": " + response.body);
                    return;
                }
                toDelegate(action, delegate -> delegate.uploadFinished(response.body, params));
            }
        });
    }

    private static void fail(String action, MRGSMap params, String reason) {
        MRGSLog.d("MRGSTransferManager " + action + " failed: " + reason);
        toDelegate(action, delegate -> delegate.uploadFailed(params, reason, params));
    }

    /** On the main thread, to the delegate registered for the action, if any. */
    private static void toDelegate(String action, Consumer<MRGSTransferManagerDelegate> call) {
        // The delegate is looked up when the post runs, not when sending, so one registered in
        // between still receives the result. With no delegate, the result is dropped.
        MAIN.post(() -> {
            MRGSTransferManagerDelegate delegate = MRGServiceImpl.getInstance().delegate(action);
            if (delegate != null) {
                call.accept(delegate);
            }
        });
    }
}
