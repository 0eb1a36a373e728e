/*
 * Keeps the consent from the last initialization so it can be sent to the SDK again. Only the
 * flags that were given are sent.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.mediation.ironsource.Consent
import com.unity3d.mediation.LevelPlay

/** Keeps the consent of the last initialization and gives it to the SDK again. */
object LevelPlayConsentUtils {
    @Volatile
    var consent: Consent? = null
        private set

    fun setConsent(consent: Consent) {
        this.consent = consent
        // Storing comes before sending, so a later updateConsentAfterInit repeats exactly this
        // consent.
        updateConsentAfterInit()
    }

    fun updateConsentAfterInit() {
        val current = consent ?: return
        // A null flag sends nothing, leaving that setting as it was; a given flag goes as "true"
        // or "false".
        current.hasUserConsent?.let { LevelPlay.setMetaData("is_consent_given", it.toString()) }
        current.doNotSell?.let { LevelPlay.setMetaData("do_not_sell", it.toString()) }
    }
}
