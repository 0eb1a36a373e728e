/*
 * Starts MRGService with the given module params against the test server and reads the text report
 * that MRGSIntegrationCheck produces. The helper points MRGSHost at the server, starts the
 * service, and brings an Activity through setup. It then asks for the report and waits until the
 * callback has delivered it. One test passes AppsFlyer params and checks both the report and the
 * attribution SDK's state. The other passes no params and checks the report's empty-settings note
 * and recommendation.
 */
package games.my.mrgs.internal.integration

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.analytics.MRGSAppsFlyerParams
import games.my.mrgs.awaitMain
import games.my.mrgs.internal.MRGSHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.mrgs.MRGSServerStandIn

@RunWith(RobolectricTestRunner::class)
class IntegrationCheckTest {
    private val server = MRGSServerStandIn(0)

    @After
    fun stop() = server.close()

    private fun startAndCheck(vararg params: MRGSModuleParams): String {
        MRGSHost.getInstance().setUrl(server.url())
        MRGService.start(RuntimeEnvironment.getApplication(), MRGServiceParams.init("app-1"), params.toList(), emptyMap())
        Robolectric.buildActivity(Activity::class.java).setup()
        var report: String? = null
        // The report arrives only through this callback, so the helper waits on the variable the
        // callback sets.
        MRGSIntegrationCheck.checkIntegration { report = it }
        awaitMain { report != null }
        return report!!
    }

    @Test
    fun analyticsParamsAreStartedReportedCutAndGetTheUserId() {
        // A recognisable dev key lets the test check that the report prints a cut form of it,
        // never the whole key.
        val params = MRGSAppsFlyerParams.init("devkey-123456").apply { isForwardMetricsEnabled = true }

        val report = startAndCheck(params)

        assertTrue(report.contains("isStartCalled: true"))
        assertTrue(report.contains("isForwardMetricsEnabled: true"))
        assertTrue(report.contains("MRGSAppsFlyerParams{devKey='"))
        assertFalse(report.contains("devkey-123456"))
        // Starting the service with these params also started the attribution SDK. A user id set
        // later through MRGSUsers is passed on to it as its customer user id.
        assertTrue(AppsFlyerLib.getInstance().isStarted)
        MRGSUsers.getInstance().setUserId("user-7")
        assertEquals("user-7", AppsFlyerLib.getInstance().customerUserId)
    }

    @Test
    fun withoutParamsTheReportShowsEmptySettingsAndTheRecommendation() {
        val report = startAndCheck()

        assertTrue(report.contains("MRGSAppsFlyerParams:{ <empty> }"))
        assertTrue(report.contains("did you forget to add settings for MRGSAnalytics module?"))
    }
}
