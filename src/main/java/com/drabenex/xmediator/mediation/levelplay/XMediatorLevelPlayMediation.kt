/*
 * Exposes LevelPlay to the mediation core as a configurable network that also resolves adaptive
 * banner heights. Initialization checks and start-up are delegated to LevelPlayInitializer after
 * the raw map is parsed into LevelPlayInitParams. Every create*Adapter method follows the same
 * order: refresh consent, parse LevelPlayLoadParams, push the user's custom properties as a
 * segment, then build that format's adapter. Parse failures come back as errors, and no adapter is
 * built. update forwards a changed user id, and calculateAdaptiveHeight asks LevelPlayAdSize for
 * an adaptive size.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterBannerSizeResolver
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.NativeAdAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerAdapter
import com.drabenex.xmediator.mediation.levelplay.interstitial.LevelPlayInterstitialAdapter
import com.drabenex.xmediator.mediation.levelplay.nativead.LevelPlayNativeAdapter
import com.drabenex.xmediator.mediation.levelplay.rewarded.LevelPlayRewardedAdapter
import com.drabenex.xmediator.mediation.levelplay.utils.LevelPlayConsentUtils
import com.unity3d.mediation.LevelPlayAdSize

import java.lang.ref.WeakReference

/**
 * Holds no state of its own; every call reads its input map afresh and delegates to the LevelPlay
 * helper objects.
 */
class XMediatorLevelPlayMediation : ConfigurableMediationNetwork, MediationNetwork,
    MediationAdapterBannerSizeResolver {

    /**
     * Unparseable params return their error rather than false; otherwise LevelPlayInitializer
     * answers using the parsed values.
     */
    override suspend fun isInitialized(params: Map<String, Any>, context: Context): Either<Boolean> =
        when (val result = LevelPlayInitParams.createFrom(params)) {
            is Either.Error -> error(result.error)
            is Either.Success -> LevelPlayInitializer.isInitialized(result.value)
        }

    /**
     * The argument order handed to LevelPlayInitializer differs from this signature: activityRef
     * comes before the application context.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activityRef: WeakReference<out Activity?>
    ) = LevelPlayInitializer.initialize(params, activityRef, applicationContext)

    override suspend fun createBannerAdapter(
        adSize: BannerSize,
        params: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<out Activity?>,
    ): Either<BannerAdapter> {
        // Consent is refreshed before parsing, so it runs even when the params turn out to be
        // invalid.
        LevelPlayConsentUtils.updateConsentAfterInit()
        return when (val result = LevelPlayLoadParams.createFrom(params)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val loadParams = result.value
                // Segment data is pushed on every adapter creation, before the adapter is
                // constructed.
                LevelPlaySegmentSetter.configure(loadParams.userCustomProperties)
                // Only banners receive the requested BannerSize; native also gets the application
                // context, while interstitial and rewarded get only the load params.
                success(LevelPlayBannerAdapter(applicationContext, adSize, loadParams))
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<out Activity?>,
    ): Either<InterstitialAdapter> {
        LevelPlayConsentUtils.updateConsentAfterInit()
        return when (val result = LevelPlayLoadParams.createFrom(params)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val loadParams = result.value
                LevelPlaySegmentSetter.configure(loadParams.userCustomProperties)
                success(LevelPlayInterstitialAdapter(loadParams))
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<out Activity?>,
    ): Either<RewardedAdapter> {
        LevelPlayConsentUtils.updateConsentAfterInit()
        return when (val result = LevelPlayLoadParams.createFrom(params)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val loadParams = result.value
                LevelPlaySegmentSetter.configure(loadParams.userCustomProperties)
                success(LevelPlayRewardedAdapter(loadParams))
            }
        }
    }

    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<out Activity>
    ): Either<NativeAdAdapter> {
        LevelPlayConsentUtils.updateConsentAfterInit()
        return when (val result = LevelPlayLoadParams.createFrom(params)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val loadParams = result.value
                LevelPlaySegmentSetter.configure(loadParams.userCustomProperties)
                success(LevelPlayNativeAdapter(applicationContext, loadParams))
            }
        }
    }

    /**
     * Acts only when userId is marked Updated and carries a non-null, non-empty value; any other
     * property state, a null value or an empty string changes nothing.
     */
    override fun update(configuration: MediationAdapterConfiguration) {
        (configuration.userId as? MediationAdapterProperty.Updated)?.value?.let {
            if (it.isNotEmpty()) {
                LevelPlayInitializer.updateUserId(it)
            }
        }
    }

    override fun calculateAdaptiveHeight(
        activityContext: Context,
        width: Int,
        offsetCorrection: Int?
    ): Int? {
        // Without offsetCorrection the one-argument factory is used; with it, the value is passed
        // as a second argument. width is only logged and does not affect the computed size.
        val size = if (offsetCorrection == null) {
            LevelPlayAdSize.createAdaptiveAdSize(activityContext)
        } else {
            LevelPlayAdSize.createAdaptiveAdSize(activityContext, offsetCorrection)
        }
        XMediatorLogger.info(Category.LevelPlay) { "calculateAdaptiveHeight: maxWidthDp=$offsetCorrection, screenWidthDp=$width, height=${size?.height}" }
        // Returns null whenever the factory gives no size.
        return size?.height
    }
}
