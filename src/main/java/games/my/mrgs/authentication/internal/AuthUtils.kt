/*
 * Picks the login params, preferring ones passed among module params over the custom config. E.g.
 * {"client_id": ""}, or a config without the key, gives null, since optString() yields an empty
 * string there.
 */
package games.my.mrgs.authentication.internal

import games.my.mrgs.MRGSModuleParams
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import org.json.JSONObject

object AuthUtils {
    /** The module params' MyGames params, else those of the custom config "MRGSMyGames" ({"client_id": …}). */
    @JvmStatic
    fun findMyGamesParams(
        modulesParams: Map<Class<out MRGSModuleParams>, MRGSModuleParams>,
        customConfigs: Map<String, JSONObject>
    ): MRGSMyGamesAuthParams? =
        modulesParams[MRGSMyGamesAuthParams::class.java] as? MRGSMyGamesAuthParams
            ?: customConfigs["MRGSMyGames"]?.optString("client_id")?.takeIf { it.isNotEmpty() }
                ?.let { MRGSMyGamesAuthParams.init(it) }
}
