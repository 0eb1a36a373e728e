/*
 * Holds whether invalid-ad validation is on; it starts true, and readFrom flips it from the init
 * params. Volatile makes a write visible to reads on other threads.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams

object IronSourceToggles {
    @Volatile
    var invalidAdValidationEnabled = true
        private set

    fun readFrom(params: IronSourceInitParams) {
        invalidAdValidationEnabled = !params.invalidAdValidationDisabled
    }
}
