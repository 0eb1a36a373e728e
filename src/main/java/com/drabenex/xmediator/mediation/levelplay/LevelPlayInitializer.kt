/*
 * Initialization takes four steps in order. It parses the params, applies toggles, consent and the
 * user segment before LevelPlay.init is called, then suspends until the SDK answers. Only a
 * successful answer records the params that isInitialized compares against. A stored test-suite
 * flag is then taken and opens the suite once.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.levelplay.utils.LevelPlayConsentUtils
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import java.lang.ref.WeakReference

/**
 * Initializes the SDK once per app key and keeps the params it was initialized with.
 */
object LevelPlayInitializer {
    /**
     * Volatile because the check and the write can run on different threads; null means no
     * successful initialization so far.
     */
    @Volatile
    private var lastInitParams: LevelPlayInitParams? = null

    /** As for IronSourceInitializer: another app key after an initialization is ReInitialization. */
    fun isInitialized(params: LevelPlayInitParams): Either<Boolean> =
        lastInitParams?.takeIf { it.appKey != params.appKey }?.let {
            error(AdapterLoadError.ReInitialization)
        } ?: success(lastInitParams != null)

    suspend fun initialize(
        params: Map<String, Any>,
        activityRef: WeakReference<out Activity?>,
        context: Context
    ): Either<Unit> {
        // Parsing fails before any SDK call is made, so a bad config changes no toggle and no
        // consent.
        val initParams = when (val result = LevelPlayInitParams.createFrom(params)) {
            is Either.Error -> return result
            is Either.Success -> result.value
        }
        // These toggles are set even when the following init fails.
        LevelPlayToggles.invalidAdValidationEnabled = !initParams.invalidAdValidationDisabled
        LevelPlayToggles.enableIntegrationTestSuite = initParams.enableIntegrationTestSuite
        LevelPlayConsentUtils.setConsent(initParams.consent)
        LevelPlaySegmentSetter.configure(initParams.userCustomProperties)
        val request = LevelPlayInitRequest.Builder(initParams.appKey).withUserId(initParams.userId).build()
        // Suspends until the SDK calls one of the two listener methods; wrapCallback ignores any
        // later call.
        val result = wrapCallback<Either<Unit>> { callback ->
            LevelPlay.init(context, request, object : LevelPlayInitListener {
                override fun onInitSuccess() = callback(success(Unit))
                override fun onInitFailed(error: LevelPlayInitError) =
                    callback(error(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage)))
            })
        }
        if (result is Either.Success) {
            // Set only on success, so after a failure isInitialized still reports false and
            // another initialize may run.
            lastInitParams = initParams
            // the flag that openIntegrationTestSuite stored asks for the suite at this start
            if (LevelPlayAdapterPrefs.takeTestSuiteFlag(context)) {
                LevelPlay.launchTestSuite(context.applicationContext)
            }
        }
        return result
    }

    /**
     * Passes the user id straight to the SDK after initialization.
     */
    fun updateUserId(userId: String) = LevelPlay.setDynamicUserId(userId)
}
