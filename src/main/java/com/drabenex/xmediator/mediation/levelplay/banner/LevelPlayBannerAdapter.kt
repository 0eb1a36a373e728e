/*
 * The adapter converts the banner size, creates an SDK view for the ad unit, and suspends until
 * the view's listener reports. A load that reports an invalid ad is turned into an error, so the
 * banner treats it like any failed load.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.getEcpm
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.toLevelPlayAdSize
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayBannerAdView
import com.unity3d.mediation.LevelPlayBannerAdViewListener

/** Loads one LevelPlay banner view of the banner's size; an invalid ad counts as a failure. */
class LevelPlayBannerAdapter(
    private val context: Context,
    private val adSize: BannerSize,
    private val params: LevelPlayLoadParams
) : BannerAdapter {
    override suspend fun load(): Either<View> {
        // A size with no SDK equivalent fails before any view is created.
        val size = adSize.toLevelPlayAdSize(context) ?: return error(AdapterLoadError.InvalidConfiguration)
        val view = LevelPlayBannerAdView(context, params.adUnitId).apply { setAdSize(size) }
        // The listener is set before loadAd is called, so the SDK cannot answer before someone is
        // listening.
        return wrapCallback { callback ->
            view.setBannerListener(object : LevelPlayBannerAdViewListener {
                override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                    if (adInfo.isInvalid()) {
                        // Code 0 with a fixed message marks this case, since the SDK itself
                        // reported no error.
                        callback(error(AdapterLoadError.RequestFailed(0, "Invalid ad: no network")))
                        return
                    }
                    XMediatorLogger.info(Category.LevelPlay) { "Banner loaded, extras: ${adInfo.getEcpm().toExtrasMap()}" }
                    // The same view that loaded is returned, and the banner adds it to its frame.
                    callback(success(view))
                }

                override fun onAdLoadFailed(error: LevelPlayAdError) =
                    callback(error(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage)))
            })
            view.loadAd()
        }
    }
}
