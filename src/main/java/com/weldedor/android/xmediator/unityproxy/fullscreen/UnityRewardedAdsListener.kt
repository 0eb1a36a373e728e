/*
 * Adds a reward callback to the full-screen callback set.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

internal interface UnityRewardedAdsListener : UnityFullScreenListener {
    fun onEarnedReward(placementId: String)
}
