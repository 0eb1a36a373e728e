/*
 * Checks MRGSTransferManager's delivery path end to end against the test server. Before each test
 * the server's URL is set on MRGSHost, MRGService is started, and a delegate is registered under
 * the action "echo". send posts a map with level 3, plus separate sending params, under that
 * action. The delegate stores whatever the manager reports, and each test waits on those fields.
 * One test reads the echoed request and the sending params handed back; the other closes the
 * server first, so only the failure callback can fire.
 */
package games.my.mrgs.internal

import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.awaitMain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.mrgs.MRGSServerStandIn

@RunWith(RobolectricTestRunner::class)
class TransferManagerTest {
    private val server = MRGSServerStandIn(0)
    private var answer: String? = null
    private var failure: String? = null
    private var params: MRGSMap? = null

    /**
     * Stores what the manager reports so the tests can wait on it: the response and its params on
     * success, only the reason on failure.
     */
    private val delegate = object : MRGSTransferManager.MRGSTransferManagerDelegate {
        override fun uploadFinished(response: String, params: MRGSMap?) {
            answer = response
            this@TransferManagerTest.params = params
        }

        override fun uploadFailed(onFailParameters: MRGSMap?, reason: String, sendingParams: MRGSMap?) {
            failure = reason
        }
    }

    @Before
    fun start() {
        MRGSHost.getInstance().setUrl(server.url())
        MRGService.start(RuntimeEnvironment.getApplication(), MRGServiceParams.init("app-1"), emptyList(), emptyMap())
        // Registered under "echo", the same action send uses, so the manager hands this delegate
        // the answer to that request.
        MRGServiceImpl.getInstance().registerTransferManagerDelegate("echo", delegate)
    }

    @After
    fun stop() = server.close()

    private fun send() {
        val post = MRGSMap().apply { put("level", 3) }
        // The third map is the sending params; uploadFinished gets them back nested under
        // SENDING_PARAMS, as the first test reads them.
        MRGSTransferManager.send("echo", post, MRGSMap().apply { put("mine", "kept") })
    }

    @Test
    fun registeredDelegateGetsTheAnswerAndItsSendingParams() {
        send()
        awaitMain { answer != null }

        // The server echoes the request under "response": it carries the app id given to start,
        // and the posted map under "params".
        val request = JSONObject(answer!!).getJSONObject("response")
        assertEquals("app-1", request.getString("app_id"))
        assertEquals(3, request.getJSONObject("params").getInt("level"))
        assertEquals("kept", params!!.getFromPath(MRGSTransferManager.SENDING_PARAMS, "mine"))
    }

    @Test
    fun failureReachesUploadFailed() {
        // With the server closed no connection can succeed, so only uploadFailed can set a field
        // and answer must stay null.
        server.close()
        send()
        awaitMain { failure != null }
        assertEquals(null, answer)
    }
}
