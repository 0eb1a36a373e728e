/*
 * Plain records an adapter reports: an impression's eCPM with extras, and an expiration with its
 * reason, here only an ad-quality block.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

data class AdapterImpressionInfo(val ecpm: Float, val extras: Map<String, Any>)

sealed class ExpirationReason {
    data class BlockedByAdQuality(val reason: String) : ExpirationReason()
}

data class AdapterExpirationInfo(val reason: ExpirationReason, val extras: Map<String, Any>?)
