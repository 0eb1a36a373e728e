/*
 * Stores the new connectivity flag on the banner, logs it at debug level, and then has the banner
 * re-evaluate its retry timer using that flag.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Level

internal class BannerSetRetryTimerBehaviourForConnectivity(
    private val banner: Banner
) {

    suspend operator fun invoke(isOnline: Boolean) {
        banner.isOnline = isOnline
        banner.log(Level.DEBUG) { "Retry connectivity changed: online=$isOnline" }
        banner.updateRetryTimerState()
    }

}
