/*
 * Posts a rating for a tile to the server. The tile id, comment and rate are each wrapped as a
 * text/plain multipart-style body and passed to the remote setRate call, whose raw Response goes
 * back to the caller unchanged.
 */
@file:Suppress("DEPRECATION_ERROR") // the okhttp 3 call forms MediaType.parse and RequestBody.create, on okhttp 4

package org.welvoria.school.mvvm.data.repository.rate

import okhttp3.MediaType
import okhttp3.RequestBody

import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

import retrofit2.Response

class RateRepository {

    suspend fun setRate(tileId: Int, comment: String, rate: String): Response<BaseResponses> {

        // The id travels as its decimal string, so tile 42 is sent as the text "42".
        val reqTileId = RequestBody.create(MediaType.parse("text/plain"), tileId.toString())
        val reqComment = RequestBody.create(MediaType.parse("text/plain"), comment)
        val reqRate = RequestBody.create(MediaType.parse("text/plain"), rate)

        return RetrofitInstance.api.setRate(reqTileId, reqComment, reqRate)
    }

}
