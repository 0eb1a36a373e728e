/*
 * The contract the banner relies on: check whether the network is initialized, initialize it when
 * the check says false, then create an adapter. Every step returns an Either, so a failure stops
 * the chain and is passed on as the result. Full-screen and native adapters are created the same
 * way.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.NativeAdAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import java.lang.ref.WeakReference

/**
 * An ad network that the mediation initializes and asks for adapters.
 */
interface MediationNetwork {
    /**
     * An error here means the state could not be determined; the banner returns it as its result
     * instead of initializing.
     */
    suspend fun isInitialized(params: Map<String, Any>, context: Context): Either<Boolean>

    /**
     * The activity comes as a weak reference whose target may be null, so implementations must
     * cope with a collected activity.
     */
    suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activityRef: WeakReference<out Activity?>
    ): Either<Unit>

    /**
     * The size goes to the adapter unchanged; converting it to the SDK's own size is the adapter's
     * job.
     */
    suspend fun createBannerAdapter(
        adSize: BannerSize,
        params: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<out Activity?>,
    ): Either<BannerAdapter>

    suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<out Activity?>,
    ): Either<InterstitialAdapter>

    suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<out Activity?>,
    ): Either<RewardedAdapter>

    /**
     * Unlike the other factories, this one takes a reference typed to a non-null Activity.
     */
    suspend fun createNativeAdapter(
        params: Map<String, Any>,
        applicationContext: Application,
        activityRef: WeakReference<out Activity>
    ): Either<NativeAdAdapter>
}
