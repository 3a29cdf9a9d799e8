/*
 * Passes survey work to two sources: the vote lookup goes to the Retrofit API, and every other
 * call goes to the survey DAO of the AppDatabase it is given. Callers pick the source by the
 * method they call.
 */
package org.welvoria.school.mvvm.ui.fragment.survey

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.local.survey.Survey

import retrofit2.Response

class SurveyRepository(val db: AppDatabase) {

   suspend fun getVoteInfo(id: Int): Response<VoteResponse> = RetrofitInstance.api.getVote(id)

    suspend fun upsertSurvey(survey: Survey) = db.getSurveyDao().upsertSurvey(survey)

    suspend fun updateSurvey(survey: Survey) = db.getSurveyDao().updateSurvey(survey)

    suspend fun deleteSurvey(survey: Survey) = db.getSurveyDao().deletetSurvey(survey)

    /**
     * This is the only non-suspend call, so whatever the DAO's getSurvey returns is handed
     * straight back.
     */
    fun getSurvey(id: Int) = db.getSurveyDao().getSurvey(id)

    suspend fun getSurveyId(cId: Int): Survey? = db.getSurveyDao().getSurveyId(cId)

}
