/*
 * Results pass as values instead of exceptions, and the success and error helpers type them as
 * Either so when branches cover both cases.
 */
package com.drabenex.xmediator.core.domain.core

/**
 * A result: the value, or the error that stood in its way.
 */
sealed class Either<out T> {
    data class Success<out T>(val value: T) : Either<T>()
    data class Error(val error: Any) : Either<Nothing>()
}

fun <T> success(value: T): Either<T> = Either.Success(value)

fun error(error: Any): Either<Nothing> = Either.Error(error)
