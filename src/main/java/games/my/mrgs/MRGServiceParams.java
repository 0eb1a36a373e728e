/*
 * Holds the app id, which init() checks as non-empty before building the object, so every instance
 * has an id that never changes afterwards.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.utils.Preconditions;

/**
 * Params of the service itself.
 */
public final class MRGServiceParams {
    @NonNull
    private final String appId;

    private MRGServiceParams(@NonNull String appId) {
        this.appId = appId;
    }

    /**
     * @throws IllegalArgumentException if appId is null or empty
     */
    @NonNull
    public static MRGServiceParams init(@NonNull String appId) {
        Preconditions.checkStringNotEmpty(appId, "appId cannot be null or empty.");
        return new MRGServiceParams(appId);
    }

    @NonNull
    public String getAppId() {
        return appId;
    }
}
