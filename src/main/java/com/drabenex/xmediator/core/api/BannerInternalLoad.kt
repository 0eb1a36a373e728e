/*
 * Starts a banner load in two steps: it logs a Loading event through the banner's event logger,
 * then resolves an ad provider from the given custom properties and passes the result back to the
 * banner.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent

internal class BannerInternalLoad(
    private val banner: Banner,
    private val properties: CustomProperties
) {

    suspend operator fun invoke() {
        // Load an ad provider
        val eventLogger = banner.eventLogger
        eventLogger.logEvent(
            eventLogger.eventSource,
            null,
            ViewerEvent.Type.Loading,
            eventLogger.payloadFactory.build()
        )
        // The Loading event is logged before resolution begins, so it always comes before anything
        // the banner does with the resolved provider.
        banner.onAdProviderResolved(
            banner.resolveAdProvider(properties = properties)
        )
    }

}
