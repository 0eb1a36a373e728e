package games.my.mrgs;

import android.content.res.Resources;

import androidx.annotation.NonNull;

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

    /** In pixels. */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** In pixels. */
    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
