/*
 * Holds one static campaign and converts it to and from an MRGSMap under the keys id, link,
 * click_in_seconds and image. Output from toMRGSMap(), read back by fromMRGSMap(), gives a
 * campaign with the same values.
 */
package games.my.mrgs.advertising.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;

/**
 * A static ad campaign: its id, the link a click opens, the delay before clicks count and the
 * name of its cached image.
 */
public final class MRGSAdvertisingCampaign {
    private static final String J_ID = "id";
    private static final String J_LINK = "link";
    private static final String J_CLICK_IN_SECONDS = "click_in_seconds";
    private static final String J_IMAGE = "image";

    @NonNull
    private final String id;
    @NonNull
    private final String link;
    private final int clickInSeconds;
    @NonNull
    private final String image;

    public MRGSAdvertisingCampaign(@NonNull String id, @NonNull String link, int clickInSeconds, @NonNull String image) {
        this.id = id;
        this.link = link;
        this.clickInSeconds = clickInSeconds;
        this.image = image;
    }

    /** Null when the map lacks the id, link or image. */
    @Nullable
    public static MRGSAdvertisingCampaign fromMRGSMap(@Nullable MRGSMap map) {
        if (map == null || map.get(J_ID) == null || map.get(J_LINK) == null || map.get(J_IMAGE) == null) {
            return null;
        }
        // A missing or non-numeric delay becomes 0; e.g. the string "5" gives 0, while 2.7 gives 2
        // because intValue() truncates.
        Object clickIn = map.get(J_CLICK_IN_SECONDS, 0);
        // Required values are turned into strings, so a numeric id 42 becomes "42".
        return new MRGSAdvertisingCampaign(map.get(J_ID).toString(), map.get(J_LINK).toString(),
                clickIn instanceof Number ? ((Number) clickIn).intValue() : 0, map.get(J_IMAGE).toString());
    }

    @NonNull
    public MRGSMap toMRGSMap() {
        MRGSMap map = new MRGSMap();
        map.put(J_ID, id);
        map.put(J_LINK, link);
        map.put(J_CLICK_IN_SECONDS, clickInSeconds);
        map.put(J_IMAGE, image);
        return map;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getLink() {
        return link;
    }

    public int getClickInSeconds() {
        return clickInSeconds;
    }

    /**
     * Package-private, so only this package reads it; MRGSAdvertisingUtils uses it as the file
     * name in the image cache.
     */
    @NonNull
    String getImage() {
        return image;
    }
}
