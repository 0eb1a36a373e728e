/*
 * Public entry to the showcase. The single MRGSShowcaseImpl created with the companion is returned
 * to every caller.
 */
package games.my.mrgs.showcase

import android.app.Activity
import games.my.mrgs.showcase.internal.MRGSShowcaseImpl

/** The showcase of other games' campaigns. */
abstract class MRGSShowcase {
    /** Opens the showcase screen over the activity with the campaigns the server gave. */
    abstract fun show(activity: Activity)

    companion object {
        private val instance = MRGSShowcaseImpl()

        @JvmStatic
        fun getInstance(): MRGSShowcase = instance
    }
}
