/*
 * Two singletons that take the SDK's demand-only interstitial and rewarded load events. For now
 * they only log them, each with its instance id.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.ironsource.mediationsdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.ISDemandOnlyRewardedVideoListener

/** Hears the SDK's demand-only interstitial events. */
object IronSourceInterstitialManager : ISDemandOnlyInterstitialListener {
    override fun onInterstitialAdReady(instanceId: String) =
        XMediatorLogger.info(Category.LevelPlay) { "IronSource interstitial ready: $instanceId" }

    /**
     * A load failure is logged at info level, like a success, and nothing else is told about it.
     */
    override fun onInterstitialAdLoadFailed(instanceId: String, error: String) =
        XMediatorLogger.info(Category.LevelPlay) { "IronSource interstitial $instanceId failed: $error" }
}

/** Hears the SDK's demand-only rewarded events. */
object IronSourceRewardedManager : ISDemandOnlyRewardedVideoListener {
    override fun onRewardedVideoAdLoadSuccess(instanceId: String) =
        XMediatorLogger.info(Category.LevelPlay) { "IronSource rewarded ready: $instanceId" }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: String) =
        XMediatorLogger.info(Category.LevelPlay) { "IronSource rewarded $instanceId failed: $error" }
}
