/*
 * Ties one campaign to a payload given once, so each show or click sends an event with that
 * campaign's id and the same payload, which may be null.
 */
package games.my.mrgs.advertising.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sends a campaign's show and click events, with the host's payload.
 */
public final class CommonEventSender {
    @NonNull
    private final MRGSAdvertisingCampaign campaign;
    @Nullable
    private final String payload;

    public CommonEventSender(@NonNull MRGSAdvertisingCampaign campaign, @Nullable String payload) {
        this.campaign = campaign;
        this.payload = payload;
    }

    public void onShow(@Nullable Activity activity) {
        AdvertisingMetrics.send("show", campaign.getId(), payload);
    }

    public void onClick(@Nullable Activity activity) {
        AdvertisingMetrics.send("click", campaign.getId(), payload);
    }
}
