/*
 * Stand-in for the LevelPlay ad SDK (com.unity3d.mediation): a plain replacement with the members
 * this project calls. Init succeeds for a non-blank app key; a banner view loads for a non-blank
 * ad unit id ("network/unit") and reports ad info from what it was given. It shows no ads.
 */
package com.unity3d.mediation

import android.content.Context
import android.widget.FrameLayout

class LevelPlayAdInfo(val adUnitId: String, val adNetwork: String, val revenue: Double, val adSize: LevelPlayAdSize?)

class LevelPlayAdError(val errorCode: Int, val errorMessage: String)

class LevelPlayInitError(val errorCode: Int, val errorMessage: String)

class LevelPlayAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = LevelPlayAdSize(320, 50)
        @JvmField val LEADERBOARD = LevelPlayAdSize(728, 90)
        @JvmField val MEDIUM_RECTANGLE = LevelPlayAdSize(300, 250)

        /** Adaptive to the screen width, or to maxWidth dp; null for no width. */
        @JvmStatic
        fun createAdaptiveAdSize(context: Context, maxWidth: Int? = null): LevelPlayAdSize? {
            val metrics = context.resources.displayMetrics
            val width = maxWidth ?: (metrics.widthPixels / metrics.density).toInt()
            return if (width <= 0) null else LevelPlayAdSize(width, if (width >= 728) 90 else 50)
        }
    }
}

class LevelPlayInitRequest private constructor(val appKey: String, val userId: String?) {
    class Builder(private val appKey: String) {
        private var userId: String? = null
        fun withUserId(userId: String?) = apply { this.userId = userId }
        fun build() = LevelPlayInitRequest(appKey, userId)
    }
}

interface LevelPlayInitListener {
    fun onInitSuccess()
    fun onInitFailed(error: LevelPlayInitError)
}

class LevelPlaySegment {
    val customs = mutableMapOf<String, String>()
    fun setCustom(key: String, value: String) {
        customs[key] = value
    }
}

object LevelPlay {
    @Volatile var userId: String? = null
        private set
    @Volatile var segment: LevelPlaySegment? = null
        private set
    val metaData = java.util.concurrent.ConcurrentHashMap<String, String>()
    @Volatile var testSuiteLaunches = 0
        private set
    @Volatile var integrationValidations = 0
        private set

    @JvmStatic
    fun init(context: Context, request: LevelPlayInitRequest, listener: LevelPlayInitListener) {
        if (request.appKey.isBlank()) {
            listener.onInitFailed(LevelPlayInitError(508, "Blank app key"))
            return
        }
        userId = request.userId
        listener.onInitSuccess()
    }

    @JvmStatic
    fun setDynamicUserId(id: String) {
        userId = id
    }

    @JvmStatic
    fun setMetaData(key: String, value: String) {
        metaData[key] = value
    }

    @JvmStatic
    fun setSegment(segment: LevelPlaySegment) {
        this.segment = segment
    }

    @JvmStatic
    fun launchTestSuite(context: Context) {
        // Only counts calls; the SDK opens its test suite screen.
        testSuiteLaunches++
    }

    @JvmStatic
    fun validateIntegration(context: Context) {
        // Only counts calls; the SDK checks the integration and logs what it finds.
        integrationValidations++
    }
}

interface LevelPlayBannerAdViewListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
}

class LevelPlayBannerAdView(context: Context, private val adUnitId: String) : FrameLayout(context) {
    private var adSize: LevelPlayAdSize? = null
    private var listener: LevelPlayBannerAdViewListener? = null

    fun setAdSize(adSize: LevelPlayAdSize) {
        this.adSize = adSize
    }

    fun setBannerListener(listener: LevelPlayBannerAdViewListener) {
        this.listener = listener
    }

    fun loadAd() {
        if (adUnitId.isBlank()) {
            listener?.onAdLoadFailed(LevelPlayAdError(626, "Blank ad unit id"))
        } else {
            // Reports a load at once without any request, always with revenue 0. The network is
            // taken from before the first slash, so "net/unit" gives "net", and an id without a
            // slash gives an empty name.
            listener?.onAdLoaded(LevelPlayAdInfo(adUnitId, adUnitId.substringBefore('/', ""), 0.0, adSize))
        }
    }
}
