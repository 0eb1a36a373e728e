/*
 * Stands in front of the module's MyGames implementation. It keeps the brand-hiding and
 * localisation flags itself and forwards work to the base given later through setBase. Login reads
 * the localisation flag at call time, so the latest value is always sent.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.mygames.MRGSMyGames

/** Keeps the host's flags and hands the work to the base the module sets. */
class MyGamesWrapper : MRGSMyGames() {
    @Volatile
    private var base: MyGamesImpl? = null
    private var hideBrand = false
    @Volatile
    private var localisationEnabled = false

    fun setBase(base: MyGamesImpl) {
        this.base = base
    }

    fun shouldHideBrandOccurrences() = hideBrand

    override fun setHideBrandOccurrences(hide: Boolean) {
        hideBrand = hide
        base?.setHideBrandOccurrences(hide)
    }

    fun setLocalisationEnabled(enabled: Boolean) {
        localisationEnabled = enabled
    }

    fun onAppStart() {
        base?.onAppStart()
    }

    override fun login(activity: Activity, listener: OnLoginListener) {
        // With no base set yet, login only writes a debug log.
        base?.login(activity, listener, localisationEnabled)
            ?: MRGSLog.d("MRGSMyGames#login: no MyGames params were given")
    }
}
