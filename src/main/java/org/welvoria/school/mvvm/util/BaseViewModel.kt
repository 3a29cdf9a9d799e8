package org.welvoria.school.mvvm.util

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import retrofit2.Response

open class BaseViewModel(val app: Application) : AndroidViewModel(app) {

    val errorHtmlMessage = MutableLiveData<String>()

    fun hasInternetConnection(): Boolean = isNetworkAvailable(app)

    /** The server's message text of an answer, else the HTTP status text. */
    fun getMessage(response: Response<*>): String =
        (response.body() as? BaseResponses)?.msg ?: response.message()
}
