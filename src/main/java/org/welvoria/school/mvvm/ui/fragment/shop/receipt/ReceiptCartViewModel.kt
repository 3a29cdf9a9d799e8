/*
 * Holds receipt and invoice state for the receipt screen and forwards payment redirects to
 * ReceiptCartRepository inside viewModelScope. handleInvoiceDetailResponse turns a Retrofit
 * response into a Resource. Success carries the body; every other outcome becomes an Error tagged
 * SERVER_ERROR, with its message from getMessage.
 */
package org.welvoria.school.mvvm.ui.fragment.shop.receipt

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.welvoria.school.mvvm.data.models.local.shop.Product
import org.welvoria.school.mvvm.data.models.remote.response.shop.InvoiceResDetailResponse
import org.welvoria.school.mvvm.data.repository.shop.ReceiptCartRepository
import org.welvoria.school.mvvm.util.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import retrofit2.Response

class ReceiptCartViewModel (app:Application,val receiptCartRepository: ReceiptCartRepository) :BaseViewModel(app){

    val receiptCartList = MutableLiveData<List<Product>>()
    val invoiceResDetail = MutableLiveData<Resource<InvoiceResDetailResponse>>()

    fun getShoppingList(productType: String){
        viewModelScope.launch {
        }
    }

    fun getInvoiceDetails(productType: String)=
        viewModelScope.launch {
        }

    /**
     * Returns the launched Job; the repository call's result is neither kept nor posted to any
     * LiveData here.
     */
    fun paymentPageRedirect(authenticateCode: String) =
        viewModelScope.launch {
            receiptCartRepository.paymentPageRedirect(authenticateCode)
        }
    fun handleInvoiceDetailResponse(response: Response<InvoiceResDetailResponse>): Resource<InvoiceResDetailResponse> {
        return if (response.isSuccessful) {
                // A missing body makes the safe call yield null, which is not "1", so empty bodies
                // also fall to the error branch and the body is non-null where it is unwrapped
                // with !! below. For example, HTTP 200 with result "0" yields an Error.
                if (response.body()?.result == "1") {
                    Resource.Success(response.body()!!)
                }else{
                    Resource.Error(getMessage(response),null,ErrorType.SERVER_ERROR)
                }
        }else {
            Resource.Error(getMessage(response),null,ErrorType.SERVER_ERROR)
        }
    }
}
