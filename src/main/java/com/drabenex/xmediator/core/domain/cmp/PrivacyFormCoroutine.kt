/*
 * Shows a consent provider's privacy options form and reports the outcome through a completion
 * callback. On failure, the error goes to the service's event handler and then to the callback. On
 * success, it builds a PrivacyOptionsUpdated consent result with the provider's current ad-request
 * permission, launches an update task in the handler's scope, and calls back with null.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import com.drabenex.xmediator.core.domain.core.Either
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

internal class PrivacyFormCoroutine(
    private val provider: CMPProvider,
    private val activity: Activity,
    private val service: CMPProviderService,
    private val completion: (error: Any?) -> Unit,
) {
    suspend operator fun invoke() {
        val eventHandler = service.eventHandler
        // The provider gets only a weak reference, so holding it does not keep the activity from
        // being collected.
        val weakActivity = WeakReference(activity)
        val application = activity.application
        when (val result = provider.showPrivacyOptionsForm(weakActivity, application)) {
            is Either.Error -> {
                eventHandler.handleError(result.error)
                completion.invoke(result.error)
            }

            is Either.Success -> {
                val status = CMPConsentResult.Status.PrivacyOptionsUpdated
                val canRequestAds = provider.canRequestAds(weakActivity, application)
                val cmpConsentResult = CMPConsentResult(status, canRequestAds)
                val updateTask = CmpConsentUpdateTask(eventHandler, cmpConsentResult)
                // launch returns at once without waiting, so completion runs even if the update
                // task has not finished.
                eventHandler.scope.launch {
                    updateTask.run()
                }

                completion.invoke(null)
            }
        }
    }
}
