package games.my.mrgs.internal

import games.my.mrgs.MRGSLog

/**
 * Hands user changes to the mob tracking module, which reads them from the log when present.
 */
internal object MRGSMobTrackingDispatcher {
    fun dispatchUserId(userId: String?) {
        MRGSLog.vp("MRGSMobTracking user id: $userId")
    }
}
