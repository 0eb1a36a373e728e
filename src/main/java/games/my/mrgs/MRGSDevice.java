/*
 * Gives device facts from one shared instance: the default locale's country and the system
 * display's size in pixels, read fresh on each call.
 */
package games.my.mrgs;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Facts of the device.
 */
public final class MRGSDevice {
    private static final MRGSDevice INSTANCE = new MRGSDevice();

    private MRGSDevice() {
    }

    @NonNull
    public static MRGSDevice getInstance() {
        return INSTANCE;
    }

    /** The country of the device's locale, e.g. "US". */
    @NonNull
    public String getCountry() {
        // Empty when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    /** In pixels. */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** In pixels. */
    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
