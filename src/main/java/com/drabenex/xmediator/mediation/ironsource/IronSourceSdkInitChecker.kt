/*
 * Guards the SDK so that only one initializer class can own it for the whole process.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The SDK is initialized by one initializer only: the first that checks owns it.
 */
object IronSourceSdkInitChecker {
    /**
     * Null until the first check; after that it never changes.
     */
    private var owner: Class<*>? = null

    @Synchronized
    fun checkInit(initializer: Class<*>): Either<Unit> {
        // Synchronized so that two first callers cannot both claim ownership; the winner stays the
        // owner from then on.
        val current = owner ?: initializer.also { owner = it }
        // The same class passes on every later call, while any other class gets ReInitialization.
        return if (current == initializer) success(Unit) else error(AdapterLoadError.ReInitialization)
    }
}
