/* Stand-in for the ad SDK's native ad (see com.unity3d.mediation.LevelPlay): its texts only. */
package com.ironsource.mediationsdk.ads.nativead

class LevelPlayNativeAd(
    val title: String?,
    val advertiser: String?,
    val body: String?,
    val callToAction: String?,
    val icon: Any?
)
