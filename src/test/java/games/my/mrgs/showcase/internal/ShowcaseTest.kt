/*
 * Runs the showcase module end to end against a test server that serves campaign JSON and image
 * files. Before each test the server gets two campaigns: c1 with both image qualities, and c2 with
 * only the low one plus a video URL but no video file. The service is then started, and a delegate
 * records the campaign id of every ads event the server echoes. Setup then waits until the module
 * has loaded both campaigns. The tests either feed bad answers to the module directly, or open the
 * showcase dialog and wait until its list binds images at whatever quality could be fetched.
 */
package games.my.mrgs.showcase.internal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.awaitMain
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.showcase.MRGSShowcase
import games.my.mrgs.showcase.internal.metrics.AdsEvents
import games.my.mrgs.showcase.internal.ui.showcase.ImageViewHolder
import games.my.mrgs.showcase.internal.ui.showcase.VideoViewHolder
import games.my.mrgs.showcase.internal.utils.AdsUtils
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.mrgs.MRGSServerStandIn

@RunWith(RobolectricTestRunner::class)
class ShowcaseTest {
    private val server = MRGSServerStandIn(0)
    /**
     * Cast to the implementation to read and reset campaigns and to call processContentCheck.
     */
    private val showcase = MRGSShowcase.getInstance() as MRGSShowcaseImpl
    private lateinit var activity: Activity
    /**
     * Campaign ids of the ads events the server echoes back. With the files served here, the tests
     * expect exactly one entry, c2, whose high quality image and video file are missing.
     */
    private val failures = mutableListOf<String>()

    /**
     * Encodes a blank PNG of width by width/2 pixels; for example, png(40) gives a 40x20 image.
     */
    private fun png(width: Int) = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /**
     * Builds a campaign entry whose file URLs, named after the id, point at /files/ on the server.
     * For example, c2 gets c2-lq.png, c2-hq.png and c2.mp4. The video URL is added only when asked
     * for.
     */
    private fun campaign(id: String, video: Boolean) = JSONObject().put("id", id)
        .put("image_lq", "${server.url()}/files/$id-lq.png").put("image_hq", "${server.url()}/files/$id-hq.png")
        .apply { if (video) put("video", "${server.url()}/files/$id.mp4") }

    @Before
    fun start() {
        server.files["c1-lq.png"] = png(20)
        server.files["c1-hq.png"] = png(40)
        server.files["c2-lq.png"] = png(20)
        server.campaigns.put(campaign("c1", false)).put(campaign("c2", true))
        MRGSHost.getInstance().setUrl(server.url())
        // The showcase comes from getInstance, so emptying its list first makes the wait at the
        // end of setup see only campaigns loaded by this start.
        showcase.campaigns = emptyList()
        MRGService.start(Robolectric.buildActivity(Activity::class.java).get(), MRGServiceParams.init("app-1"), emptyList(), emptyMap())
        // Every ads event the module sends comes back as an echo; the delegate keeps its
        // campaign_id and ignores failed sends.
        MRGServiceImpl.getInstance().registerTransferManagerDelegate(AdsEvents.ACTION, object : MRGSTransferManager.MRGSTransferManagerDelegate {
            override fun uploadFinished(response: String, params: MRGSMap?) {
                failures += JSONObject(response).getJSONObject("response").getJSONObject("params").getString("campaign_id")
            }

            override fun uploadFailed(onFailParameters: MRGSMap?, reason: String, sendingParams: MRGSMap?) = Unit
        })
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        awaitMain { showcase.campaigns.size == 2 }
    }

    @After
    fun stop() = server.close()

    @Test
    fun badAnswersReachOnRequestFailureAndOtherRequestsAreIgnored() {
        // The single registered module that is also a transfer delegate gets the made-up answers
        // directly.
        val module = MRGServiceImpl.getInstance().modules.filterIsInstance<MRGSTransferManager.MRGSTransferManagerDelegate>().single()
        // Answers count as showcase answers only when their sending params carry showcase=true.
        val showcaseRequest = MRGSMap().apply { put(MRGSTransferManager.SENDING_PARAMS, MRGSMap().apply { put("showcase", true) }) }
        val diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(ShowcaseDiagnostic::class.java)

        module.uploadFinished("not json", showcaseRequest)
        assertTrue(diagnostic.integrationResult.contains("failed to parse json"))
        module.uploadFinished("{}", showcaseRequest)
        assertTrue(diagnostic.integrationResult.contains("no 'response'"))
        // A well-formed answer with an empty campaign list is ignored when it lacks that flag, so
        // the two loaded campaigns remain.
        module.uploadFinished("""{"response":{"campaigns":[]}}""", MRGSMap())
        assertEquals(2, showcase.campaigns.size)
    }

    private fun open(): RecyclerView {
        showcase.show(activity)
        // The dialog's content view holds the RecyclerView as its first child.
        return ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as RecyclerView
    }

    private fun RecyclerView.holder(position: Int) = findViewHolderForAdapterPosition(position) as ImageViewHolder?

    @Test
    fun screenBindsImagesByCachedQualityAndAFailedItemSendsItsEvent() {
        val list = open()
        // c1's high quality image is served, so position 0 ends up HIGH. c2 has only its low one,
        // so position 1 stays LOW, and its failed load sends one ads event for c2.
        awaitMain {
            list.holder(0)?.image?.quality == AdsUtils.QUALITY.HIGH &&
                list.holder(1)?.image?.quality == AdsUtils.QUALITY.LOW && failures == listOf("c2")
        }
        // c2 carries a video URL and gets a video holder; c1 has none and does not.
        assertTrue(list.holder(1) is VideoViewHolder)
        assertFalse(list.holder(0) is VideoViewHolder)
        // Closes the dialog and runs the main looper work that the dismissal queued, before the
        // test ends.
        ShadowDialog.getLatestDialog().dismiss()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aVideoHolderReboundWithALowQualityImageHoldsNoVideo() {
        // c3 has both images and a one-byte video file; c2 is reused, still with only its low
        // image and no video file.
        server.files["c3-lq.png"] = png(20)
        server.files["c3-hq.png"] = png(40)
        server.files["c3.mp4"] = byteArrayOf(0)
        showcase.processContentCheck(JSONObject().put("campaigns", JSONArray().put(campaign("c3", true)).put(campaign("c2", true))))
        val list = open()
        awaitMain { list.holder(0)?.image?.quality == AdsUtils.QUALITY.HIGH && failures == listOf("c2") }
        val holder = list.holder(0) as VideoViewHolder
        // c3's video file is served, so playing it makes the video view visible.
        holder.playVideo()
        assertEquals(View.VISIBLE, holder.videoView.visibility)
        // Rebinding the same holder to c2 must drop the earlier video: with only a low quality
        // image, playVideo leaves the video view gone.
        list.adapter!!.bindViewHolder(holder, 1)
        holder.playVideo()
        assertEquals(AdsUtils.QUALITY.LOW, holder.image?.quality)
        assertEquals(View.GONE, holder.videoView.visibility)
    }

    @Test
    fun aSingleVideoCampaignShowsAsAnImageInGreedMode() {
        // A lone campaign is shown in an image holder even though it carries a video URL.
        showcase.processContentCheck(JSONObject().put("campaigns", JSONArray().put(campaign("c2", true))))
        val list = open()
        awaitMain { list.holder(0) != null }
        assertFalse(list.holder(0) is VideoViewHolder)
    }
}
