/*
 * Decides once per process whether a WebView can be used. It first looks up the current WebView
 * package, then falls back to probing CookieManager, and caches the answer.
 */
package games.my.mrgs.authentication.internal.utils

import android.content.Context
import android.webkit.CookieManager

import androidx.webkit.WebViewCompat

import games.my.mrgs.MRGSLog

/**
 * Null until the first check, then holds the result, so later calls skip both probes.
 */
private var isWebViewAvailableCache: Boolean? = null
@Suppress("DEPRECATION")
internal fun isWebViewAvailable(context: Context): Boolean {
    return isWebViewAvailableCache ?: kotlin.run {
        val systemWebView = WebViewCompat.getCurrentWebViewPackage(context)
            ?.packageName

        if (!systemWebView.isNullOrEmpty()) {
            isWebViewAvailableCache = true
            return true
        }

        val result = try {
            // Throws when no usable WebView is present
            CookieManager.getInstance()
            true
        } catch (e: Exception) {
            MRGSLog.error("MRGSMyGamesAuth#isWebViewAvailable failed: ", e)
            false
        }
        isWebViewAvailableCache = result
        result
    }
}
