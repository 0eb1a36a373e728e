/*
 * Stores and checks the session token of a MyGames login. SessionToken round-trips through JSON so
 * it can be kept under SESSION_TOKEN_KEY. MyGamesApi posts the token to the auth host's check path
 * and turns the status into a result or an exception. SessionTokenManager keeps the current token
 * in memory and in user defaults together, and passes credential changes on to its callback.
 */
package games.my.mrgs.authentication.mygames.internal

import games.my.mrgs.MRGS
import games.my.mrgs.authentication.mygames.internal.api.SessionTokenAlreadyUsedException
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

internal const val SESSION_TOKEN_KEY = "games.my.mrgs.auth.mygames.session_token"

/** A login's session token: when it was made, and the checks that failed. */
internal class SessionToken(val timestamp: Long, val token: String, val attempt: AtomicInteger) {
    fun toJson(): JSONObject =
        JSONObject().put("timestamp", timestamp).put("token", token).put("attempt", attempt.get())

    companion object {
        // A stored token without "attempt" starts at 0 failed checks. A missing timestamp or token
        // throws JSONException.
        fun fromJson(json: JSONObject) =
            SessionToken(json.getLong("timestamp"), json.getString("token"), AtomicInteger(json.optInt("attempt")))
    }
}

/** Asks the server whether the session token's login is done. */
internal class MyGamesApi(private val client: RestClient = RestClient.Builder().build()) {
    fun checkAuthentication(token: String, host: String, userId: String?): JSONObject {
        // A null userId is sent as JSON null rather than left out of the body.
        val body = JSONObject().put("session_token", token).put("user_id", userId ?: JSONObject.NULL)
        val response = client.newCall(HttpRequest.postJson("$host/auth/check", body.toString())).execute()
        return when {
            response.isSuccessful -> JSONObject(response.body)
            // A 409 means the token's credentials were already handed out. Any other non-2xx
            // status, e.g. 500, becomes MRGSHttpException with that code.
            response.code == 409 -> throw SessionTokenAlreadyUsedException(response.body)
            else -> throw MRGSHttpException(response.code, response.body)
        }
    }
}

internal class SessionTokenManager(
    val api: MyGamesApi,
    val authHostProvider: () -> String,
    private val onCredentials: (JSONObject) -> Unit
) {
    @Volatile
    var sessionToken: SessionToken? = null
        /**
         * Only setSessionToken can change the field, so the in-memory token and the stored copy
         * move together; a null token stores an empty string in place of the JSON.
         */
        private set
    val wasRestored = AtomicBoolean(false)

    /** Keeps the token, stored, or clears both. */
    fun setSessionToken(token: SessionToken?) {
        sessionToken = token
        MRGS.setUserDefaults(SESSION_TOKEN_KEY, token?.toJson()?.toString() ?: "")
    }

    fun onCredentialChanged(credentials: JSONObject) = onCredentials(credentials)
}
