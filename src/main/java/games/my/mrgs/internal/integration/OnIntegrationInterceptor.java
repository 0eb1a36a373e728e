/*
 * Lets a module take part in MRGSIntegrationCheck: it fills the request before sending and reads
 * the server's answer afterwards.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

/**
 * A module that adds its params to the integration check and reads its result.
 */
public interface OnIntegrationInterceptor {
    void onInterceptRequest(@NonNull CheckIntegrationRequest request);

    void onIntegrationResult(@NonNull CheckIntegrationResult checkResult);
}
