/*
 * Reports ad events by packing the event name, campaign id and payload into an MRGSMap and sending
 * it under the advertising action; a content loading error goes out with no payload.
 */
package games.my.mrgs.advertising.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;

public final class AdvertisingMetrics {
    static final String ACTION = "advertising_event";

    private AdvertisingMetrics() {
    }

    public static void contentLoadingError(@NonNull String campaignId) {
        send("content_loading_error", campaignId, null);
    }

    static void send(@NonNull String event, @NonNull String campaignId, String payload) {
        MRGSMap post = new MRGSMap();
        post.put("event", event);
        post.put("campaign_id", campaignId);
        post.put("payload", payload);
        MRGSTransferManager.send(ACTION, post, null);
    }
}
