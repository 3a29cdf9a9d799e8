package org.welvoria.school.mvvm.data.repository.shop

import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

class ReceiptCartRepository {

    /** Stand-in for the bank portal: no payment is made, so the answer is always unpaid. */
    fun paymentPageRedirect(authenticateCode: String) = BaseResponses().apply {
        result = "0"
        msg = "unpaid: $authenticateCode"
    }
}
