/*
 * Declares the callbacks a full-screen ad proxy reports through, each keyed by placement id.
 * Implementers must handle dismissal, show failure, impression and shown events.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/**
 * Base listener for full screen ads.
 */
internal interface UnityFullScreenListener {
    fun onDismissed(placementId: String)
    fun onFailedToShow(placementId: String, error: ShowErrorDto)
    fun onImpression(placementId: String, impressionData: ImpressionDataDto)
    /**
     * Load and click default to no-ops, so overriding them is optional.
     */
    fun onLoaded(placementId: String, loadResult: LoadResultDto) = Unit
    fun onClicked(placementId: String) = Unit
    fun onShowed(placementId: String)
}
