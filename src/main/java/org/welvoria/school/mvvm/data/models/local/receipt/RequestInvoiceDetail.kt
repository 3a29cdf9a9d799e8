/*
 * An invoice request body: the InvoiceDetail lines and a useScore flag.
 */
package org.welvoria.school.mvvm.data.models.local.receipt

data class RequestInvoiceDetail(
    val useScore: Boolean,
    val details: List<InvoiceDetail>
)
