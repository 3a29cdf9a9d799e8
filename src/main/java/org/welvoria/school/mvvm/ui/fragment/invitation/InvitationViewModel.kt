/*
 * Holds the invitation screen's state in two LiveData. inviteText is filled from the stored
 * settings, and invite moves through Loading and then Success or Error on each send. Both methods
 * launch in viewModelScope and publish with postValue, so observers get results on the main
 * thread. handleResponse turns the Retrofit response into a Resource.
 */
package org.welvoria.school.mvvm.ui.fragment.invitation

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.util.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import retrofit2.Response

class InvitationViewModel(
        app: Application, val repository: InvitationRepository) : BaseViewModel(app) {

    val inviteText = MutableLiveData<String>()

    val invite = MutableLiveData<Resource<BaseResponses>>()
    fun sendInvitationMessage(mobile: String) = viewModelScope.launch {
        invite.postValue(Resource.Loading())

        // Checked after Loading is posted, so the Error that follows lets the sheet enable sending
        // again.
        if (!hasInternetConnection()) {
            invite.postValue(Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
            return@launch
        }
        val response = try {
            repository.sendInvitationMessage(mobile)
        } catch (e: Exception) {
            // A dropped connection or timeout during the request is a network error too.
            invite.postValue(Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
            return@launch
        }
        invite.postValue(handleResponse(response))

    }

    fun handleResponse(response: Response<BaseResponses>): Resource<BaseResponses> {
        if (response.isSuccessful) {
            when {
                // Success needs an HTTP success code and a result that compares as a string
                // greater than or equal to "1". The comparison is lexicographic: "1", "2" and "10"
                // pass, while "0" fails.
                response.body()?.result!! >= "1" -> {
                    return Resource.Success(response.body()!!)
                }
            }
        }
        // Every other outcome becomes a SERVER_ERROR carrying the message from getMessage.
        return Resource.Error(getMessage(response), null, ErrorType.SERVER_ERROR)
    }

    fun getInviteText() = viewModelScope.launch {
        // Posts only the inviteText field of the settings read from the database.
        inviteText.postValue(repository.getInviteText().inviteText)
    }
}
