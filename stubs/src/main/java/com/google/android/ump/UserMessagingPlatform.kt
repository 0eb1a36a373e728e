/*
 * Stand-in for the consent form SDK (Google's User Messaging Platform) behind CMPProvider: a plain
 * replacement with the members this project calls. The privacy options form "shows" at once: on a
 * live activity the user's choice is taken as consent, on a finishing one it fails.
 */
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val errorCode: Int, val message: String)

class ConsentInformation internal constructor() {
    @Volatile
    private var consented = false

    /**
     * True only after a form here was dismissed without error; the SDK's value follows the consent
     * status fetched by requestConsentInfoUpdate.
     */
    fun canRequestAds(): Boolean = consented

    internal fun consent() {
        consented = true
    }
}

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: OnConsentFormDismissedListener) {
        if (activity.isFinishing || activity.isDestroyed) {
            listener.onConsentFormDismissed(FormError(1, "The form needs a live activity"))
            return
        }
        consentInformation.consent()
        listener.onConsentFormDismissed(null)
    }
}
