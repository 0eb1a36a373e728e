/*
 * Keeps the load params for an interstitial; the adapter has no load behaviour of its own.
 */
package com.drabenex.xmediator.mediation.levelplay.interstitial

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams

class LevelPlayInterstitialAdapter(val params: LevelPlayLoadParams) : InterstitialAdapter
