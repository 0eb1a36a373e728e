/*
 * Robolectric tests for MyGames authentication. They cover starting MRGService with
 * MRGSMyGamesAuthParams, checking the client id through the integration report, logging in through
 * a WebView dialog, and restoring a session token from user defaults. MRGSServerStandIn answers
 * the SDK's requests, and its validClientIds and config decide what the SDK is told. start may run
 * several times in one test, each time writing an optional token and clearing stored credentials
 * first.
 */
package games.my.mrgs.authentication

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.awaitMain
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.mrgs.MRGSServerStandIn

@RunWith(RobolectricTestRunner::class)
class AuthenticationTest {
    private val server = MRGSServerStandIn(0)
    /**
     * User-defaults key for the session token, stored as JSON text; it reads back as "" once the
     * token is used or expired.
     */
    private val tokenKey = "games.my.mrgs.auth.mygames.session_token"
    private val params = MRGSMyGamesAuthParams.init("client-1")

    @After
    fun stop() = server.close()

    private fun start(modules: List<MRGSModuleParams>, configs: Map<String, JSONObject> = emptyMap(), storedToken: JSONObject? = null): Activity {
        MRGSHost.getInstance().setUrl(server.url())
        MRGService.start(RuntimeEnvironment.getApplication(), MRGServiceParams.init("app-1"), modules, configs)
        storedToken?.let { MRGS.setUserDefaults(tokenKey, it.toString()) }
        // Clears credentials left by an earlier start in the same test, so each awaitMain below
        // waits for fresh ones.
        credentials().edit().clear().commit()
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun check(): String {
        var report: String? = null
        // The report arrives through a callback, so the test polls until it is set.
        MRGSIntegrationCheck.checkIntegration { report = it }
        awaitMain { report != null }
        return report!!
    }

    private fun credentials() = MRGServiceImpl.getInstance()
        .getPreferences(MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS))

    private fun storedToken() = MRGServiceImpl.getInstance().preferences.getString(tokenKey, null)

    /**
     * age is subtracted from MRGS.timeUnix(), making the token that much older; attempt is stored
     * as given.
     */
    private fun token(name: String, age: Long = 0, attempt: Int = 0) =
        JSONObject().put("timestamp", MRGS.timeUnix() - age).put("token", name).put("attempt", attempt)

    @Test
    fun loginOpensTheLocalisedPageAndGetsCredentialsWithAValidClientId() {
        server.validClientIds += "client-1"
        server.config.put("use_locale_for_mygames", true)
        val activity = start(listOf(params))
        val report = check()
        assertTrue(report.contains("isInitialized: true") && report.contains("isMyGamesClientIdValid: true"))
        // Lets pending main-looper and background work settle before login.
        repeat(5) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

        var credentials: JSONObject? = null
        MRGSMyGames.getInstance().login(activity) { credentials = it }

        val page = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        val url = shadowOf(page).lastLoadedUrl
        // With use_locale_for_mygames set, the login URL carries lang alongside the client id and
        // session token.
        assertTrue(url.contains("client_id=client-1") && url.contains("lang=") && url.contains("session_token="))
        awaitMain { credentials != null }
        assertTrue(credentials!!.getString("mygames_user_id").startsWith("mg-"))
        // After a successful login, the stored token is emptied.
        assertEquals("", storedToken())
    }

    @Test
    fun clientIdFromCustomConfigIsReportedInvalidAndNoParamsLeaveNoSettings() {
        // The client id comes only from the custom config, and the server does not list it as
        // valid.
        start(emptyList(), mapOf("MRGSMyGames" to JSONObject().put("client_id", "bad")))
        val report = check()
        assertTrue(report.contains("isMyGamesClientIdValid: false"))
        assertTrue(report.contains("MyGames client id is incorrect"))

        start(emptyList())
        // With neither params nor config, the report has no MyGames settings section.
        assertFalse(check().contains("MRGSMyGamesAuthParams{"))
    }

    @Test
    fun restoredTokenIsCheckedUntilCredentialsAndAnExpiredOneIsCleared() {
        start(listOf(params), storedToken = token("restored"))
        awaitMain { credentials().getString("credentials", null) != null }

        // Aging the token by 2 * 86_400 makes it expire: it is cleared and no credentials are
        // saved.
        start(listOf(params), storedToken = token("old", age = 2 * 86_400))
        awaitMain { storedToken() == "" }
        assertNull(credentials().getString("credentials", null))
    }

    @Test
    fun alreadyUsedTokenStopsAndANetworkFailureKeepsTheRestoredAttempt() {
        start(listOf(params), storedToken = token("used"))
        awaitMain { credentials().getString("credentials", null) != null }
        // A token that already produced credentials is not accepted again: it is cleared and no
        // credentials are saved.
        start(listOf(params), storedToken = token("used"))
        awaitMain { storedToken() == "" }
        // Leaves time for any late credential write before checking that none happened.
        Thread.sleep(200)
        assertNull(credentials().getString("credentials", null))

        server.close()
        // With the server closed, the check fails on the network, and the stored attempt count of
        // 3 is left as it was.
        start(listOf(params), storedToken = token("offline", attempt = 3))
        Thread.sleep(500)
        assertEquals(3, JSONObject(storedToken()!!).getInt("attempt"))
    }
}
