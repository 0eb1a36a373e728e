/*
 * Declares the login API with a one-method listener for the credentials; the companion keeps one
 * MyGamesWrapper, returned by every getInstance() call.
 */
package games.my.mrgs.authentication.mygames

import android.app.Activity
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper
import org.json.JSONObject

/**
 * MyGames login.
 */
abstract class MRGSMyGames {
    fun interface OnLoginListener {
        fun onCredentials(credentials: JSONObject)
    }

    /** Opens the login page; the listener gets the credentials once the server gives them. */
    abstract fun login(activity: Activity, listener: OnLoginListener)

    abstract fun setHideBrandOccurrences(hide: Boolean)

    companion object {
        private val instance = MyGamesWrapper()

        @JvmStatic
        fun getInstance(): MRGSMyGames = instance
    }
}
