/*
 * Exercises RestClient's call pipeline against a test server that echoes what it receives.
 * Interceptors added to the Builder run in order, each handing a possibly rewritten request to
 * proceed, and the last step reaches the server. execute answers on the calling thread, while
 * enqueue answers through a Callback. The enqueue helper folds both callback outcomes into one
 * value, and each test casts it to the type it expects, so a wrong outcome fails with a
 * ClassCastException.
 */
package games.my.mrgs.internal.api

import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.mrgs.MRGSServerStandIn

class RestClientTest {
    private val server = MRGSServerStandIn(0)
    private val request = HttpRequest.postJson(server.url() + "/transfer", """{"action":"echo","n":1}""")

    @After
    fun stop() = server.close()

    /**
     * Blocks up to ten seconds for either callback; if neither runs, get throws TimeoutException
     * and the test fails.
     */
    private fun enqueue(client: RestClient): Any {
        val result = CompletableFuture<Any>()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) { result.complete(e) }
            override fun onResponse(call: Call, response: HttpResponse) { result.complete(response) }
        })
        return result.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun executeRunsInterceptorsInOrderThenTheServer() {
        val seen = mutableListOf<String>()
        // The first interceptor proceeds with a copy of the request that adds X-Step: 1. The
        // second records the header it sees and passes the request on unchanged, so "second:1"
        // proves it ran after the first and got the rewritten request.
        val client = RestClient.Builder()
            .addInterceptor { seen += "first"; it.proceed(it.request().run { HttpRequest(method, url, headers + ("X-Step" to "1"), body) }) }
            .addInterceptor { seen += "second:" + it.request().headers["X-Step"]; it.proceed(it.request()) }
            .build()

        val response = client.newCall(request).execute()

        assertEquals(listOf("first", "second:1"), seen)
        assertEquals(200, response.code)
        // The server echoes the JSON body under "response", so n comes back as 1.
        assertEquals(1, JSONObject(response.body).getJSONObject("response").getInt("n"))
    }

    @Test
    fun enqueueAnswersOnTheCallback() {
        val response = enqueue(RestClient.Builder().build()) as HttpResponse
        assertTrue(response.isSuccessful)
    }

    @Test
    fun failedConnectionReachesOnFailureWithCodeZero() {
        // With the server closed the connection fails, and onFailure receives an MRGSHttpException
        // whose code is 0.
        server.close()
        val failure = enqueue(RestClient.Builder().build()) as MRGSHttpException
        assertEquals(0, failure.code)
    }

    @Test
    fun rejectedExecutorGivesInterruptedIOException() {
        // A shut-down executor rejects the call's task, and the client reports that through
        // onFailure as an InterruptedIOException rather than throwing from enqueue.
        val executor = Executors.newSingleThreadExecutor().apply { shutdown() }
        val client = RestClient.Builder().dispatcher(Dispatcher(executor)).build()
        assertTrue(enqueue(client) is InterruptedIOException)
    }
}
