/*
 * Runs one app's login. login() creates a fresh session token, opens the login page for it in a
 * WebView dialog or another app, and starts a background check; onAppStart() resumes checking a
 * token stored earlier. SessionTokenManager holds the token and calls onCredentials(). That method
 * stores the credentials, then on the main thread closes the dialog and tells the listener.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import games.my.mrgs.MRGS
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.internal.AuthDiagnostic
import games.my.mrgs.authentication.internal.utils.isWebViewAvailable
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * MyGames of one app: the login page, and the checking of its session token until the server
 * gives the credentials, which are kept in the preferences named preferenceKey.
 */
class MyGamesImpl(
    private val appId: String,
    private val preferenceKey: String,
    private val params: MRGSMyGamesAuthParams
) {
    /**
     * SupervisorJob keeps one failed check from cancelling the scope, so later checks can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val main = Handler(Looper.getMainLooper())
    /**
     * The host lambda runs on each use, so the URL reflects the host current at that moment.
     */
    private val manager = SessionTokenManager(MyGamesApi(), { MRGSHost.getInstance().url("") }, ::onCredentials)
    private var hideBrand = false
    private var checking: Job? = null
    @Volatile
    private var listener: MRGSMyGames.OnLoginListener? = null
    private var loginDialog: Dialog? = null

    init {
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic::class.java).myGamesInitialized()
    }

    fun setHideBrandOccurrences(hide: Boolean) {
        hideBrand = hide
    }

    /** Restores a stored session token and checks it. */
    fun onAppStart() {
        val stored = MRGServiceImpl.getInstance().preferences.getString(SESSION_TOKEN_KEY, null)
        // A missing token makes !! throw, and bad JSON throws too; runCatching turns both into
        // null, so nothing is checked.
        val token = runCatching { SessionToken.fromJson(JSONObject(stored!!)) }.getOrNull() ?: return
        manager.setSessionToken(token)
        manager.wasRestored.set(true)
        startChecking()
    }

    fun login(activity: Activity, listener: MRGSMyGames.OnLoginListener, localisation: Boolean) {
        this.listener = listener
        // A new token per login: current time in seconds, a random UUID and a counter at 0.
        val token = SessionToken(MRGS.timeUnix(), UUID.randomUUID().toString(), AtomicInteger(0))
        manager.setSessionToken(token)
        manager.wasRestored.set(false)
        val url = Uri.parse(manager.authHostProvider() + "/login").buildUpon()
            .appendQueryParameter("app_id", appId)
            .appendQueryParameter("client_id", params.clientId)
            .appendQueryParameter("session_token", token.token)
        if (localisation) url.appendQueryParameter("lang", Locale.getDefault().language)
        if (hideBrand) url.appendQueryParameter("hide_brand", "1")
        if (isWebViewAvailable(activity)) {
            val webView = WebView(activity)
            webView.loadUrl(url.toString())
            loginDialog = Dialog(activity).apply { setContentView(webView); show() }
        } else {
            // Here the page opens in whatever app handles ACTION_VIEW, and no dialog is created.
            activity.startActivity(Intent(Intent.ACTION_VIEW, url.build()))
        }
        startChecking()
    }

    private fun startChecking() {
        // Cancels any running check first, so an older loop is told to stop before the new one
        // starts.
        checking?.cancel()
        checking = scope.launch { runSessionTokenChecking(manager) }
    }

    private fun onCredentials(credentials: JSONObject) {
        // Saved before the main-thread post, so the credentials are stored even if no listener is
        // set.
        MRGServiceImpl.getInstance().getPreferences(preferenceKey).edit()
            .putString("credentials", credentials.toString()).apply()
        // The dialog and listener are touched only on the main thread, whatever thread delivers
        // the credentials.
        main.post {
            loginDialog?.dismiss()
            loginDialog = null
            listener?.onCredentials(credentials)
        }
    }
}
