/*
 * Polls a stored session token until credentials arrive, the token expires or is cleared, or the
 * coroutine is cancelled. Each pass reads the token from SessionTokenManager, waits, calls
 * checkAuthentication, and on success clears the token and hands on the credentials. The attempt
 * count lives on the token and is saved through MRGS.setUserDefaults, so the back-off carries over
 * after a restore.
 */
package games.my.mrgs.authentication.mygames.internal

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.authentication.mygames.internal.api.SessionTokenAlreadyUsedException
import games.my.mrgs.internal.api.exceptions.MRGSHttpException

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The loop stops once isActive turns false or sessionToken becomes null.
 */
internal suspend fun CoroutineScope.runSessionTokenChecking(
    sessionTokenManager: SessionTokenManager
) {
    // Starts at 0, so the first check runs with no delay.
    var attemptNumber = 0
    while (isActive && sessionTokenManager.sessionToken != null) {
        val token = sessionTokenManager.sessionToken ?: break

        val timestamp = MRGS.timeUnix()
        // A token whose timestamp lies more than 86400 behind MRGS.timeUnix() is dropped, and
        // checking ends.
        if (timestamp - token.timestamp > 86400) {
            MRGSLog.d("MRGSMyGamesAuth#runSessionTokenChecking failed, cause: token expired")
            sessionTokenManager.setSessionToken(null)
            break
        }

        try {
            // Delay grows quadratically with the attempt number: 5 * n^2 seconds
            delay(TimeUnit.SECONDS.toMillis((5 * attemptNumber.toDouble().pow(2.0)).toLong()))
            val authHost = sessionTokenManager.authHostProvider()
            val credentials = sessionTokenManager.api.checkAuthentication(
                token.token,
                authHost,
                MRGSUsers.getInstance().currentUserId
            )

            // The loop goes on only if a new session token was set meanwhile
            sessionTokenManager.setSessionToken(null)
            sessionTokenManager.onCredentialChanged(credentials)
        } catch (e: Exception) {
            MRGSLog.d("MRGSMyGamesAuth#runSessionTokenChecking failed, cause: ${e.message}")
            when {
                // Cancellation ends the loop and leaves the token in place.
                e is CancellationException -> {
                    break
                }

                e is SessionTokenAlreadyUsedException -> {
                    MRGSLog.d("MRGSMyGamesAuth stop checking token.")
                    sessionTokenManager.setSessionToken(null)
                    break
                }

                // Timeouts, unknown hosts and HTTP code 0 use attempt 1 if the token was restored
                // or its attempt is at most 1. Otherwise the stored attempt drops by one and is
                // saved, so 3 becomes 2, a 20 second wait.
                e is SocketTimeoutException
                        || e is UnknownHostException
                        || e is MRGSHttpException && e.code == 0 -> {
                    attemptNumber = if (sessionTokenManager.wasRestored.get()
                        || token.attempt.get() <= 1
                    ) {
                        1
                    } else {
                        val attempt = token.attempt.decrementAndGet()
                        MRGS.setUserDefaults(
                            SESSION_TOKEN_KEY, token.toJson().toString()
                        )
                        attempt
                    }
                }

                // compareAndSet clears the restored flag only once, so the saved attempt is reused
                // this one time without being raised.
                sessionTokenManager.wasRestored.compareAndSet(true, false) -> {
                    attemptNumber = token.attempt.get()
                }

                else -> {
                    val attempt = token.attempt.get()
                    // Other errors raise the stored attempt by one and save it, up to a cap of 27.
                    // The wait therefore tops out at 5 * 27^2 = 3645 seconds.
                    attemptNumber = if (attempt >= 27) {
                        27
                    } else {
                        val nextAttempt = token.attempt.incrementAndGet()
                        MRGS.setUserDefaults(
                            SESSION_TOKEN_KEY,
                            token.toJson().toString()
                        )
                        nextAttempt
                    }
                }
            }
        }
    }
}
