/*
 * Reports a campaign's failure to the server as an event carrying the campaign's id and the
 * message.
 */
package games.my.mrgs.showcase.internal.metrics

import games.my.mrgs.MRGSMap
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.showcase.internal.data.Campaign

/** A campaign's events, sent to the server. */
class AdsEvents(private val campaign: Campaign) {
    fun sendCampaignFailed(message: String?) {
        val post = MRGSMap()
        post["event"] = "campaign_failed"
        post["campaign_id"] = campaign.id
        // The message may be null and is put as it is.
        post["message"] = message
        MRGSTransferManager.send(ACTION, post, null)
    }

    companion object {
        const val ACTION = "iuas_event"
    }
}
