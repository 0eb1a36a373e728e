/*
 * Stand-in for the attribution SDK (AppsFlyer) that MRGSAppsFlyerParams configures: a plain
 * replacement with the members this project calls. It keeps what it is given and sends nothing.
 */
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private boolean debugLog;
    private boolean started;
    private volatile String customerUserId;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Takes only the dev key; the SDK's init also takes a conversion listener and a context.
     */
    public AppsFlyerLib init(String devKey) {
        this.devKey = devKey;
        return this;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /** Starts attribution; refused before init. */
    public void start(Context context) {
        if (devKey == null) {
            throw new IllegalStateException("AppsFlyerLib.start before init");
        }
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    /** The attribution id of this install, made once. */
    public String getAppsFlyerUID(Context context) {
        android.content.SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + java.util.UUID.randomUUID().getLeastSignificantBits();
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }
}
