/*
 * Builds a map of watched adverts from history items, split into a "campaigns" list and a
 * "rollers" list of maps. from() returns null for an empty list, so every instance holds at least
 * one item.
 */
package games.my.mrgs.advertising.internal.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WatchHistory {

    private static final String J_CAMPAIGNS = "campaigns";
    private static final String J_ROLLERS = "rollers";
    private static final String J_CAMPAIGN_ID = "campaign_id";
    private static final String J_CAMPAIGN_TYPE = "campaign_type";
    private static final String J_ROLLER_ID = "roller_id";
    private static final String J_VIEW_TIME = "view_time";

    private List<AdvertHistoryItem> items;

    @Nullable
    public static WatchHistory from(@NonNull List<AdvertHistoryItem> items) {
        return items.isEmpty() ? null : new WatchHistory(items);
    }

    private WatchHistory(@NonNull List<AdvertHistoryItem> items) {
        // The list is kept as given, not copied, so later changes to it show up in toMRGSMap.
        this.items = items;
    }


    @NonNull
    public MRGSMap toMRGSMap() {
        List<MRGSMap> campaigns = new ArrayList<>();
        List<MRGSMap> rollers = new ArrayList<>();

        for (AdvertHistoryItem item : items) {
            MRGSMap map = new MRGSMap();

            // Roller items carry only their id, under roller_id, and their view time. All other
            // types also carry campaign_type as the lower-case enum constant name, using the ROOT
            // locale so the result does not depend on the device language.
            if (item.campaignType != AdvertHistoryItem.CampaignType.ROLLER) {
                map.put(J_CAMPAIGN_ID, item.campaignId);
                map.put(J_CAMPAIGN_TYPE, item.campaignType.name().toLowerCase(Locale.ROOT));
                map.put(J_VIEW_TIME, item.viewTimeSeconds);
                campaigns.add(map);
            } else {
                map.put(J_ROLLER_ID, item.campaignId);
                map.put(J_VIEW_TIME, item.viewTimeSeconds);
                rollers.add(map);
            }
        }

        // Both keys are always present; a kind with no items is put as an empty list.
        MRGSMap map = new MRGSMap();
        map.put(J_CAMPAIGNS, campaigns);
        map.put(J_ROLLERS, rollers);
        return map;
    }

}
