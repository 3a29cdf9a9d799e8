/*
 * Sends a tile rating through RateRepository and reports progress as Resource states in
 * rateResponse. Each setRate call first posts Loading. It then posts one outcome: a network error
 * when offline or when the request throws, Success with the response body, or a server error.
 */
package org.welvoria.school.mvvm.ui.fragment.rate

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.repository.rate.RateRepository
import org.welvoria.school.mvvm.util.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

class RateViewModel (
    app: Application,
    val rateRepository: RateRepository
) : BaseViewModel(app) {

    /**
     * The LiveData the fragment observes for the latest rating request state. postValue allows
     * updates from any thread.
     */
    val rateResponse = MutableLiveData<Resource<BaseResponses>>()

    /**
     * Runs in viewModelScope, so the request is cancelled when the view model is cleared, and
     * returns the launched Job.
     */
    fun setRate(tileId: Int, comment: String, rate: String) = viewModelScope.launch {
        rateResponse.postValue(Resource.Loading())
        // The connection is checked first, so the repository is never called while offline.
        if (!hasInternetConnection()) {
            rateResponse.postValue(
                Resource.Error(
                    app.getString(R.string.internet_error),
                    null,
                    ErrorType.NETWORK_ERROR
                )
            )
            return@launch
        }
        val response = try {
            rateRepository.setRate(tileId,comment,rate)
        } catch (e: Exception) {
            // A dropped connection or timeout during the request is a network error too.
            rateResponse.postValue(Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
            return@launch
        }
        // A 2xx status posts Success with the parsed body. Any other status posts a server error
        // whose text getMessage derives from the response.
        if (response.isSuccessful) {
            response.body()!!.let {
                rateResponse.postValue(Resource.Success(it))
            }
        } else
            rateResponse.postValue(
                Resource.Error(
                    getMessage(response),
                    null,
                    ErrorType.SERVER_ERROR
                )
            )
    }
}
