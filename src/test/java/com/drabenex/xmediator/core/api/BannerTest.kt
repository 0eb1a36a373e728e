/*
 * Robolectric tests checking that a Banner whose network never fills retries on a timer. The timer
 * holds while the activity is in the background or the device is offline, and resumes afterwards.
 * FailingNetwork counts createBannerAdapter calls, and each test moves time forward by advancing
 * the main looper. waitRetry moves it far enough for exactly one retry, as the counts show.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventViewer
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** A network whose banners never load, counting the tries. */
private class FailingNetwork(private val failure: () -> Either<BannerAdapter>) : MediationNetwork {
    /**
     * Incremented on every createBannerAdapter call, so it counts the first load and every retry.
     */
    var tries = 0
    override suspend fun isInitialized(params: Map<String, Any>, context: Context) = success(true)
    override suspend fun initialize(params: Map<String, Any>, applicationContext: Context, activityRef: WeakReference<out Activity?>) = success(Unit)
    /**
     * The failure lambda may return an error or throw, so the same class serves a no-fill network
     * and a crashing one.
     */
    override suspend fun createBannerAdapter(adSize: BannerSize, params: Map<String, Any>, applicationContext: Application, activityRef: WeakReference<out Activity?>): Either<BannerAdapter> {
        tries++
        return failure()
    }
    override suspend fun createInterstitialAdapter(params: Map<String, Any>, applicationContext: Application, activityRef: WeakReference<out Activity?>) = error("none")
    override suspend fun createRewardedAdapter(params: Map<String, Any>, applicationContext: Application, activityRef: WeakReference<out Activity?>) = error("none")
    override suspend fun createNativeAdapter(params: Map<String, Any>, applicationContext: Application, activityRef: WeakReference<out Activity>) = error("none")
}

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity, counter and
     * banner.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val network = FailingNetwork { error("no fill") }
    private val banner = Banner(controller.get(), BannerSize.Phone, network, mapOf("app_key" to "k"))

    /**
     * Advances the main looper's clock by 11 seconds, running every task that falls due in that
     * span.
     */
    private fun waitRetry() = ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS)

    @Test
    fun retryTimerPausesInBackgroundAndResumesInForeground() {
        banner.load()
        // Runs the queued load, so the first attempt is made before it is counted.
        ShadowLooper.idleMainLooper()
        assertEquals(1, network.tries)
        // The latest Loading event in EventViewer reports the banner size by name.
        assertEquals("Phone", EventViewer.events.last { it.type == ViewerEvent.Type.Loading }.payload["size"])

        controller.pause().stop()
        // Lets the pause and stop lifecycle callbacks run before time moves on, so the timer is
        // already held.
        ShadowLooper.idleMainLooper()
        waitRetry()
        // Still one try: no retry fires while the activity is stopped.
        assertEquals(1, network.tries)

        controller.start().resume()
        waitRetry()
        assertEquals(2, network.tries)
    }

    @Test
    fun retryTimerPausesOffline() {
        banner.load()
        ShadowLooper.idleMainLooper()
        val connectivity = controller.get().getSystemService(ConnectivityManager::class.java)!!
        // Every registered network callback is told the active network was lost, as the system
        // would report a dropped connection.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        ShadowLooper.idleMainLooper()
        waitRetry()
        assertEquals(1, network.tries)

        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        waitRetry()
        assertEquals(2, network.tries)
    }

    @Test
    fun aBannerCreatedOfflineLoadsAgainOnlyOnceTheNetworkIsAvailable() {
        val connectivity = controller.get().getSystemService(ConnectivityManager::class.java)!!
        // Kept from before the connection is removed, to be handed to onAvailable later.
        val available = connectivity.activeNetwork!!
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = FailingNetwork { error("no fill") }
        Banner(controller.get(), BannerSize.Phone, offline, emptyMap()).load()
        ShadowLooper.idleMainLooper()
        waitRetry()
        // The first load still runs offline and fails, but no retry follows while there is no
        // connection.
        assertEquals(1, offline.tries)

        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(available) }
        waitRetry()
        assertEquals(2, offline.tries)
    }

    @Test
    fun exceptionInALoadIsOnlyLogged() {
        val throwing = Banner(controller.get(), BannerSize.Phone, FailingNetwork { throw IllegalStateException("boom") }, emptyMap())
        throwing.load()
        ShadowLooper.idleMainLooper()
        // The exception thrown by the network is caught and logged by the banner, so load itself
        // does not throw.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("Exception in the Banner: java.lang.IllegalStateException: boom") })
    }
}
