/*
 * Base class for the modules the service creates by reflection. init decides whether a module is
 * kept, and kept modules then receive the first activity start and each user id change.
 */
package games.my.mrgs.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * A module that the service loads by its {@link MRGSModules} name.
 */
public abstract class MRGSLifecycleModule {

    /** @return false when the module can't work; it is then dropped. */
    public abstract boolean init(@NonNull MRGService service,
                                 @NonNull MRGServiceParams serviceParams,
                                 @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams,
                                 @NonNull Map<String, JSONObject> customConfigs);

    /**
     * getName and getVersionString appear in the service's log line for each loaded module.
     */
    public abstract String getName();

    public abstract String getVersion();

    public abstract String getBuild();

    /**
     * The hooks below do nothing by default, so a module overrides only the events it needs.
     */
    public abstract String getVersionString();

    /** Called when the first activity of the app starts. */
    public void onAppStart(@NonNull Activity activity) {
    }

    /** Called when the user id changes; modules that forward it override this. */
    public void setCustomerUserId(@Nullable String userId) {
    }
}
