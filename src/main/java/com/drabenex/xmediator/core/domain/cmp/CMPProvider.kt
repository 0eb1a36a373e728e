/*
 * The form and the consent check sit behind an interface so callers get an Either rather than SDK
 * callbacks. Showing the form suspends through wrapCallback until the SDK answers, while
 * canRequestAds is a direct read.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference

/**
 * A consent management platform: shows its privacy options form and tells whether ads may be
 * requested.
 */
interface CMPProvider {
    suspend fun showPrivacyOptionsForm(activity: WeakReference<Activity>, application: Application): Either<Unit>

    fun canRequestAds(activity: WeakReference<Activity>, application: Application): Boolean
}

/** The provider over the consent form SDK; an error is its FormError. */
internal class UmpCMPProvider : CMPProvider {
    override suspend fun showPrivacyOptionsForm(activity: WeakReference<Activity>, application: Application): Either<Unit> {
        // The activity is held weakly; when it has been collected, the call returns an error
        // without touching the SDK.
        val liveActivity = activity.get() ?: return error("The activity is gone")
        return wrapCallback { callback ->
            UserMessagingPlatform.showPrivacyOptionsForm(liveActivity) {
                // The SDK reports success with a null error, so any non-null value becomes the
                // Either error as it is.
                callback(if (it == null) success(Unit) else error(it))
            }
        }
    }

    /**
     * Reads the consent information stored for the application and asks it whether ads may be
     * requested.
     */
    override fun canRequestAds(activity: WeakReference<Activity>, application: Application) =
        UserMessagingPlatform.getConsentInformation(application).canRequestAds()
}
