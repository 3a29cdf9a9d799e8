/*
 * The two kinds of failure a Resource.Error can carry.
 */
package org.welvoria.school.mvvm.util

enum class ErrorType {
    SERVER_ERROR,
    NETWORK_ERROR
}
