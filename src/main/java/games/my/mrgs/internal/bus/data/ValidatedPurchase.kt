package games.my.mrgs.internal.bus.data

/** A purchase the server validated, with its answer. */
data class ValidatedPurchase(
    val paymentSource: String,
    val orderId: String,
    val purchaseToken: String,
    val serverResponse: String
)
