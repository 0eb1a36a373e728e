/*
 * Only logs the user id at verbose level; no other delivery happens.
 */
package games.my.mrgs.internal

import games.my.mrgs.MRGSLog

/**
 * Writes user changes to the verbose log; nothing else receives them.
 */
internal object MRGSMobTrackingDispatcher {
    fun dispatchUserId(userId: String?) {
        MRGSLog.vp("MRGSMobTracking user id: $userId")
    }
}
