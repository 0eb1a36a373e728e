/*
 * Parses a campaign from the server's JSON, and pairs a drawable with the quality it was loaded
 * at.
 */
package games.my.mrgs.showcase.internal.data

import android.graphics.drawable.Drawable
import games.my.mrgs.showcase.internal.utils.AdsUtils
import org.json.JSONObject

/** A showcase campaign: its images of two qualities and, maybe, a video. */
class Campaign(val id: String, val lowImageUrl: String, val highImageUrl: String, val videoUrl: String?) {
    companion object {
        fun fromJson(json: JSONObject) = Campaign(
            json.getString("id"), json.getString("image_lq"), json.getString("image_hq"),
            json.optString("video").takeIf { it.isNotEmpty() }
        )
    }
}

/** What to show for a campaign; quality is null for the placeholder. */
class Image(val drawable: Drawable, @JvmField val quality: AdsUtils.QUALITY?)
