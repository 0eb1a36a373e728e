/*
 * The adapters a network hands out, one per ad. Only the banner adapter has behaviour, a
 * suspending load that ends in a view or an error; the others carry no methods.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.view.View
import com.drabenex.xmediator.core.domain.core.Either

/** Loads one banner ad and gives its view. */
interface BannerAdapter {
    suspend fun load(): Either<View>
}

interface InterstitialAdapter

interface RewardedAdapter

interface NativeAdAdapter
