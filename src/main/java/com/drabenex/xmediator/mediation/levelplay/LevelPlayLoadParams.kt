/*
 * Builds the per-load settings from the params; only the ad unit is required.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** What an adapter loads: its ad unit and the user's custom properties. */
data class LevelPlayLoadParams(val adUnitId: String, val userCustomProperties: Map<String, Any?>) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<LevelPlayLoadParams> {
            // The ad unit id is read from the placement_id key; without it the load stops with
            // InvalidConfiguration.
            val adUnitId = params["placement_id"]?.toString() ?: return error(AdapterLoadError.InvalidConfiguration)
            return success(LevelPlayLoadParams(adUnitId, LevelPlayInitParams.getUserCustomProperties(params)))
        }
    }
}
