package org.welvoria.school.mvvm.util

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.welvoria.school.R
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import retrofit2.Response

open class BaseViewModel(val app: Application) : AndroidViewModel(app) {

    val errorHtmlMessage = MutableLiveData<String>()

    fun hasInternetConnection(): Boolean = isNetworkAvailable(app)

    /** The server's message text of an answer, else the HTTP status text. */
    fun getMessage(response: Response<*>): String =
        (response.body() as? BaseResponses)?.msg ?: response.message()

    /**
     * One request as a Resource: an error without a connection or when the call throws, else Success
     * with the body of a successful answer that [ok] accepts, or the answer's message as an error.
     */
    protected suspend fun <T : BaseResponses> request(ok: (T) -> Boolean = { true }, call: suspend () -> Response<T>): Resource<T> {
        if (!hasInternetConnection())
            return Resource.Error(app.getString(R.string.internet_error), null, ErrorType.NETWORK_ERROR)
        return try {
            val response = call()
            val body = response.body()
            if (response.isSuccessful && body != null && ok(body)) Resource.Success(body)
            else Resource.Error(getMessage(response), null, ErrorType.SERVER_ERROR)
        } catch (e: Exception) {
            Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR)
        }
    }
}
