/*
 * Turns the loose params map into typed init settings. A missing app_key is the only failure, and
 * every other field falls back to a default.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class IronSourceInitParams(
    val appKey: String,
    val mediationName: String,
    val verbose: Boolean,
    val invalidAdValidationDisabled: Boolean
) {
    companion object {
        /** A missing app_key is the only failure. */
        fun createFrom(context: Context, params: Map<String, Any>): Either<IronSourceInitParams> {
            val appKey = params["app_key"]?.toString() ?: return error(AdapterLoadError.InvalidConfiguration)
            return success(
                IronSourceInitParams(
                    appKey,
                    params["mediation_name"]?.toString() ?: "XMediator",
                    params["verbose"]?.toString()?.toBoolean() ?: false,
                    params.containsKey("adapter_ironsource_invalid_ad_validation_disabled")
                )
            )
        }
    }
}
