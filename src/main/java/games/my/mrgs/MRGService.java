/*
 * Provides the service's entry points as static methods that forward to the single MRGServiceImpl.
 * getInstance() returns it, and start() passes the host's context, service params, module params
 * and custom configs to its init().
 */
package games.my.mrgs;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGServiceImpl;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The service: started once by the host, it loads the modules that are present.
 */
public abstract class MRGService {

    @NonNull
    public static MRGService getInstance() {
        return MRGServiceImpl.getInstance();
    }

    /**
     * Starts the service: each present module is loaded and initialized with these params, and
     * told when the first activity starts.
     */
    public static void start(@NonNull Context context,
                             @NonNull MRGServiceParams params,
                             @NonNull List<MRGSModuleParams> modulesParams,
                             @NonNull Map<String, JSONObject> customConfigs) {
        MRGServiceImpl.getInstance().init(context, params, modulesParams, customConfigs);
    }
}
