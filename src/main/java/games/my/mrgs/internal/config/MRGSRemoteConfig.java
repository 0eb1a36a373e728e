package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the server's config to the modules that listen for it.
 */
public final class MRGSRemoteConfig {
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
        listeners.clear();
        listeners.addAll(modules);
    }
}
