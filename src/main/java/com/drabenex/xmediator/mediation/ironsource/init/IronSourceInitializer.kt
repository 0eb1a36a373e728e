/*
 * Tracks and starts initialization of the ironSource SDK, keyed by the app key of the last
 * successful init. Raw parameter maps are first parsed into IronSourceInitParams, and a parse
 * failure comes back as an error without the SDK being touched. initialize checks the SDK state,
 * applies toggles and the mediation type, registers the demand-only interstitial and rewarded
 * listeners, then starts IronSourceAds.init through wrapCallback. lastInitParams changes only
 * through wasInitializedWith, and isInitialized reads it both to answer and to refuse a different
 * app key.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import android.content.Context

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams
import com.drabenex.xmediator.mediation.ironsource.IronSourceInterstitialManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceRewardedManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.ironsourceads.LogLevel

class IronSourceInitializer {

    /**
     * Null until wasInitializedWith runs; the private setter means only this class writes it.
     */
    var lastInitParams: IronSourceInitParams? = null
        private set

    fun isInitialized(params: Map<String, Any>, context: Context): Either<Boolean> =
        when (val createParams = IronSourceInitParams.createFrom(context, params)) {
            is Either.Error -> error(createParams.error)
            is Either.Success -> isInitializedFor(createParams.value)
        }

    /**
     * Example: stored appKey A with requested B gives ReInitialization; stored A with requested A
     * gives success(true); nothing stored gives success(false).
     */
    private fun isInitializedFor(params: IronSourceInitParams): Either<Boolean> =
        lastInitParams?.takeIf { it.appKey != params.appKey }?.let {
            // Attempting to use another app key for the already initialized network
            error(AdapterLoadError.ReInitialization)
        } ?: success(lastInitParams != null)

    suspend fun initialize(params: Map<String, Any>, context: Context): Either<Unit> {
        // The SDK-state check runs before any parameter parsing, so its error is returned even
        // when the params are also invalid.
        return when (val initCheck = IronSourceSdkInitChecker.checkInit(this::class.java)) {
            is Either.Success -> {
                when (val result = IronSourceInitParams.createFrom(context, params)) {
                    is Either.Success -> {
                        val initParams = result.value
                        IronSourceToggles.readFrom(initParams)
                        IronSource.setMediationType(initParams.mediationName)
                        val initRequest = InitRequest.Builder(initParams.appKey)
                            .withLegacyAdFormats(getLegacyAdFormats())
                            .withLogLevel(getLogLevel(initParams))
                            .build()

                        // Both listeners are set again on every initialize call, before the init
                        // request is made, and they are the shared manager objects.
                        IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
                        IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)

                        // The function's value is whatever wrapCallback yields once InitListener,
                        // which is given this initializer and the params, reports through the
                        // passed callback.
                        wrapCallback {
                            IronSourceAds.init(
                                context, initRequest,
                                InitListener(this, initParams, it)
                            )
                        }
                    }
                    is Either.Error -> return error(result.error)
                }
            }
            is Either.Error -> {
                error(initCheck.error)
            }
        }
    }

    private fun getLogLevel(initParams: IronSourceInitParams): LogLevel {
        // Any params without verbose set turn SDK logging off entirely.
        return if (initParams.verbose) LogLevel.VERBOSE else LogLevel.NONE
    }

    private fun getLegacyAdFormats(): List<IronSourceAds.AdFormat> = listOf(
        IronSourceAds.AdFormat.BANNER,
        IronSourceAds.AdFormat.INTERSTITIAL,
        IronSourceAds.AdFormat.REWARDED
    )

    internal fun wasInitializedWith(params: IronSourceInitParams) {
        lastInitParams = params
    }
}
