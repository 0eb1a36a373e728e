/*
 * Reads two optional consent flags from the params map, keeping missing ones as null so callers
 * can skip them.
 */
package com.drabenex.xmediator.mediation.ironsource

/**
 * The user's consent as the params give it; null where they say nothing.
 */
data class Consent(val hasUserConsent: Boolean?, val doNotSell: Boolean?) {
    companion object {
        /**
         * A value counts as true only when its text is "true" in any case; "yes" gives false and a
         * missing key gives null.
         */
        fun createFrom(params: Map<String, Any?>) = Consent(
            params["user_consent"]?.toString()?.toBoolean(),
            params["do_not_sell"]?.toString()?.toBoolean()
        )
    }
}
