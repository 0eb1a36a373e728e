/*
 * Drives the automatic purchase tracker through the billing client and the test server. A purchase
 * added to the billing store is validated by the server and then published by CoreDispatcher to a
 * listener set up before start. Each purchase gets a random token, because dispatches from every
 * test land in one list and are filtered by token. The tests wait or pause to check four things: a
 * validated purchase goes out once, a refused one is kept for a later update, a subscription
 * without an order id is skipped, and no tracker is made for another platform.
 */
package games.my.mrgs.internal.payautotracker

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.awaitMain
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.mrgs.MRGSServerStandIn

@RunWith(RobolectricTestRunner::class)
class InAppPurchaseTrackerTest {
    private val server = MRGSServerStandIn(0)
    /**
     * Appended to by the dispatcher's listener and read by the test; a copy-on-write list lets
     * both proceed without a lock.
     */
    private val dispatched = CopyOnWriteArrayList<ValidatedPurchase>()

    @Before
    fun start() {
        MRGSHost.getInstance().setUrl(server.url())
        // Added before start so the listener is in place before the tracker can publish anything.
        CoreDispatcher.addValidatedPurchaseListener { dispatched += it }
        MRGService.start(RuntimeEnvironment.getApplication(), MRGServiceParams.init("app-1"), emptyList(), emptyMap())
    }

    @After
    fun stop() = server.close()

    private fun buy(orderId: String?, type: String = "inapp", token: String = "t-" + UUID.randomUUID()): String {
        // 990_000 price micros is 0.99 USD. The details are added with the purchase so they can be
        // found by the product id "gems".
        BillingClient.addPurchase(Purchase(orderId, token, listOf("gems"), type), listOf(ProductDetails("gems", type, 990_000, "USD")))
        return token
    }

    private fun dispatchedFor(token: String) = dispatched.filter { it.purchaseToken == token }

    @Test
    fun purchaseIsValidatedDispatchedRecordedAndNotSentAgain() {
        val token = buy("order-1")
        awaitMain { dispatchedFor(token).isNotEmpty() }
        val purchase = dispatchedFor(token).single()
        assertEquals("order-1", purchase.orderId)
        assertEquals("google", purchase.paymentSource)
        assertTrue(JSONObject(purchase.serverResponse).getBoolean("valid"))

        // The same order and token are reported again, this time without product details. After
        // the pause there must still be only one dispatch, so a recorded purchase is not sent
        // again.
        BillingClient.addPurchase(Purchase("order-1", token, listOf("gems"), "inapp"), emptyList())
        Thread.sleep(300)
        assertEquals(1, dispatchedFor(token).size)
    }

    @Test
    fun refusedReceiptStaysUnsentForTheNextUpdate() {
        val refused = "t-refused-" + UUID.randomUUID()
        // The server refuses receipts with this token, so no dispatch is expected within the
        // pause.
        server.refusedTokens += refused
        buy("order-2", token = refused)
        Thread.sleep(300)
        assertTrue(dispatchedFor(refused).isEmpty())

        server.refusedTokens.clear()
        val next = buy("order-3")
        // The refused purchase is dispatched once, together with the new one. So it was kept
        // unsent and sent again on the next purchase update.
        awaitMain { dispatchedFor(refused).size == 1 && dispatchedFor(next).size == 1 }
    }

    @Test
    fun subscriptionWithoutOrderIdIsSkippedAndAnotherPlatformGetsNoTracker() {
        // A subscription with a null orderId. The inapp purchase that follows it shows that
        // processing moved past it.
        val subscription = buy(null, "subs")
        val purchase = buy("order-4")
        awaitMain { dispatchedFor(purchase).isNotEmpty() }
        assertTrue(dispatchedFor(subscription).isEmpty())
        // create gives no tracker when the platform is IOS.
        assertNull(InAppPurchaseTracker.create(RuntimeEnvironment.getApplication(), "p", MRGSHost.getInstance(), MRGSPlatform.IOS))
    }
}
