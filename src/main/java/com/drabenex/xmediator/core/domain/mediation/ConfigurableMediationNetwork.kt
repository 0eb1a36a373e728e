/*
 * Contracts a network may add to the base one. Configuration carries each property wrapped, so an
 * update can tell a change from no change. Adaptive banner height is asked of a network given the
 * width and an optional offset.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.content.Context

/** A property of the mediation's configuration, and whether it changed. */
sealed class MediationAdapterProperty<out T> {
    /**
     * Updated carries the new value even when it is null, so a user id can be cleared; NotUpdated
     * leaves the current value as it was.
     */
    data class Updated<out T>(val value: T) : MediationAdapterProperty<T>()
    object NotUpdated : MediationAdapterProperty<Nothing>()
}

class MediationAdapterConfiguration(val userId: MediationAdapterProperty<String?>)

/** A network that takes configuration changes after its initialization. */
interface ConfigurableMediationNetwork {
    fun update(configuration: MediationAdapterConfiguration)
}

/** A network that computes the height of its adaptive banners. */
interface MediationAdapterBannerSizeResolver {
    fun calculateAdaptiveHeight(activityContext: Context, width: Int, offsetCorrection: Int?): Int?
}
