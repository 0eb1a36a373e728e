/*
 * Adapts the SDK's init callbacks to one Either callback. Success records the params on the
 * initializer before reporting, and failure carries the SDK's code and message.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.ironsourceads.IronSourceError

/** On success the initializer keeps the params before the callback hears of it. */
internal class InitListener(
    private val initializer: IronSourceInitializer,
    private val params: IronSourceInitParams,
    private val callback: (Either<Unit>) -> Unit
) : IronSourceAds.InitListener {
    override fun onInitSuccess() {
        initializer.wasInitializedWith(params)
        callback(success(Unit))
    }

    /**
     * On failure nothing is recorded on the initializer, and the SDK's code and message become a
     * RequestFailed error.
     */
    override fun onInitFailed(error: IronSourceError) =
        callback(error(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage)))
}
