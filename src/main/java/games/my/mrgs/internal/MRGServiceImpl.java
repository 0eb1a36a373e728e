/*
 * Runs the service as a single instance. init resets all state, creates each module named in
 * MRGSModules by reflection and keeps those whose init returns true. It then hands the
 * config-listening modules to the remote config, loads the config and restarts the purchase
 * tracker. A lifecycle callback reports the first started activity to every kept module once, and
 * transfer delegates are held here per action for MRGSTransferManager to look up.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.payautotracker.InAppPurchaseTracker;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class MRGServiceImpl extends MRGService {
    private static final MRGServiceImpl INSTANCE = new MRGServiceImpl();

    /**
     * Copy-on-write, so loops over the modules see a snapshot even if init clears the list
     * meanwhile.
     */
    private final List<MRGSLifecycleModule> modules = new CopyOnWriteArrayList<>();
    /**
     * One delegate per action; registering again for the same action replaces the earlier one.
     */
    private final Map<String, MRGSTransferManager.MRGSTransferManagerDelegate> delegates = new ConcurrentHashMap<>();
    private Context context;
    private MRGServiceParams params;
    @Nullable
    private InAppPurchaseTracker purchaseTracker;
    private boolean appStarted;

    private MRGServiceImpl() {
    }

    @NonNull
    public static MRGServiceImpl getInstance() {
        return INSTANCE;
    }

    public void init(@NonNull Context context,
                     @NonNull MRGServiceParams params,
                     @NonNull List<MRGSModuleParams> modulesParams,
                     @NonNull Map<String, JSONObject> customConfigs) {
        // The application context is kept, which the later cast to Application relies on.
        this.context = context.getApplicationContext();
        this.params = params;
        // Everything from a previous init is dropped, so a second init starts with no modules or
        // delegates and can report the app start again.
        modules.clear();
        delegates.clear();
        appStarted = false;
        List<MRGSRemoteConfig.OnUpdateConfigListener> configListeners = new ArrayList<>();
        // Keyed by runtime class, so two params of the same class leave only the last one. Each is
        // stored as its copy() result.
        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> paramsByClass = new HashMap<>();
        for (MRGSModuleParams moduleParams : modulesParams) {
            paramsByClass.put(moduleParams.getClass(), moduleParams.copy());
        }
        // Modules load in the enum's declaration order, which is also the order in which they
        // receive events.
        for (MRGSModules name : MRGSModules.values()) {
            MRGSLifecycleModule module = loadModule(name);
            if (module != null && module.init(this, params, paramsByClass, customConfigs)) {
                MRGSLog.d("MRGService loaded " + module.getName() + " " + module.getVersionString());
                modules.add(module);
                if (module instanceof MRGSRemoteConfig.OnUpdateConfigListener) {
                    configListeners.add((MRGSRemoteConfig.OnUpdateConfigListener) module);
                }
            }
        }
        // Listeners are set before load so that the config answer reaches this init's modules.
        MRGSRemoteConfig.getInstance().setListeners(configListeners);
        MRGSRemoteConfig.getInstance().load();
        // The previous tracker, if any, is stopped before a new one replaces it. If create returns
        // null, no tracker runs.
        if (purchaseTracker != null) {
            purchaseTracker.stopTracking();
        }
        purchaseTracker = InAppPurchaseTracker.create(this.context, params.getAppId(), MRGSHost.getInstance(), MRGSPlatform.ANDROID);
        if (purchaseTracker != null) {
            purchaseTracker.startTracking();
        }
        ((Application) this.context).registerActivityLifecycleCallbacks(new ActivityStartListener());
    }

    @Nullable
    private static MRGSLifecycleModule loadModule(@NonNull MRGSModules name) {
        try {
            // The declared no-argument constructor is made accessible, so a module class may keep
            // it private.
            Constructor<?> constructor = Class.forName(name.fullName()).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (MRGSLifecycleModule) constructor.newInstance();
        } catch (ClassNotFoundException e) {
            // A missing class means the module is not on the classpath, so no log is written.
            return null;
        } catch (Exception e) {
            // Any other failure, such as a throwing constructor or a class that is not a module,
            // is logged and the module is skipped.
            MRGSLog.error("MRGService couldn't load " + name.fullName() + ", cause: ", e);
            return null;
        }
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public SharedPreferences getPreferences() {
        return getPreferences("MRGService");
    }

    @NonNull
    public SharedPreferences getPreferences(@NonNull String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @NonNull
    public String getAppId() {
        return params.getAppId();
    }

    /** Answers for the action go to this delegate, until the next start. */
    public void registerTransferManagerDelegate(@NonNull String action,
                                                @NonNull MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        delegates.put(action, delegate);
    }

    @Nullable
    MRGSTransferManager.MRGSTransferManagerDelegate delegate(@NonNull String action) {
        return delegates.get(action);
    }

    /** The modules loaded by the last start. */
    @NonNull
    public List<MRGSLifecycleModule> getModules() {
        return modules;
    }

    /**
     * Forwards to every kept module; modules that don't override the hook ignore it.
     */
    public void setCustomerUserId(@Nullable String userId) {
        MRGSLog.vp("MRGService customer user id: " + userId);
        for (MRGSLifecycleModule module : modules) {
            module.setCustomerUserId(userId);
        }
    }

    private void onAppStart(@NonNull Activity activity) {
        // Only the first started activity after init counts; later starts return here.
        if (appStarted) {
            return;
        }
        appStarted = true;
        for (MRGSLifecycleModule module : modules) {
            module.onAppStart(activity);
        }
    }

    /**
     * Only onActivityStarted does work; the other callbacks are there because the interface
     * requires them.
     */
    private final class ActivityStartListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            onAppStart(activity);
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle state) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle state) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
