/*
 * Fetches a vote by id and publishes it in survey as a Resource that moves from Loading to Success
 * or Error. Local survey rows are written, deleted and read through the repository. When
 * hasInternetConnection reports no connection, the request is skipped and an error is posted. Work
 * runs in viewModelScope, so it ends with the ViewModel. A lookup by cId arrives later in
 * storedSurvey.
 */
package org.welvoria.school.mvvm.ui.fragment.survey

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.survey.Survey
import org.welvoria.school.mvvm.util.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

import retrofit2.Response

class SurveyViewModel(app: Application, val repos: SurveyRepository) : BaseViewModel(
    app
){

    val survey: MutableLiveData<Resource<VoteResponse>> = MutableLiveData()


    val storedSurvey: MutableLiveData<Survey?> = MutableLiveData()



    fun getVoteInfo(id: Int) = viewModelScope.launch {
        survey.postValue(Resource.Loading())
        if(hasInternetConnection()){
            try {
                val response = repos.getVoteInfo(id)
                survey.postValue(handleVoteResponse(response))
            } catch (e: Exception) {
                // A dropped connection or timeout during the request is a network error too.
                survey.postValue(Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
            }
        }else{

            survey.postValue(Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
        }
    }


    private fun handleVoteResponse(response: Response<VoteResponse>): Resource<VoteResponse>{
        if(response.isSuccessful){
            // The result code is compared as text, not as a number
            if(response.body()?.result!! >= "0"){
                response.body()?.let {resultResponse->

                    return Resource.Success(resultResponse)


                }
            }else{

                return Resource.Error(getMessage(response), null, ErrorType.SERVER_ERROR)
            }
        }

        // This line is reached for any non-2xx response, with the message taken from getMessage.
        return Resource.Error(getMessage(response), null, ErrorType.SERVER_ERROR)


    }




    fun upsertSurvey(survey: Survey) = viewModelScope.launch {
        repos.upsertSurvey(survey)
    }

    fun updateSurvey(survey: Survey) = viewModelScope.launch {
        repos.updateSurvey(survey)
    }

    fun deleteSurvey(survey: Survey) = viewModelScope.launch {
        repos.deleteSurvey(survey)
    }


    fun getSurvey(id: Int) = repos.getSurvey(id)


    /**
     * Posts null when no row matches cId, so observers of storedSurvey must handle a missing
     * survey.
     */
    fun getSurveyId(cId: Int) = viewModelScope.launch {
        storedSurvey.postValue(repos.getSurveyId(cId))
    }
}
