package org.welvoria.school.mvvm.data.models.remote.response.base

/**
 * The fields every API answer carries: result ("1" success) and msg (the server's message text).
 */
open class BaseResponses {
    var result: String? = null
    var msg: String? = null
}
