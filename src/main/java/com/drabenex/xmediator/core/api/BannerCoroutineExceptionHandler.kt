/*
 * Handles uncaught exceptions from banner coroutines: once placed in a coroutine context, it logs
 * each exception as an error under the shared log tag and does nothing more.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.LogTag
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class BannerCoroutineExceptionHandler :
    AbstractCoroutineContextElement( CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        XMediatorLogger.error(LogTag.category) {
            "Exception in the Banner: $exception"
        }
    }
}
