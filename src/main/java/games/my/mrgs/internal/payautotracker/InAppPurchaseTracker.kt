/*
 * Picks up purchase receipts reported by a billing client, validates them with a server and
 * reports each validated purchase to the core event bus. The billing client calls back into
 * onReceiptsUpdated, which first runs prepareReceipts to save new receipts as unsent and claim the
 * ones not already in flight. It then fetches product details, sends up to five validation
 * requests at a time, and finally, under the same mutex, dispatches the successes and updates
 * storage. The mutex guards both processingTokens and the storage reads and writes, so two
 * overlapping callbacks never claim or persist the same receipt twice.
 */
package games.my.mrgs.internal.payautotracker

import android.content.Context
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGSUsers
import games.my.mrgs.internal.MRGSApplicationImpl
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import games.my.mrgs.internal.payautotracker.google.GoogleApi
import games.my.mrgs.internal.payautotracker.google.GoogleBillingAdapter
import games.my.mrgs.internal.payautotracker.google.GoogleStorage
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.getDeviceId
import games.my.mrgs.utils.MRGSFileManager
import java.io.File
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * All four collaborators are supplied by create; the constructor is private, so the Android wiring
 * in create is the only way to build one.
 */
class InAppPurchaseTracker private constructor(
    private val scope: CoroutineScope,
    private val billingClient: BillingClientAdapter,
    private val storage: Storage,
    private val api: Api
) {

    companion object {

        /**
         * Returns null, after logging, for every platform other than ANDROID and for any Throwable
         * thrown while building the parts. Callers must therefore handle a missing tracker.
         */
        @JvmStatic
        fun create(
            context: Context,
            projectId: String,
            host: MRGSHost,
            platform: MRGSPlatform
        ): InAppPurchaseTracker? {
            return try {
                when (platform) {
                    MRGSPlatform.ANDROID -> {
                        // SupervisorJob keeps one failed launch from cancelling the scope. Later
                        // receipt callbacks can still run after an earlier batch throws.
                        val scope = CoroutineScope(
                            SupervisorJob() +
                                    Dispatchers.Default +
                                    CoroutineName("MRGSInAppPurchaseTracker")
                        )
                        val billingClient = GoogleBillingAdapter(context, scope)
                        // Receipts are persisted under the app's writable path in
                        // purchase_autotracker/google. The second argument is the bytes of the
                        // string returned by MRGSDefine.show_encript_string.
                        val storage = GoogleStorage(
                            File(
                                MRGSFileManager.getWritableAppPath(context),
                                "purchase_autotracker/google"
                            ),
                            MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).toByteArray()
                        )
                        val api = GoogleApi(projectId, host)
                        InAppPurchaseTracker(
                            scope, billingClient, storage, api
                        )
                    }

                    else -> {
                        MRGSLog.d("MRGSInAppPurchaseTracker is not supported for $platform"); null
                    }
                }
            } catch (exc: Throwable) {
                MRGSLog.error(
                    "Couldn't create MRGSInAppPurchaseTracker for $platform, cause: ",
                    exc
                ); null
            }
        }

    }

    /**
     * Serialises prepareReceipts against the result-handling block in onReceiptsUpdated. Both read
     * and change processingTokens and storage.
     */
    private val mutex = Mutex()

    // Purchase tokens of receipts that are currently being validated
    private val processingTokens = mutableSetOf<String>()

    /**
     * The listener is registered before start is ever called, so no update is missed.
     * storage.prepare runs asynchronously on the scope.
     */
    init {
        billingClient.setListener(::onReceiptsUpdated)
        scope.launch {
            storage.prepare()
        }
    }

    fun startTracking() {
        MRGSLog.d("MRGSInAppPurchaseTracker#startTracking")
        billingClient.start()
    }

    fun stopTracking() {
        MRGSLog.d("MRGSInAppPurchaseTracker#stopTracking")
        billingClient.stop()
    }

    /**
     * Runs once per billing update and returns at once. All work happens in a coroutine on the
     * tracker's scope.
     */
    private fun onReceiptsUpdated(receipts: List<Receipt>) {
        scope.launch {
            val list = prepareReceipts(receipts)
            // An empty list means every receipt was filtered out, already validated, or claimed by
            // another batch still running.
            if (list.isEmpty()) return@launch
            // supervisorScope keeps one failing async from cancelling its siblings. Each async
            // also catches its own exceptions and returns null.
            val validatedByServerReceipts = supervisorScope {
                // At most 5 receipts are validated at the same time
                val limiter = Semaphore(5)
                // If the product query throws, the batch gets an empty list. Every receipt is then
                // released below with nothing validated, and the receipts stay in unsent storage
                // for a later update.
                val productDetails = try {
                    billingClient.queryProducts(list)
                } catch (exc: Exception) {
                    MRGSLog.error(
                        "MRGSInAppPurchaseTracker couldn't validate receipt, " +
                                "cause: #queryProducts thrown exception: ", exc
                    )
                    emptyList<Pair<Receipt, List<Product>>>()
                }
                // Host and user data are read once per batch, before any async starts. Every
                // receipt in the batch is sent with the same values.
                val application = MRGSApplication.getInstance() as? MRGSApplicationImpl
                val hostVersionName = application?.getApplicationVersion()
                val hostVersionCode = application?.getApplicationBuild()
                val source = application?.getInstallerAppPackage()
                val device = MRGSDevice.getInstance()
                val hostAppsflyerId = DeviceUtils.getAppsFlyerId()
                val hostDeviceId = device.getDeviceId()
                val hostCountry = device.getCountry()
                val hostIdfa = DeviceUtils.getAdvertisingId()
                val hostIdfv = DeviceUtils.getVendorId()
                val userId = MRGSUsers.getInstance().getCurrentUserId()
                productDetails
                    .map {
                        async {
                            val (receipt, products) = it
                            // A receipt with no products is left unvalidated. It stays unsent and
                            // is retried on the next update.
                            if (products.isEmpty()) {
                                MRGSLog.d(
                                    "MRGSInAppPurchaseTracker couldn't validate receipt, " +
                                            "cause: Google didn't return products for $receipt"
                                )
                                return@async null
                            }
                            try {
                                // Only the server call and event building hold a permit. For
                                // example, with 12 receipts, at most 5 validatePurchase calls run
                                // at once, and the other 7 wait.
                                limiter.withPermit {
                                    val event = InAppPurchaseEvent(products, receipt) {
                                        setUserId(userId)
                                        setAppsflyerId(hostAppsflyerId)
                                        setDeviceId(hostDeviceId)
                                        setIdfa(hostIdfa)
                                        setIdfv(hostIdfv)
                                        setLocaleCountryCode(hostCountry)
                                        setInstallerSource(source)
                                        setAppVersionName(hostVersionName)
                                        setAppVersionBuild(hostVersionCode)
                                    }
                                    val result = api.validatePurchase(event)
                                    if (result.isSuccessful) {
                                        MRGSLog.d(
                                            "MRGSInAppPurchaseTracker receipt " +
                                                    "was validated successfully: $receipt"
                                        )
                                        // A successful result with a null serverResponse throws
                                        // here. The catch below turns that into a null entry, just
                                        // like a failure.
                                        receipt.purchaseToken to requireNotNull(result.serverResponse)
                                    } else {
                                        MRGSLog.d(
                                            "MRGSInAppPurchaseTracker receipt wasn't validated " +
                                                    "cause: $receipt, error: ${result.error}"
                                        )
                                        null
                                    }
                                }
                            } catch (exc: Exception) {
                                MRGSLog.error(
                                    "MRGSInAppPurchaseTracker receipt wasn't validated " +
                                            "cause: $receipt, error: ", exc
                                )
                                null
                            }
                        }
                    }
                    .awaitAll()
                    .filterNotNull()
                    .toMap()
            }
            // Every receipt claimed by this batch is handled here, whether or not it validated, so
            // none of them stays locked in processingTokens.
            mutex.withLock {
                val processedReceiptIds = mutableSetOf<String>()
                val processedReceipts = mutableListOf<Receipt>()
                val processedTokens = validatedByServerReceipts.keys
                list.forEach {
                    val purchaseToken = it.purchaseToken
                    // Releasing the token lets a receipt that failed validation be claimed again
                    // by a later prepareReceipts call.
                    processingTokens.remove(purchaseToken)
                    if (purchaseToken in processedTokens) {
                        try {
                            val orderId = it.orderId()
                            // A validated receipt without an order id dispatches nothing. It is
                            // still recorded as validated and removed from unsent storage.
                            if (!orderId.isNullOrEmpty()) {
                                val registryPurchase = ValidatedPurchase(
                                    billingClient.getPaymentSource(),
                                    orderId,
                                    purchaseToken,
                                    requireNotNull(validatedByServerReceipts[purchaseToken])
                                        .toString()
                                )
                                CoreDispatcher.dispatchValidatedPurchase(
                                    registryPurchase
                                )
                            }
                            // Reached only if the dispatch did not throw. A receipt whose dispatch
                            // failed stays unsent and is not marked validated, so it is retried.
                            processedReceiptIds.add(it.id)
                            processedReceipts.add(it)
                        } catch (exc: Throwable) {
                            MRGSLog.error(
                                "MRGSInAppPurchaseTracker couldn't consume receipt " +
                                        "cause: $it, error: ", exc
                            )
                        }
                    }
                }
                // Saved ids make prepareReceipts skip these receipts in future updates. Removal
                // from unsent storage stops them being re-sent from the stored list.
                storage.addValidatedReceiptIds(processedReceiptIds)
                storage.removeUnsentReceipts(processedReceipts)
            }
        }
    }

    /**
     * Stores new receipts as unsent and returns all unsent receipts that are not being processed yet.
     */
    private suspend fun prepareReceipts(receipts: List<Receipt>): List<Receipt> {
        // Storage access runs on the IO dispatcher while holding the mutex. This keeps claiming
        // atomic with respect to the result-handling block.
        return withContext(Dispatchers.IO) {
            return@withContext mutex.withLock {
                val validatedTokens = storage.readValidatedReceiptIds()
                val unsentReceipts = storage.readUnsentReceipts()
                val unsentTokens = unsentReceipts.mapTo(HashSet()) { it.purchaseToken }
                val allUnsentReceipts = ArrayList<Receipt>()
                for (receipt in receipts) {
                    // Subscription receipts without an order id are dropped entirely. They are
                    // neither stored nor validated.
                    if (receipt.productType == ProductType.SUBS && receipt.orderId().isNullOrEmpty())
                        continue
                    try {
                        val id = receipt.id
                        val purchaseToken = receipt.purchaseToken
                        // The check compares receipt.id against stored validated ids, not purchase
                        // tokens. A receipt already validated in an earlier batch is skipped.
                        if (id in validatedTokens) continue
                        // A receipt whose token is already in unsent storage is not added again.
                        // It still reaches the result through unsentReceipts.
                        if (purchaseToken in unsentTokens) continue
                    } catch (exc: Exception) {
                        MRGSLog.error(
                            "MRGSInAppPurchaseTracker#prepareReceipts failed, cause: ", exc
                        ); continue
                    }
                    allUnsentReceipts.add(receipt)
                }
                // Only receipts that are new for this update are written. Previously stored unsent
                // receipts are already in storage.
                if (allUnsentReceipts.isNotEmpty()) {
                    storage.writeUnsentReceipts(allUnsentReceipts)
                }
                // The result merges new and stored unsent receipts, keeping only those whose token
                // is not already being validated, and claims each token as it is returned. For
                // example, if token A is in flight from an earlier batch, it is left out here,
                // while an unclaimed B is added to processingTokens and returned.
                return@withLock (allUnsentReceipts + unsentReceipts).mapNotNull {
                    if (it.purchaseToken !in processingTokens) {
                        processingTokens.add(it.purchaseToken)
                        return@mapNotNull it
                    }
                    return@mapNotNull null
                }
            }
        }
    }

}
