/*
 * Stand-in for Google Play Billing: a plain replacement with the members this project calls. Its
 * store has no purchases unless a test's own call adds one; each added purchase is reported to the
 * connected clients' listeners, and product details come from what was added with it.
 */
package com.android.billingclient.api

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Purchase(val orderId: String?, val purchaseToken: String, val products: List<String>, val productType: String)

class ProductDetails(val productId: String, val productType: String, val priceMicros: Long, val currency: String)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(purchases: List<Purchase>)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    class Builder internal constructor() {
        private var listener = PurchasesUpdatedListener { }
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    /**
     * Takes no state listener and counts the client as connected at once; the library's
     * startConnection needs a BillingClientStateListener and reports setup later.
     */
    fun startConnection() {
        connected += this
    }

    fun endConnection() {
        connected -= this
    }

    fun queryPurchases(): List<Purchase> = purchases.toList()

    fun queryProductDetails(productIds: List<String>): List<ProductDetails> = productIds.mapNotNull { products[it] }

    companion object {
        private val purchases = CopyOnWriteArrayList<Purchase>()
        private val products = ConcurrentHashMap<String, ProductDetails>()
        private val connected = CopyOnWriteArrayList<BillingClient>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** A purchase in the store, reported at once: for tests only. */
        @JvmStatic
        fun addPurchase(purchase: Purchase, details: List<ProductDetails>) {
            details.forEach { products[it.productId] = it }
            purchases += purchase
            connected.forEach { it.listener.onPurchasesUpdated(listOf(purchase)) }
        }
    }
}
