/*
 * Exposes one CRM object, a CRMWrapper created with the class and returned by every getInstance()
 * call.
 */
package games.my.mrgs.authentication.crm

import games.my.mrgs.authentication.crm.internal.CRMWrapper

/** The CRM of the authentication module. */
abstract class MRGSCRM {
    companion object {
        private val instance = CRMWrapper()

        @JvmStatic
        fun getInstance(): MRGSCRM = instance
    }
}
