/*
 * Adapts Google Play's billing client to the tracker. Purchases pushed by the client, and those
 * queried on start, are turned into receipts and handed to one replaceable listener. Products are
 * looked up per receipt.
 */
package games.my.mrgs.internal.payautotracker.google

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import games.my.mrgs.internal.payautotracker.BillingClientAdapter
import games.my.mrgs.internal.payautotracker.Product
import games.my.mrgs.internal.payautotracker.ProductType
import games.my.mrgs.internal.payautotracker.Receipt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Google Play's billing client: its purchases as receipts, reported when they change. */
class GoogleBillingAdapter(context: Context, private val scope: CoroutineScope) : BillingClientAdapter {
    /**
     * Starts as a no-op, so purchases reported before setListener is called are dropped.
     */
    private var listener: (List<Receipt>) -> Unit = {}
    /**
     * The client's callback reads the listener field on each call, so a later setListener also
     * takes effect for it.
     */
    private val client = BillingClient.newBuilder(context).setListener { purchases -> listener(purchases.map(::toReceipt)) }.build()

    override fun setListener(listener: (List<Receipt>) -> Unit) {
        this.listener = listener
    }

    /** Connects and reports the purchases the store already has. */
    override fun start() {
        client.startConnection()
        // The query runs in the given scope, so start returns before the existing purchases are
        // reported.
        scope.launch { listener(client.queryPurchases().map(::toReceipt)) }
    }

    override fun stop() = client.endConnection()

    override suspend fun queryProducts(receipts: List<Receipt>) = receipts.map { receipt ->
        receipt to client.queryProductDetails(receipt.productIds).map {
            // The store's product type is upper-cased to match ProductType names. A type whose
            // upper-case form isn't INAPP or SUBS makes valueOf throw.
            Product(it.productId, ProductType.valueOf(it.productType.uppercase()), it.priceMicros, it.currency)
        }
    }

    override fun getPaymentSource() = "google"

    private fun toReceipt(purchase: Purchase) =
        Receipt(purchase.purchaseToken, ProductType.valueOf(purchase.productType.uppercase()), purchase.products, purchase.orderId)
}
