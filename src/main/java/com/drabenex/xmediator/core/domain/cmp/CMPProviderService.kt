/*
 * Holds the consent-form plumbing: the service launches the form in the handler's scope, and the
 * handler routes errors and consent updates to the host's lambdas. The task object keeps a result
 * until run hands it to the handler.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Status has the single value PrivacyOptionsUpdated, paired with whether ads may be requested
 * after that update.
 */
data class CMPConsentResult(val status: Status, val canRequestAds: Boolean) {
    enum class Status {
        PrivacyOptionsUpdated
    }
}

/** Where the CMP's errors and consent updates go, and the scope its work runs in. */
class CMPEventHandler(
    val scope: CoroutineScope,
    private val onError: (error: Any) -> Unit,
    private val onConsentUpdated: (CMPConsentResult) -> Unit
) {
    fun handleError(error: Any) = onError(error)

    internal fun consentUpdated(result: CMPConsentResult) = onConsentUpdated(result)
}

/**
 * Holds a result until run is called, then passes it to the handler's consent callback.
 */
internal class CmpConsentUpdateTask(
    private val eventHandler: CMPEventHandler,
    private val result: CMPConsentResult
) {
    fun run() = eventHandler.consentUpdated(result)
}

/**
 * Shows the privacy options form of its provider; completion gets the error, or null.
 */
class CMPProviderService(
    internal val eventHandler: CMPEventHandler,
    private val provider: CMPProvider = UmpCMPProvider()
) {
    fun showPrivacyOptionsForm(activity: Activity, completion: (error: Any?) -> Unit) {
        // The handler's scope decides the dispatcher and cancellation of the form work, so
        // cancelling that scope also cancels a form still showing.
        eventHandler.scope.launch {
            PrivacyFormCoroutine(provider, activity, this@CMPProviderService, completion)()
        }
    }
}
