/*
 * Gives the invitation view model its two data sources. One is a network call that posts a mobile
 * number through the shared Retrofit api. The other is a database read of the stored settings,
 * which hold the invite text.
 */
@file:Suppress("DEPRECATION_ERROR") // the okhttp 3 call forms MediaType.parse and RequestBody.create, on okhttp 4

package org.welvoria.school.mvvm.ui.fragment.invitation

import okhttp3.MediaType
import okhttp3.RequestBody
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.model.Settings
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import retrofit2.Response

class InvitationRepository(private val db: AppDatabase) {
    suspend fun sendInvitationMessage(mobile: String): Response<BaseResponses> {
        // The number is sent unchanged as a text/plain request body.
        val mobileReq = RequestBody.create(MediaType.parse("text/plain"), mobile)
        return RetrofitInstance.api.sendInvitationMessage(mobileReq)
    }

    /**
     * Suspends while the settings are read; the view model calls it from its coroutine.
     */
    suspend fun getInviteText(): Settings = db.appDao.getSettings()
}
