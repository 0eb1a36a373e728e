/*
 * Stand-in for the ad SDK's demand-only entry (com.ironsource.mediationsdk): plain, the members
 * this project calls; it keeps the mediation type and listeners it is given.
 */
package com.ironsource.mediationsdk

interface ISDemandOnlyInterstitialListener {
    fun onInterstitialAdReady(instanceId: String)
    /**
     * Errors come as plain text here; the SDK's demand-only listeners pass an IronSourceError
     * instead.
     */
    fun onInterstitialAdLoadFailed(instanceId: String, error: String)
}

interface ISDemandOnlyRewardedVideoListener {
    fun onRewardedVideoAdLoadSuccess(instanceId: String)
    fun onRewardedVideoAdLoadFailed(instanceId: String, error: String)
}

object IronSource {
    @Volatile var mediationType: String? = null
        private set
    @Volatile var interstitialListener: ISDemandOnlyInterstitialListener? = null
        private set
    @Volatile var rewardedVideoListener: ISDemandOnlyRewardedVideoListener? = null
        private set

    @JvmStatic
    fun setMediationType(type: String) {
        mediationType = type
    }

    @JvmStatic
    fun setISDemandOnlyInterstitialListener(listener: ISDemandOnlyInterstitialListener) {
        interstitialListener = listener
    }

    @JvmStatic
    fun setISDemandOnlyRewardedVideoListener(listener: ISDemandOnlyRewardedVideoListener) {
        rewardedVideoListener = listener
    }
}
