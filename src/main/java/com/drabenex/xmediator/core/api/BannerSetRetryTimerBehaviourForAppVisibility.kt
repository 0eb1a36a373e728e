/*
 * Turns an app visibility change into the banner's background flag and then has the banner
 * re-evaluate its retry timer.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.AppVisibilityState

internal class BannerSetRetryTimerBehaviourForAppVisibility(
    private val banner: Banner
) {

    suspend operator fun invoke(visibilityState: AppVisibilityState) {
        when (visibilityState) {
            // Only Foreground counts as visible, so every other state marks the banner as in the
            // background.
            AppVisibilityState.Foreground -> banner.isInBackground = false
            else -> banner.isInBackground = true
        }

        // This runs after the flag is set, so the timer update sees the new visibility.
        banner.updateRetryTimerState()
    }
}
