package com.drabenex.xmediator.core.utils

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the callback handed to block is called once, and returns what it got.
 */
suspend fun <T> wrapCallback(block: (callback: (T) -> Unit) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        block { if (continuation.isActive) continuation.resume(it) }
    }
