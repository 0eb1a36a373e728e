/*
 * Collects the key-value params that modules add before MRGSIntegrationCheck sends them to the
 * server in a single request.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;

public final class CheckIntegrationRequest {
    final MRGSMap postParams = new MRGSMap();

    public void addPostParam(@NonNull String key, @NonNull Object value) {
        postParams.put(key, value);
    }
}
