/*
 * Records one view of a campaign as an immutable value: the campaign id, whether the campaign was
 * static or roller, and the view time in seconds.
 */
package games.my.mrgs.advertising.internal.history;

import androidx.annotation.NonNull;

/**
 * One watched campaign.
 */
public final class AdvertHistoryItem {
    public enum CampaignType {
        STATIC,
        ROLLER
    }

    @NonNull
    public final String campaignId;
    @NonNull
    public final CampaignType campaignType;
    public final long viewTimeSeconds;

    public AdvertHistoryItem(@NonNull String campaignId, @NonNull CampaignType campaignType, long viewTimeSeconds) {
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.viewTimeSeconds = viewTimeSeconds;
    }
}
