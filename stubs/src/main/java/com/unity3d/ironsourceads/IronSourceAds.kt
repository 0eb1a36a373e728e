/*
 * Stand-in for the ad SDK's demand-only init (com.unity3d.ironsourceads): plain, the members this
 * project calls. Init succeeds for a non-blank app key and fails otherwise.
 */
package com.unity3d.ironsourceads

import android.content.Context

enum class LogLevel { VERBOSE, NONE }

class InitRequest private constructor(val appKey: String, val adFormats: List<IronSourceAds.AdFormat>, val logLevel: LogLevel) {
    class Builder(private val appKey: String) {
        private var adFormats = emptyList<IronSourceAds.AdFormat>()
        private var logLevel = LogLevel.NONE
        fun withLegacyAdFormats(formats: List<IronSourceAds.AdFormat>) = apply { adFormats = formats }
        fun withLogLevel(level: LogLevel) = apply { logLevel = level }
        fun build() = InitRequest(appKey, adFormats, logLevel)
    }
}

class IronSourceError(val errorCode: Int, val errorMessage: String)

object IronSourceAds {
    enum class AdFormat { BANNER, INTERSTITIAL, REWARDED }

    interface InitListener {
        fun onInitSuccess()
        fun onInitFailed(error: IronSourceError)
    }

    @JvmStatic
    fun init(context: Context, request: InitRequest, listener: InitListener) {
        // Answers on the calling thread before init returns; the SDK's init reports its result
        // later through the listener.
        if (request.appKey.isBlank()) listener.onInitFailed(IronSourceError(508, "Blank app key"))
        else listener.onInitSuccess()
    }
}
