package org.welvoria.school.mvvm.data.models.remote.response.shop

import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/**
 * The answer of api/CreateInvoice.
 */
class InvoiceResDetailResponse : BaseResponses()
