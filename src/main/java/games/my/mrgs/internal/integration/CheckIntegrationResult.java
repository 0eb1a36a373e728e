/*
 * Wraps the server's answer map to the integration check so that each interceptor can read its own
 * part. Only this package can create one.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;

public final class CheckIntegrationResult {
    @NonNull
    private final MRGSMap originalResponse;

    CheckIntegrationResult(@NonNull MRGSMap originalResponse) {
        this.originalResponse = originalResponse;
    }

    /** The server's answer, e.g. {"invalid_mygames_client_id": false}. */
    @NonNull
    public MRGSMap getOriginalResponse() {
        return originalResponse;
    }
}
