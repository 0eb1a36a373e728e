/*
 * Keeps the load params for a rewarded ad and has no other behaviour.
 */
package com.drabenex.xmediator.mediation.levelplay.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams

class LevelPlayRewardedAdapter(val params: LevelPlayLoadParams) : RewardedAdapter
