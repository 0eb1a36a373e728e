/*
 * A banner tracks two system signals, which both hop onto its main-thread scope before acting:
 * lifecycle events filtered to its own activity, and default-network changes. resolveAdProvider
 * fetches a view through the network, and onAdProviderResolved either shows that view or arms a
 * retry. The pending retry lives in retryRemaining and retryStartedAt. updateRetryTimerState is
 * the one place that starts or pauses the timer job, so every change of visibility or connectivity
 * should end in a call to it.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PayloadFactory
import com.weldedor.android.xmediator.core.internal.AppVisibilityState
import com.weldedor.android.xmediator.core.internal.LogTag
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A banner view: loads an ad of its size through the mediation network, shows it, and on a
 * failure loads again when the retry timer expires; the timer waits while the app is in
 * background or offline.
 */
class Banner(
    private val activity: Activity,
    val size: BannerSize,
    private val network: MediationNetwork,
    private val params: Map<String, Any>
) : FrameLayout(activity) {

    /**
     * The payload is a lambda, so the size text is produced only when the factory builds a
     * payload.
     */
    internal val eventLogger = EventLogger("Banner", PayloadFactory { mapOf("size" to size.toString()) })
    /**
     * Both flags are read by updateRetryTimerState; any pending retry runs only while
     * isInBackground is false and isOnline is true.
     */
    internal var isInBackground = false
    internal var isOnline = true

    /**
     * SupervisorJob keeps one failing child from cancelling the scope, so later loads and retry
     * timers still run. Dispatchers.Main puts every launch, view change and timer update on the
     * main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + BannerCoroutineExceptionHandler())
    private var properties = CustomProperties()
    private var retryJob: Job? = null
    /**
     * Null means no retry is pending. Otherwise it is the milliseconds still to wait, cut down
     * each time the timer pauses.
     */
    private var retryRemaining: Long? = null
    /**
     * Uptime when the current timer run began; the pause step subtracts it to find how long that
     * run has already waited.
     */
    private var retryStartedAt = 0L

    init {
        val onVisibility = BannerSetRetryTimerBehaviourForAppVisibility(this)
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // The banner is seen while its own activity is started.
            override fun onActivityStarted(activity: Activity) {
                // The callbacks fire for every activity of the application, so the identity check
                // keeps other screens from pausing or resuming this banner's timer.
                if (activity === this@Banner.activity) scope.launch { onVisibility(AppVisibilityState.Foreground) }
            }

            override fun onActivityStopped(activity: Activity) {
                if (activity === this@Banner.activity) scope.launch { onVisibility(AppVisibilityState.Background) }
            }

            override fun onActivityCreated(activity: Activity, state: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
        val onConnectivity = BannerSetRetryTimerBehaviourForConnectivity(this)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The callback reports nothing when there is no network at registration.
        isOnline = connectivity.activeNetwork != null
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The network callback arrives off the main thread, so the change is launched on
                // the scope to reach the timer state on Main.
                scope.launch { onConnectivity(true) }
            }

            override fun onLost(network: Network) {
                scope.launch { onConnectivity(false) }
            }
        })
    }

    fun load(properties: CustomProperties = CustomProperties()) {
        // The properties are kept so that a timed retry loads with the same properties the host
        // last passed.
        this.properties = properties
        scope.launch { BannerInternalLoad(this@Banner, properties)() }
    }

    /** Initializes the network when it is not, then loads a banner through its adapter. */
    internal suspend fun resolveAdProvider(properties: CustomProperties): Either<View> {
        // Map plus lets the right side win, so the host's properties replace any constructor param
        // under the same key.
        val params = params + ("adapter_user_custom_properties" to properties.values)
        val activityRef = WeakReference(activity)
        // A failed check is returned as it is; initialize runs only when the check succeeds with
        // false.
        when (val initialized = network.isInitialized(params, activity.application)) {
            is Either.Error -> return initialized
            is Either.Success -> if (!initialized.value) {
                val result = network.initialize(params, activity.application, activityRef)
                if (result is Either.Error) return result
            }
        }
        // A fresh adapter is made for every load, and its result, a view or an error, is returned
        // unchanged.
        return when (val adapter = network.createBannerAdapter(size, params, activity.application, activityRef)) {
            is Either.Error -> adapter
            is Either.Success -> adapter.value.load()
        }
    }

    internal fun onAdProviderResolved(result: Either<View>) {
        when (result) {
            is Either.Success -> {
                // Clearing first leaves only the newest ad inside the frame.
                removeAllViews()
                addView(result.value)
                log(Level.INFO) { "Loaded" }
            }

            is Either.Error -> {
                log(Level.DEBUG) { "Load failed: ${result.error}, retrying in $RETRY_MILLIS ms" }
                // Every failure restarts the wait at the full 10 000 ms, whatever an earlier timer
                // had left.
                retryRemaining = RETRY_MILLIS
                updateRetryTimerState()
            }
        }
    }

    /** Pauses the retry timer while in background or offline, and resumes it otherwise. */
    internal fun updateRetryTimerState() {
        // With no pending retry there is nothing to pause or start.
        val remaining = retryRemaining ?: return
        // Checking for an active job keeps a resume from launching a second timer beside the
        // first.
        val running = retryJob?.isActive == true
        if (isInBackground || !isOnline) {
            if (running) {
                retryJob?.cancel()
                // For example, 10 000 ms remaining and a run that started 4 000 ms ago leave 6 000
                // ms; maxOf stops the value at 0 when the run overshot.
                retryRemaining = maxOf(0L, remaining - (SystemClock.uptimeMillis() - retryStartedAt))
                log(Level.DEBUG) { "Retry timer paused" }
            }
        } else if (!running) {
            retryStartedAt = SystemClock.uptimeMillis()
            retryJob = scope.launch {
                delay(remaining)
                // Clearing before load means a failure in that load arms a fresh full wait instead
                // of reusing this one.
                retryRemaining = null
                load(properties)
            }
        }
    }

    internal fun log(level: Level, message: () -> String) = XMediatorLogger.log(LogTag.category, level, message)

    private companion object {
        const val RETRY_MILLIS = 10_000L
    }
}
