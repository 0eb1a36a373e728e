/*
 * Robolectric tests for the static full-screen ad. StaticAdsController shows a StaticAdsFragment
 * for a campaign whose image sits in the advertising cache. The fragment uploads metrics, opens
 * the campaign link on click and sends a result to a ResultReceiver when closed. The SDK is
 * pointed at MRGSServerStandIn, whose upload replies carry the sent event name, and the registered
 * delegate collects these names into events. A last test checks how WatchHistory serializes under
 * a Turkish default locale.
 */
package games.my.mrgs.advertising.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.View
import android.view.ViewGroup
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.advertising.internal.controllers.StaticAdsController
import games.my.mrgs.advertising.internal.history.AdvertHistoryItem
import games.my.mrgs.advertising.internal.history.WatchHistory
import games.my.mrgs.awaitMain
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.MRGServiceImpl
import java.awt.image.BufferedImage
import java.io.File
import java.util.Locale
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.mrgs.MRGSServerStandIn

@RunWith(RobolectricTestRunner::class)
class StaticAdsTest {
    private val server = MRGSServerStandIn(0)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private var result: Bundle? = null
    /**
     * The receiver posts to the main looper, so a result arrives only when the looper is idled.
     */
    private val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            result = resultData
        }
    }

    @Before
    fun start() {
        MRGSHost.getInstance().setUrl(server.url())
        MRGService.start(activity, MRGServiceParams.init("app-1"), emptyList(), emptyMap())
        MRGServiceImpl.getInstance().registerTransferManagerDelegate(AdvertisingMetrics.ACTION,
            object : MRGSTransferManager.MRGSTransferManagerDelegate {
                override fun uploadFinished(response: String, params: MRGSMap?) {
                    events += JSONObject(response).getJSONObject("response").getJSONObject("params").getString("event")
                }

                override fun uploadFailed(onFailParameters: MRGSMap?, reason: String, sendingParams: MRGSMap?) = Unit
            })
    }

    @After
    fun stop() = server.close()

    private fun show(): ViewGroup {
        // Commits the fragment show queued by showAds, so findFragmentByTag can find it.
        activity.fragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()
        // The fragment's root holds the image first and the close button second.
        return (activity.fragmentManager.findFragmentByTag("StaticAdsController") as StaticAdsFragment).view as ViewGroup
    }

    @Test
    fun cachedImageIsShownAndClicksOpenTheLinkOncePerResumeAfterTheDelay() {
        val dir = MRGSAdvertisingUtils.getCacheDir(activity).apply { mkdirs() }
        // A 40x20 PNG written with the JVM's ImageIO gives the fragment a real cached file to
        // decode.
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", File(dir, "ad.png"))
        val campaign = MRGSAdvertisingCampaign("c1", "https://example.org/game", 1, "ad.png")

        StaticAdsController.showAds(activity, campaign, "pay", receiver)
        val root = show()
        val image = root.getChildAt(0)
        val close = root.getChildAt(1)
        // The close button appears later and the show metric is uploaded in the background, so the
        // test polls for both.
        awaitMain { close.visibility == View.VISIBLE && events.contains("show") }

        // A click this early opens nothing, because clicks are ignored until a delay has passed.
        image.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // After 1.1 s clicks count, but two quick clicks open the link only once.
        Thread.sleep(1100)
        image.performClick()
        image.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedActivity)
        awaitMain { events.contains("click") }

        close.performClick()
        ShadowLooper.idleMainLooper()
        // Closing a shown ad reports uncompleted as false; the default of true means a missing key
        // would fail the check.
        assertEquals(false, result!!.getBoolean("games.my.mrgs.advertising.callback.uncompleted", true))
    }

    @Test
    fun missingCampaignDismissesUncompleted() {
        // Given only a receiver and no campaign, the fragment dismisses itself and reports
        // uncompleted as true.
        val fragment = StaticAdsFragment()
        fragment.arguments = Bundle().apply { putParcelable("result_receiver", receiver) }
        fragment.show(activity.fragmentManager, "StaticAdsController")
        activity.fragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()

        assertTrue(result!!.getBoolean("games.my.mrgs.advertising.callback.uncompleted"))
        assertNull(activity.fragmentManager.findFragmentByTag("StaticAdsController"))
    }

    @Test
    fun watchHistorySplitsRollersFromCampaigns() {
        // An empty history gives null, not an empty map.
        assertNull(WatchHistory.from(emptyList()))
        val locale = Locale.getDefault()
        // In the Turkish locale, lower-casing "I" gives a dotless ı, so this checks that
        // campaign_type still comes out as "static".
        Locale.setDefault(Locale("tr"))
        val map = WatchHistory.from(listOf(
            AdvertHistoryItem("c1", AdvertHistoryItem.CampaignType.STATIC, 5),
            AdvertHistoryItem("r1", AdvertHistoryItem.CampaignType.ROLLER, 7)))!!.toMRGSMap()
        // The default locale is JVM-wide, so it is restored straight away.
        Locale.setDefault(locale)

        val json = JSONObject(map.asJsonString())
        // Static items go under campaigns and roller items under rollers, each with its view time.
        assertEquals("static", json.getJSONArray("campaigns").getJSONObject(0).getString("campaign_type"))
        assertEquals("r1", json.getJSONArray("rollers").getJSONObject(0).getString("roller_id"))
        assertEquals(7, json.getJSONArray("rollers").getJSONObject(0).getInt("view_time"))
    }
}
