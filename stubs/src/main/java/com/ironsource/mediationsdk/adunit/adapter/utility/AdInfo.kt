/* Stand-in for the ad SDK's demand-only ad info (see com.unity3d.mediation.LevelPlay). */
package com.ironsource.mediationsdk.adunit.adapter.utility

class AdInfo(val adNetwork: String, val revenue: Double)
