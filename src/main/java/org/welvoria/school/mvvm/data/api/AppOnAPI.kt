/*
 * Declares the Retrofit endpoints for ratings, forums, comments, file uploads, invitations, votes
 * and invoices. Most are multipart POSTs whose fields travel as nullable RequestBody parts, and
 * Retrofit leaves a part out when its argument is null. Every function is suspend and returns a
 * Response wrapper, so an HTTP error status reaches the caller as a non-successful Response, not
 * an exception, and the caller must check it. The implementation is the proxy that
 * RetrofitInstance creates from this interface.
 */
package org.welvoria.school.mvvm.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.welvoria.school.mvvm.data.models.local.receipt.RequestInvoiceDetail
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.models.remote.response.discusscomment.DiscussCommentResponse
import org.welvoria.school.mvvm.data.models.remote.response.shop.InvoiceResDetailResponse
import org.welvoria.school.mvvm.ui.fragment.survey.VoteResponse
import org.welvoria.school.v2.data.model.remote.response.comment.CommentsResponse
import org.welvoria.school.v2.data.model.remote.response.comment.MediaFileResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface AppOnAPI {

    @Multipart
    @POST("api/SetRate")
    suspend fun setRate(@Part("tileId") tileId: RequestBody?,
                        @Part("comment") comment: RequestBody?,
                        @Part("rate") rate: RequestBody?

    ): Response<BaseResponses>

    @Multipart
    @POST("api/GetForums")
    suspend fun getForums(
        @Part("id") id: RequestBody?,
        @Part("lastid") lastId: RequestBody?
    ): Response<DiscussCommentResponse>

    @Multipart
    @POST("api/GetComments")
    suspend fun getComments(
        @Part("id") commentId: RequestBody?
    ): Response<CommentsResponse>

    @Multipart
    @POST("api/UploadFile")
    suspend fun uploadFile(
        @Part("fileTitle") fileTitle: RequestBody?,
        @Part() file: MultipartBody.Part?
    ): Response<MediaFileResponse>

    @Multipart
    @POST("api/Invite")
    suspend fun sendInvitationMessage(
        @Part("destinationMobile") mobile: RequestBody?
    ): Response<BaseResponses>

    /**
     * Sends the same parts as addForumDetails plus localid, to a different path.
     */
    @Multipart
    @POST("api/SendMessageForum")
    suspend fun sendMessageForum(
        @Part("text") text: RequestBody?,
        @Part("forumid") tileId: RequestBody?,
        @Part("lastid") lastId: RequestBody?,
        @Part("reply") reply: RequestBody?,
        @Part("localid") localId: RequestBody?
    ): Response<DiscussCommentResponse>

    @Multipart
    @POST("api/AddComment")
    suspend fun addComment(
        @Part("id") commentId: RequestBody?,
        @Part("comment") comment: RequestBody?
    ): Response<CommentsResponse>

    @Multipart
    @POST("api/AddForumDtl")
    suspend fun addForumDetails(
        @Part("text") text: RequestBody?,
        @Part("forumid") tileId: RequestBody?,
        @Part("lastid") lastId: RequestBody?,
        @Part("reply") reply: RequestBody?
    ): Response<DiscussCommentResponse>

    @Multipart
    @POST
    suspend fun addForumDetailsDynamic(
        @Url url: String,
        @Part("text") text: RequestBody?,
        @Part("forumid") tileId: RequestBody?,
        @Part("lastid") lastId: RequestBody?,
        @Part("reply") reply: RequestBody?,
        @Part("data") queryParams: RequestBody?
    ): Response<DiscussCommentResponse>

    @Multipart
    @POST("api/AddExFileComment")
    suspend fun addExFileComment(
        @Part("fileId") id: RequestBody?,
        @Part("text") text: RequestBody?
    ): Response<CommentsResponse>

    @Multipart
    @POST("api/ExternalFileComment")
    suspend fun getExternalFileComment(
        @Part("fileId") fileId: RequestBody?
    ): Response<CommentsResponse>

    @Multipart
    @POST("api/SetExFileLike")
    suspend fun setExFileLike(
       @Part("link")link:RequestBody?
    ):Response<BaseResponses>

    /**
     * Not multipart: voteid goes into the query string, so voteid 5 requests api/Vote?voteid=5.
     */
    @GET("api/Vote")
    suspend fun getVote(
        @Query("voteid") voteid: Int
    ): Response<VoteResponse>

    /**
     * Shop
     */
    @POST("api/CreateInvoice")
    suspend fun createInvoice(
        @Body requestInvoiceDetail: RequestInvoiceDetail
    ): Response<InvoiceResDetailResponse>
}
