/*
 * Holds the showcase state fed by the server and the config, and builds the screen on demand.
 * loadContent sends the request. processContentCheck and onRequestFailure take its outcome, store
 * the campaigns and update ShowcaseDiagnostic for the integration report. onConfigUpdated sets
 * debug mode, and show reads the latest campaigns each time it runs.
 */
package games.my.mrgs.showcase.internal

import android.app.Activity
import android.app.Dialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.config.MRGSConfig
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.showcase.MRGSShowcase
import games.my.mrgs.showcase.internal.data.Campaign
import games.my.mrgs.showcase.internal.data.CampaignAdapter
import games.my.mrgs.showcase.internal.data.DataSource
import org.json.JSONObject

/**
 * Keeps the campaigns the server gives and shows them.
 */
class MRGSShowcaseImpl : MRGSShowcase() {
    @Volatile
    internal var campaigns: List<Campaign> = emptyList()
    @Volatile
    private var debugMode = false

    /**
     * A getter, so every use goes through getDiagnosticInfo and gets the one shared instance.
     */
    private val diagnostic get() = MRGSIntegrationCheck.getDiagnosticInfo(ShowcaseDiagnostic::class.java)

    /** Asks the server for the campaigns; a test request gets the test campaigns. */
    fun loadContent(isTest: Boolean) {
        val sending = MRGSMap()
        sending["showcase"] = true
        // The post params are empty; the sending map carries showcase=true.
        MRGSTransferManager.send(if (isTest) "iuas_test_campaign" else "iuas_check_campaign", MRGSMap(), sending)
    }

    fun processContentCheck(response: JSONObject) {
        val list = response.optJSONArray("campaigns")
        // A missing campaigns array gives an empty list, and an entry that fails to parse is
        // skipped. For example, three entries where one lacks image_hq leave two campaigns.
        campaigns = (0 until (list?.length() ?: 0)).mapNotNull {
            runCatching { Campaign.fromJson(list!!.getJSONObject(it)) }.getOrNull()
        }
        diagnostic.campaigns = campaigns.size
        // A successful load clears the last failure, so the report only shows a failure newer than
        // the last success.
        diagnostic.lastFailure = null
    }

    fun onRequestFailure(onFailParameters: MRGSMap?, reason: String, sendingParams: MRGSMap?) {
        MRGSLog.d("MRGSShowcase couldn't load campaigns: $reason")
        diagnostic.lastFailure = reason
    }

    fun onConfigUpdated(config: MRGSConfig) {
        debugMode = config.isShowcaseDebugMode
    }

    override fun show(activity: Activity) {
        val adapter = CampaignAdapter(activity, DataSource(activity, campaigns), debugMode)
        // one campaign fills the screen
        adapter.enableGreedMode(campaigns.size == 1)
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        // A fullscreen dialog holds the list. The adapter starts when the dialog appears and stops
        // when it is dismissed.
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(list)
            setOnShowListener { adapter.onStart() }
            setOnDismissListener { adapter.onStop() }
            show()
        }
    }
}
