/*
 * Exposes one shared application object, created with the class and returned by every
 * getInstance() call.
 */
package games.my.mrgs

import games.my.mrgs.internal.MRGSApplicationImpl

/** The host application. */
abstract class MRGSApplication {
    companion object {
        private val instance = MRGSApplicationImpl()

        @JvmStatic
        fun getInstance(): MRGSApplication = instance
    }
}
