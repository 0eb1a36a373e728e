/*
 * Models what the purchase tracker stores and sends: a store receipt, the products it covers, and
 * an event that merges both with host values into the JSON body for validation. Receipt
 * round-trips through toJson and fromJson, so unsent receipts can be saved and read back.
 */
package games.my.mrgs.internal.payautotracker

import org.json.JSONArray
import org.json.JSONObject

enum class ProductType { INAPP, SUBS }

/** A store's record of one purchase. */
class Receipt(
    val purchaseToken: String,
    val productType: ProductType,
    val productIds: List<String>,
    private val orderId: String?
) {
    /** The order id, else the token. */
    val id: String get() = orderId ?: purchaseToken

    fun orderId() = orderId

    /**
     * A null order id is written as JSON null rather than left out, so the key is always present
     * in the output.
     */
    fun toJson(): JSONObject = JSONObject().put("purchase_token", purchaseToken).put("product_type", productType.name)
        .put("product_ids", JSONArray(productIds)).put("order_id", orderId ?: JSONObject.NULL)

    override fun toString() = "Receipt(id=$id, type=$productType, products=$productIds)"

    companion object {
        fun fromJson(json: JSONObject): Receipt {
            val ids = json.getJSONArray("product_ids")
            // isNull is true both for JSON null and for a missing key, so either gives a null
            // order id. product_type must be an enum name or valueOf throws.
            return Receipt(json.getString("purchase_token"), ProductType.valueOf(json.getString("product_type")),
                (0 until ids.length()).map { ids.getString(it) }, json.optString("order_id").takeIf { !json.isNull("order_id") })
        }
    }
}

/** A product as the store describes it. */
class Product(val id: String, val type: ProductType, val priceMicros: Long, val currency: String) {
    fun toJson(): JSONObject =
        JSONObject().put("id", id).put("type", type.name).put("price_micros", priceMicros).put("currency", currency)
}

/** One purchase with the host's values, as the server validates it. */
class InAppPurchaseEvent(val products: List<Product>, val receipt: Receipt, init: InAppPurchaseEvent.() -> Unit) {
    /**
     * Host values, each key holding a string or JSON null.
     */
    private val values = JSONObject()

    /**
     * Kotlin runs initialisers and init blocks in declaration order, so values already exists when
     * the setters called from init use it.
     */
    init {
        init()
    }

    fun setUserId(value: String?) = put("user_id", value)
    fun setAppsflyerId(value: String?) = put("appsflyer_id", value)
    fun setDeviceId(value: String?) = put("device_id", value)
    fun setIdfa(value: String?) = put("idfa", value)
    fun setIdfv(value: String?) = put("idfv", value)
    fun setLocaleCountryCode(value: String?) = put("country", value)
    fun setInstallerSource(value: String?) = put("installer", value)
    fun setAppVersionName(value: String?) = put("app_version", value)
    fun setAppVersionBuild(value: String?) = put("app_build", value)

    private fun put(key: String, value: String?) {
        // A null value is stored as JSON null, so the key still appears in the event's JSON.
        values.put(key, value ?: JSONObject.NULL)
    }

    /**
     * Copies values through its text so that adding receipt and products leaves the event's own
     * map unchanged. Repeated calls give equal results.
     */
    fun toJson(): JSONObject = JSONObject(values.toString()).put("receipt", receipt.toJson())
        .put("products", JSONArray(products.map { it.toJson() }))
}
