/*
 * Declares what the purchase tracker relies on. These are a store's billing client, which reports
 * receipts and looks up their products, storage of unsent receipts and validated ids, and the
 * server call that validates one purchase.
 */
package games.my.mrgs.internal.payautotracker

import org.json.JSONObject

/** A store's billing client as the tracker uses it. */
interface BillingClientAdapter {
    /**
     * The listener gets each batch of receipts the store reports.
     */
    fun setListener(listener: (List<Receipt>) -> Unit)
    fun start()
    fun stop()
    suspend fun queryProducts(receipts: List<Receipt>): List<Pair<Receipt, List<Product>>>
    fun getPaymentSource(): String
}

/** Receipts not yet validated, and the ids of validated ones. */
interface Storage {
    fun prepare()
    fun readValidatedReceiptIds(): Set<String>
    fun addValidatedReceiptIds(ids: Set<String>)
    fun readUnsentReceipts(): List<Receipt>
    fun writeUnsentReceipts(receipts: List<Receipt>)
    fun removeUnsentReceipts(receipts: List<Receipt>)
}

/**
 * In GoogleApi, error is set exactly when isSuccessful is false.
 */
class ValidationResult(val isSuccessful: Boolean, val serverResponse: JSONObject?, val error: String?)

/** The server that validates purchases. */
interface Api {
    suspend fun validatePurchase(event: InAppPurchaseEvent): ValidationResult
}
