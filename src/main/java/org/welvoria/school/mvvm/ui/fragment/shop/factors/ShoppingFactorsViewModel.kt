/*
 * Lets the UI reach the factors repository by starting each write in viewModelScope. Callers need
 * no coroutine of their own, and the work is cancelled when the ViewModel is cleared. Each write
 * method returns the launched Job, so a caller can join or cancel it.
 */
package org.welvoria.school.mvvm.ui.fragment.shop.factors

import android.app.Application
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.welvoria.school.mvvm.data.models.local.shop.Factors
import org.welvoria.school.mvvm.util.BaseViewModel

class ShoppingFactorsViewModel (
    app:Application,
    val repository: ShoppingFactorsRepository
) :BaseViewModel(app){

    fun upsertFactor(factors: Factors)=
        viewModelScope.launch {
            repository.upsertFactor(factors)
        }

    fun upsertFactors(factors: List<Factors>)=
        viewModelScope.launch {
            repository.upsertFactors(factors)
        }

    fun deleteFactor(factors: Factors)=
        viewModelScope.launch {
            repository.deleteFactor(factors)
        }

    fun deleteFactors(factors: Factors)=
        viewModelScope.launch {
            repository.deleteFactors(factors)
        }

    /**
     * Each read rebuilds six fixed entries without touching the repository. Unlike the
     * repository's list, the third, fifth and sixth entries pass false as their last argument.
     */
    val allFactors: List<Factors>
        get() = listOf (
            Factors("sadasddasd","5514545454","25",true),
            Factors("sadasddasd", "5514545454", "25",true),
            Factors("sadasddasd", "5514545454", "25",false),
            Factors("sadasddasd", "5514545454", "25",true),
            Factors("sadasddasd", "5514545454", "25",false),
            Factors("sadasddasd", "5514545454", "25",false),
        )


}
