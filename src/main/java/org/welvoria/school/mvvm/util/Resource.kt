package org.welvoria.school.mvvm.util

/**
 * The state of one request: Loading, then Success with its data or Error with a message.
 */
sealed class Resource<T>(
    val data: T? = null,
    val message: String? = null,
    val errorType: ErrorType? = null
) {
    class Success<T>(data: T) : Resource<T>(data)
    class Error<T>(message: String, data: T? = null, errorType: ErrorType) : Resource<T>(data, message, errorType)
    class Loading<T> : Resource<T>()
}
