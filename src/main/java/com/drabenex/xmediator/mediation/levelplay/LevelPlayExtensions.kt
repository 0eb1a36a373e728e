/*
 * Converts between LevelPlay SDK types and mediation-core types, and adds two context actions for
 * the LevelPlay test suite and integration check. eCPM is revenue scaled by 1000. Ad info with a
 * blank network counts as invalid only while the validation toggle is on. Impression data becomes
 * AdapterImpressionInfo, with sub-network and precision extras added when present.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.AlertDialog
import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.impression.LevelPlayImpressionData

/**
 * Scales revenue by 1000; for example, revenue 0.0025 gives an eCPM of 2.5f.
 */
fun LevelPlayAdInfo.getEcpm() = (revenue * 1000).toFloat()

/**
 * When the toggle is off, this always returns false; when it is on, a blank or whitespace-only
 * adNetwork marks the info invalid.
 */
fun LevelPlayAdInfo.isInvalid() =
    if (LevelPlayToggles.invalidAdValidationEnabled)
        adNetwork.isBlank()
    else false

fun AdInfo.isInvalid() =
    if (LevelPlayToggles.invalidAdValidationEnabled)
        adNetwork.isBlank()
    else false

fun AdInfo.getEcpm() = (revenue * 1000).toFloat()

/**
 * A null value gives an empty map, not an entry holding null.
 */
fun Float?.toExtrasMap(): Map<String, Any> =
    this?.let {
        mapOf("reported_ecpm" to it)
    } ?: emptyMap()

/**
 * Adaptive sizes use maxWidth when it is set and the SDK's default adaptive width otherwise; any
 * size not listed falls back to BANNER.
 */
fun BannerSize.toLevelPlayAdSize(context: Context): LevelPlayAdSize? =
    when (this) {
        BannerSize.Phone -> LevelPlayAdSize.BANNER
        BannerSize.Tablet -> LevelPlayAdSize.LEADERBOARD
        BannerSize.Mrec -> LevelPlayAdSize.MEDIUM_RECTANGLE
        is BannerSize.Adaptive ->
            maxWidth.let {
                if (it != null) LevelPlayAdSize.createAdaptiveAdSize(context, it)
                else LevelPlayAdSize.createAdaptiveAdSize(context)
            }
        else -> LevelPlayAdSize.BANNER
    }

fun LevelPlayNativeAd.x3mDescription() =
    StringBuilder(200).apply {
        append("title: ")
        append(this@x3mDescription.title)
        append(", advertiser: ")
        append(this@x3mDescription.advertiser)
        append(", body: ")
        append(this@x3mDescription.body)
        append(", callToAction: ")
        append(this@x3mDescription.callToAction)
        append(", icon: ")
        append(this@x3mDescription.icon)
        append(" }")
    }.toString()

/**
 * A null AdInfo gives an eCPM of 0 and an empty extras map.
 */
fun AdInfo?.toAdapterImpressionInfo() =
    AdapterImpressionInfo(
        ecpm = this?.getEcpm() ?: 0f,
        extras = buildMap {
            this@toAdapterImpressionInfo?.adNetwork?.let { put("reported_sub_network", it) }
        }
    )

fun LevelPlayImpressionData.toAdapterImpressionInfo() =
    AdapterImpressionInfo(
        ecpm = (revenue?.toFloat() ?: 0f) * 1000,
        extras = buildMap {
            adNetwork?.let { put("reported_sub_network", it) }
            precision?.let { put("revenue_precision", it) }
        }
    )

fun AdQualityAdBlockedInfo.toAdapterExpirationInfo() =
    AdapterExpirationInfo(
        reason = ExpirationReason.BlockedByAdQuality(this.reason),
        extras = this.extras?.toMap()
    )

fun Context.openIntegrationTestSuite() {
    // When the toggle is off, the suite is not launched now; a flag is stored instead and the user
    // is told to reopen the app.
    if (LevelPlayToggles.enableIntegrationTestSuite) {
        LevelPlay.launchTestSuite(applicationContext)
    } else {
        // the test suite is launched once the app is reopened
        LevelPlayAdapterPrefs.setTestSuiteFlag(this)
        AlertDialog.Builder(this)
            .setTitle("LevelPlay Test Suite")
            .setMessage("You need to reopen the app to launch the Test Suite.")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

/**
 * Passes this context straight to LevelPlay's own integration validation.
 */
fun Context.validateIntegration() {
    LevelPlay.validateIntegration(this)
}
