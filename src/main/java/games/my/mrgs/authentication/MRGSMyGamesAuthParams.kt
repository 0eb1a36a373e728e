/*
 * Holds a login client id that init() checks as non-empty before construction; copy() makes a new
 * object with the same id, and toString() prints it.
 */
package games.my.mrgs.authentication

import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.internal.utils.Preconditions

/**
 * MyGames params: the client id the login page and the integration check take.
 */
class MRGSMyGamesAuthParams private constructor(val clientId: String) : MRGSModuleParams {

    override fun copy() = MRGSMyGamesAuthParams(clientId)

    override fun toString() = "MRGSMyGamesAuthParams{clientId='$clientId'}"

    companion object {
        /** @throws IllegalArgumentException if clientId is empty */
        @JvmStatic
        fun init(clientId: String) =
            MRGSMyGamesAuthParams(Preconditions.checkStringNotEmpty(clientId, "MyGames clientId cannot be empty."))
    }
}
