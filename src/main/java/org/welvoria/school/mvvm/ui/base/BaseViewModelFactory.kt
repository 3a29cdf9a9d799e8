package org.welvoria.school.mvvm.ui.base

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds any view model whose constructor is (Application, its repository).
 */
class BaseViewModelFactory(val app: Application, val repository: Any) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(Application::class.java, repository.javaClass).newInstance(app, repository)
}
