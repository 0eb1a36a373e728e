/*
 * Locates the ad image cache: a folder in the app's cache directory, where each campaign's image
 * is looked up by its name.
 */
package games.my.mrgs.advertising.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public final class MRGSAdvertisingUtils {

    private MRGSAdvertisingUtils() {
    }

    @NonNull
    public static File getCacheDir(@NonNull Context context) {
        return new File(context.getCacheDir(), "mrgs_advertising");
    }

    /** The cached image's path, or null when it is not cached. */
    @Nullable
    public static String getImageLocalFilePath(@NonNull File cacheDir, @NonNull MRGSAdvertisingCampaign campaign) {
        File file = new File(cacheDir, campaign.getImage());
        // isFile() is false both for a missing path and for a directory, so both give null.
        return file.isFile() ? file.getAbsolutePath() : null;
    }
}
