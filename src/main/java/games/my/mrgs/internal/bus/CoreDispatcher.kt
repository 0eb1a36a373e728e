/*
 * Sends each validated purchase to every registered listener, in registration order, on the
 * caller's thread. The copy-on-write list lets listeners be added while a dispatch runs.
 */
package games.my.mrgs.internal.bus

import games.my.mrgs.internal.bus.data.ValidatedPurchase
import java.util.concurrent.CopyOnWriteArrayList

/** Hands the core's events to the modules that listen for them. */
object CoreDispatcher {
    private val purchaseListeners = CopyOnWriteArrayList<(ValidatedPurchase) -> Unit>()

    fun addValidatedPurchaseListener(listener: (ValidatedPurchase) -> Unit) {
        purchaseListeners += listener
    }

    fun dispatchValidatedPurchase(purchase: ValidatedPurchase) = purchaseListeners.forEach { it(purchase) }
}
