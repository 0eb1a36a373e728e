/*
 * Keeps the one server base address shared by all callers. It starts from the system property
 * "mrgs.host" and can be replaced with setUrl.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Where the server is: a setting, given by the host app, or by the system property "mrgs.host".
 */
public final class MRGSHost {
    private static final MRGSHost INSTANCE = new MRGSHost();

    @Nullable
    private volatile String url = System.getProperty("mrgs.host");

    private MRGSHost() {
    }

    @NonNull
    public static MRGSHost getInstance() {
        return INSTANCE;
    }

    /** e.g. "http://127.0.0.1:8080" */
    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    /** The address of a path on the server, e.g. "/transfer". */
    @NonNull
    public String url(@NonNull String path) {
        return url + path;
    }
}
