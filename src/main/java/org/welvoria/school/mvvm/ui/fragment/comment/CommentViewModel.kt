/*
 * Drives the comment screen: fetches or sends comments through CommentRepository and publishes
 * each call's state as LiveData. Each network call first posts Resource.Loading, then posts the
 * Resource built by the request helper, using isDone as its success test. Loading updates
 * comments, and both send paths share sendComments. Stored comments are read as LiveData straight
 * from the repository.
 */
package org.welvoria.school.mvvm.ui.fragment.comment

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.welvoria.school.mvvm.data.models.local.commnet.Comments
import org.welvoria.school.mvvm.data.repository.comment.CommentRepository
import org.welvoria.school.mvvm.util.BaseViewModel
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.v2.data.model.remote.response.comment.CommentsResponse
import retrofit2.Response

class CommentViewModel(app: Application, val repository: CommentRepository) : BaseViewModel(app) {

    val sendComments: MutableLiveData<Resource<*>> = MutableLiveData()
    val comments: MutableLiveData<Resource<CommentsResponse>> = MutableLiveData()

    /**
     * isExFile passes straight to the repository to choose which comments to load.
     */
    fun getComments(tileId: String, isExFile: Boolean) = viewModelScope.launch {
        comments.postValue(Resource.Loading())
        comments.postValue(request(::isDone) { repository.getComments(tileId, isExFile) })
    }

    fun sendComments(text: String, tileId: String) = viewModelScope.launch {
        send { repository.addComment(tileId, text) }
    }

    fun addExFileComment(tileId: String, text: String) = viewModelScope.launch {
        send { repository.addExFileComment(tileId, text) }
    }

    private suspend fun send(call: suspend () -> Response<CommentsResponse>) {
        sendComments.postValue(Resource.Loading<Any>())
        sendComments.postValue(request(::isDone, call))
    }

    /**
     * Success only when result is exactly "1"; null or any other value counts as failure.
     */
    private fun isDone(response: CommentsResponse) = response.result == "1"

    fun addCommentLocally(comment: Comments) = viewModelScope.launch {
        repository.addCommentLocally(comment)
    }

    fun getCurrentComments(tileId: String): LiveData<List<Comments>> = repository.getCurrentComments(tileId)
}
