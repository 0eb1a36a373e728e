/*
 * Validates a purchase by posting the event's JSON, with the project id and platform added, to the
 * host's validate path on the IO dispatcher.
 */
package games.my.mrgs.internal.payautotracker.google

import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.internal.payautotracker.Api
import games.my.mrgs.internal.payautotracker.InAppPurchaseEvent
import games.my.mrgs.internal.payautotracker.ValidationResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Validation by the server: {"valid": true, …} when it takes the purchase. */
class GoogleApi(private val projectId: String, private val host: MRGSHost) : Api {
    private val client = RestClient.Builder().build()

    override suspend fun validatePurchase(event: InAppPurchaseEvent) = withContext(Dispatchers.IO) {
        val body = event.toJson().put("project_id", projectId).put("platform", "google")
        val response = client.newCall(HttpRequest.postJson(host.url("/purchases/validate"), body.toString())).execute()
        // A body that isn't JSON gives a null json rather than an exception.
        val json = runCatching { JSONObject(response.body) }.getOrNull()
        // Success needs both a successful HTTP status and valid set to true. For example, status
        // 200 with {"valid": false} is a failure whose error carries the code and body.
        if (response.isSuccessful && json?.optBoolean("valid") == true) ValidationResult(true, json, null)
        else ValidationResult(false, json, "HTTP ${response.code}: ${response.body}")
    }
}
