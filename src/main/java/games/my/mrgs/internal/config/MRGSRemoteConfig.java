/*
 * Fetches the server config through MRGSTransferManager and passes it to the modules set as
 * listeners. load registers this singleton as the delegate for action "config" and sends an empty
 * request. The answer's "response" object becomes an MRGSConfig handed to each listener in turn,
 * and any failure is only logged.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Hands the server's config to the modules that listen for it.
 */
public final class MRGSRemoteConfig implements MRGSTransferManager.MRGSTransferManagerDelegate {
    private static final String ACTION = "config";
    private static final MRGSRemoteConfig INSTANCE = new MRGSRemoteConfig();

    private final List<OnUpdateConfigListener> listeners = new CopyOnWriteArrayList<>();

    public interface OnUpdateConfigListener {
        void onConfigUpdated(@NonNull MRGSConfig config);
    }

    private MRGSRemoteConfig() {
    }

    @NonNull
    public static MRGSRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The modules of the current start. */
    public void setListeners(@NonNull List<OnUpdateConfigListener> modules) {
        // Replaces rather than adds, so each service init hands over only its own modules.
        listeners.clear();
        listeners.addAll(modules);
    }

    /** Asks the server for the config; the answer goes to the listeners. */
    public void load() {
        // Registering again on each load changes nothing, since only one delegate per action is
        // kept.
        MRGServiceImpl.getInstance().registerTransferManagerDelegate(ACTION, this);
        MRGSTransferManager.send(ACTION, new MRGSMap(), null);
    }

    @Override
    public void uploadFinished(String response, @Nullable MRGSMap params) {
        JSONObject json;
        try {
            // Example: {"response": {"showcase_debug": true}} yields a config with the debug flag
            // on. A body without a "response" object goes to uploadFailed instead.
            json = new JSONObject(response).getJSONObject("response");
        } catch (Exception e) {
            uploadFailed(params, "bad config: " + e.getMessage(), params);
            return;
        }
        MRGSConfig config = new MRGSConfig(json);
        // Every listener gets the same config object, in the order setListeners received them.
        for (OnUpdateConfigListener listener : listeners) {
            listener.onConfigUpdated(config);
        }
    }

    @Override
    public void uploadFailed(MRGSMap onFailParameters, String reason, @Nullable MRGSMap sendingParams) {
        MRGSLog.d("MRGSRemoteConfig couldn't load the config: " + reason);
    }
}
