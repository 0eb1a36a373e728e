/*
 * Limits a per-app check to once a day by storing the last check time under a key that includes
 * the app id. CRMWrapper forwards to a CRM once setBase() has given it one, and does nothing
 * before that.
 */
package games.my.mrgs.authentication.crm.internal

import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGServiceImpl

/**
 * The CRM of one app: it keeps the time of its last check in the service's preferences.
 */
class CRM(private val appId: String) {
    private val key = "games.my.mrgs.auth.crm.$appId.checked"

    /** Restores the last check's time and checks again, at most once a day. */
    fun restoreAndRunChecking() {
        val preferences = MRGServiceImpl.getInstance().preferences
        val now = System.currentTimeMillis()
        // 0 when never checked, so the first run always passes; a check 23h59m ago (86,340,000 ms)
        // is skipped.
        val restored = preferences.getLong(key, 0L)
        if (now - restored >= 86_400_000L) {
            MRGSLog.d("MRGSCRM checked for app $appId")
            preferences.edit().putLong(key, now).apply()
        }
    }
}

class CRMWrapper : games.my.mrgs.authentication.crm.MRGSCRM() {
    @Volatile
    private var base: CRM? = null

    fun setBase(base: CRM) {
        this.base = base
    }

    fun restoreAndRunChecking() {
        base?.restoreAndRunChecking()
    }
}
