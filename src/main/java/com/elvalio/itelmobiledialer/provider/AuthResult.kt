package com.elvalio.itelmobiledialer.provider

/**
 * Represents the result of an operation: success (with data) or error (with an exception).
 *
 * @param T the type of data returned by a successful operation.
 */
sealed class AuthResult<out T : Any?> {
    // The Success data class represents the success state of the operation and contains the returned data of type T.
    data class Success<T : Any>(val data: T) : AuthResult<T>()
    // The Error data class represents the error state of the operation and contains an Exception object.
    data class Error(val exception: Exception?) : AuthResult<Nothing>()
}
