/*
 * Wraps the server config JSON and reads flags from it; an absent key reads as false.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * The config the server gives.
 */
public final class MRGSConfig {
    @NonNull
    final JSONObject json;

    public MRGSConfig(@NonNull JSONObject json) {
        this.json = json;
    }

    /** The showcase shows each banner's image quality. */
    public boolean isShowcaseDebugMode() {
        return json.optBoolean("showcase_debug", false);
    }

    public boolean shouldUseLocaleForMyGames() {
        return json.optBoolean("use_locale_for_mygames", false);
    }
}
