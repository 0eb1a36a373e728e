/*
 * The error values adapters return inside Either: a bad configuration, a repeated initialization,
 * or an SDK failure with its code and message.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

/**
 * Why a network or its adapter could not be set up or loaded.
 */
sealed class AdapterLoadError {
    object InvalidConfiguration : AdapterLoadError()
    object ReInitialization : AdapterLoadError()
    data class RequestFailed(val code: Int, val message: String) : AdapterLoadError()
}
