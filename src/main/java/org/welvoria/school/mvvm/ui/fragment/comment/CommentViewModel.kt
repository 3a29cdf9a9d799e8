package org.welvoria.school.mvvm.ui.fragment.comment

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.commnet.Comments
import org.welvoria.school.mvvm.data.repository.comment.CommentRepository
import org.welvoria.school.mvvm.util.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.v2.data.model.remote.response.comment.CommentsResponse
import retrofit2.Response

class CommentViewModel(app: Application, val repository: CommentRepository) : BaseViewModel(app) {

    val sendComments: MutableLiveData<Resource<*>> = MutableLiveData()
    val comments: MutableLiveData<Resource<CommentsResponse>> = MutableLiveData()

    fun getComments(tileId: String, isExFile: Boolean) = viewModelScope.launch {
        comments.postValue(Resource.Loading())
        if (!hasInternetConnection()) {
            comments.postValue(Resource.Error(app.getString(R.string.internet_error), null, ErrorType.NETWORK_ERROR))
            return@launch
        }
        try {
            comments.postValue(handle(repository.getComments(tileId, isExFile)))
        } catch (e: Exception) {
            comments.postValue(Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
        }
    }

    fun sendComments(text: String, tileId: String) = viewModelScope.launch {
        send { repository.addComment(tileId, text) }
    }

    fun addExFileComment(tileId: String, text: String) = viewModelScope.launch {
        send { repository.addExFileComment(tileId, text) }
    }

    private suspend fun send(call: suspend () -> Response<CommentsResponse>) {
        sendComments.postValue(Resource.Loading<Any>())
        if (!hasInternetConnection()) {
            sendComments.postValue(Resource.Error<Any>(app.getString(R.string.internet_error), null, ErrorType.NETWORK_ERROR))
            return
        }
        try {
            sendComments.postValue(handle(call()))
        } catch (e: Exception) {
            sendComments.postValue(Resource.Error<Any>(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
        }
    }

    private fun handle(response: Response<CommentsResponse>): Resource<CommentsResponse> =
        if (response.isSuccessful && response.body()?.result == "1") Resource.Success(response.body()!!)
        else Resource.Error(getMessage(response), null, ErrorType.SERVER_ERROR)

    fun addCommentLocally(comment: Comments) = viewModelScope.launch {
        repository.addCommentLocally(comment)
    }

    fun getCurrentComments(tileId: String): LiveData<List<Comments>> = repository.getCurrentComments(tileId)
}
