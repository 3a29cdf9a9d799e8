/*
 * Declares the backend's HTTP endpoints as Retrofit calls, and ApiService creates the
 * implementation against its base URL. Most methods take a header map added to that one request.
 * Bodies come in three shapes: form fields, multipart parts the caller has already wrapped in
 * RequestBody, or a JSON object or User. Each method returns an unstarted Call, so nothing is sent
 * until the caller executes or enqueues it. Methods taking @Url go to an address the caller
 * supplies instead of a fixed path.
 */
package org.welvoria.school.controller.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.welvoria.school.model.User

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiInterface {

    /**
     * The three form methods send id as a URL-encoded field. In the two below, the map's entries
     * are appended as further fields, so a map key named id adds a second id rather than replacing
     * the first.
     */
    @FormUrlEncoded
    @POST("api/DeleteFormData")
    fun deleteFormData(@HeaderMap headers: Map<String, String>,
                       @Field("id") requestId: Int): Call<JsonObject>
    @FormUrlEncoded
    @POST("api/UpdateFormData")
    fun updateFormData(@HeaderMap headers: Map<String, String>,
                       @Field("id") requestId: Int,
                       @FieldMap filedMap: Map<String, String>): Call<JsonObject>
    /**
     * Same shape as updateFormData on another path; the value named formId is sent in the id
     * field.
     */
    @FormUrlEncoded
    @POST("api/SaveFormData")
    fun saveFormData(@HeaderMap headers: Map<String, String>,
                     @Field("id") formId: Int,
                     @FieldMap filedMap: Map<String, String>): Call<JsonObject>

    /**
     * Sends no headers. formId is put into the path, so 12 posts to
     * api/ReportMaker/GetFormFileName/12 with an empty body, and the reply is converted to a
     * String.
     */
    @POST("api/ReportMaker/GetFormFileName/{formId}")
    fun getFormFileName(@Path("formId") formId: Int): Call<String>


    /**
     * Each part's media type is whatever the caller gave its RequestBody; the tileId argument goes
     * out as the part named forumid.
     */
    @Multipart
    @POST("api/AddForumDtl")
    fun addForumDetails(@HeaderMap headers: Map<String, String>,
                        @Part("text") text: RequestBody,
                        @Part("forumid") tileId: RequestBody,
                        @Part("lastid") lastId: RequestBody,
                        @Part("reply") reply: RequestBody): Call<JsonObject>
    @Multipart
    @POST("api/GetForums")
    fun getForums(@HeaderMap headers: Map<String, String>,
                  @Part("id") id: RequestBody,
                  @Part("lastid") lastId: RequestBody): Call<JsonObject>

    /**
     * Sends sendAnswers' parts plus a data part to the caller's url: a relative url resolves
     * against the base URL, while an absolute one replaces it.
     */
    @Multipart
    @POST
    fun sendAnswersDynamicUrl(@HeaderMap headers: Map<String, String>,
                              @Url url: String,
                              @Part("answers") answers: RequestBody,
                              @Part("appuserexamid") examId: RequestBody,
                              @Part("data") queryParams: RequestBody): Call<JsonObject>

    @Multipart
    @POST("api/AddAnswer")
    fun sendAnswers(@HeaderMap headers: Map<String, String>,
                    @Part("answers") answers: RequestBody,
                    @Part("appuserexamid") examId: RequestBody): Call<JsonObject>

    @Multipart
    @POST("api/GetExam")
    fun getExam(@HeaderMap headers: Map<String, String>,
                @Part("examid") examId: RequestBody): Call<JsonObject>

    /**
     * These static JSON headers are sent alongside the per-call map, and the User is serialized
     * into the body by a registered converter.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("api/SendRegister")
    fun sendRegister(@HeaderMap headers: Map<String, String>,
                     @Body user: User): Call<JsonObject>

    @Multipart
    @POST("api/AddFeedback")
    fun sendFeedBack(@HeaderMap headers: Map<String, String>,
                     @Part("text") feedBackText: RequestBody,
                     @Part("tileid") tileId: RequestBody): Call<JsonObject>

    @Multipart
    @POST
    fun sendFeedBackDynamicUrl(@Url url: String,
                               @HeaderMap headers: Map<String, String>,
                               @Part("text") feedBackText: RequestBody,
                               @Part("tileid") tileId: RequestBody,
                               @Part("data") queryParams: RequestBody): Call<JsonObject>

    /**
     * Same path as sendFeedBack, but each list element is added as its own part; an empty list
     * sends only text and tileid.
     */
    @Multipart
    @POST("api/AddFeedback")
    fun sendFeedBackByAttach(@HeaderMap headers: Map<String, String>,
                             @Part("text") feedBackText: RequestBody,
                             @Part("tileid") tileId: RequestBody,
                             @Part files: MutableList<MultipartBody.Part>): Call<JsonObject>

    /**
     * requestCode and login are the same bodiless GET, so they differ only in the headers the
     * caller passes.
     */
    @GET("api/Login")
    fun requestCode(@HeaderMap headers: Map<String, String>): Call<JsonObject>

    @GET("api/Login")
    fun login(@HeaderMap headers: Map<String, String>): Call<JsonObject>

    @Multipart
    @POST("api/Login")
    fun sendVerifyCode(@HeaderMap headers: Map<String, String>,
                       @Part("vCode") verifyCode: RequestBody,
                       @Part("fname") firstName: RequestBody,
                       @Part("lname") lastName: RequestBody): Call<JsonObject>

    ///----User Profile----//
    @Multipart
    @POST("api/editProfile")
    fun editProfileNoImage(@HeaderMap headers: Map<String, String>,
                           @Part("firstname") firstName: RequestBody,
                           @Part("lastname") lastName: RequestBody): Call<JsonObject>

    /**
     * Shares its path with editProfileNoImage. The avatar part is unnamed here, so its name and
     * filename come from the MultipartBody.Part the caller builds.
     */
    @Multipart
    @POST("api/editProfile")
    fun editProfile(@HeaderMap headers: Map<String, String>,
                    @Part("firstname") firstName: RequestBody,
                    @Part("lastname") lastName: RequestBody,
                    @Part avatar: MultipartBody.Part): Call<JsonObject>

    @Multipart
    @POST("api/Firebase")
    fun sendFireBaseId(@HeaderMap headers: Map<String, String>,
                       @Part("firebaseid") fireBaseId: RequestBody): Call<JsonObject>


    /**
     * Posts the id part to api/ContentStudied; the api/setLog path is used by sendLog below, not
     * by this method.
     */
    @POST("api/ContentStudied")
    @Multipart
    fun setLog(@HeaderMap headers: Map<String, String>,
               @Part("id") id: RequestBody): Call<JsonObject>

    @Multipart
    @POST("api/setLog")
    fun sendLog(@HeaderMap headers: Map<String, String>,
                @Part("type") type: RequestBody,
                @Part("position") position: RequestBody,
                @Part("tileId") tileId: RequestBody): Call<JsonObject>

    @Multipart
    @POST("api/BuyContent")
    fun buyContent(@HeaderMap headers: Map<String, String>,
                   @Part("id") tileId: RequestBody): Call<JsonObject>

    @Multipart
    @POST("api/SetLike")
    fun setLike(@HeaderMap headers: Map<String, String>,
                @Part("id") id: RequestBody,
                @Part("liked") liked: RequestBody): Call<JsonObject>

    @Multipart
    @POST("api/SetBookmark")
    fun setBookMark(@HeaderMap headers: Map<String, String>,
                    @Part("bookmarkid") bookmarkId: RequestBody,
                    @Part("bookstate") bookState: RequestBody): Call<JsonObject>

    /**
     * All six device and version values go as separate text parts, each wrapped by the caller.
     */
    @Multipart
    @POST("api/sync")
    fun getSyncData(@HeaderMap headers: Map<String, String>,
                    @Part("DbVersion") dbVersion: RequestBody,
                    @Part("AppVersion") appVersion: RequestBody,
                    @Part("AndroidVersion") androidVersion: RequestBody,
                    @Part("DeviceModel") deviceModel: RequestBody,
                    @Part("DeviceId") deviceId: RequestBody,
                    @Part("AccessId") accessId: RequestBody): Call<JsonObject>


    /**
     * Overloads call below: this one POSTs the JSON object as the body, while the other is a GET
     * with headers only.
     */
    @POST("api/Call")
    fun call(@HeaderMap headers: Map<String, String>,
             @Body body: JsonObject): Call<JsonObject>

    @POST("api/NewData")
    fun getNewData(@HeaderMap headers: Map<String, String>,
                   @Body body: JsonObject): Call<JsonObject>

    @GET
    fun getDynamicApi( @Url url: String?): Call<JsonObject>

    /**
     * Same GET as getDynamicApi, but the reply must be a top-level JSON array to convert.
     */
    @GET
    fun getTemplateDataGet( @Url url: String?): Call<JsonArray>

    /**
     * Has no body parameter, so an empty body is posted and the input travels only in the url and
     * headers.
     */
    @POST
    fun getTemplateDataPost(@HeaderMap headers: Map<String, String>
                                    ,@Url url: String?): Call<JsonObject>

    @POST("api/RequestCheck")
    fun requestCheck( @HeaderMap headers: Map<String, String>,
                            @Body body: JsonObject): Call<JsonObject>

    /**
     * Sends the same User body as sendRegister, but to newservice/submitcode_2 and without its
     * static JSON headers.
     */
    @POST("newservice/submitcode_2")
    fun register(@HeaderMap headers: Map<String, String>,
                 @Body user: User): Call<JsonObject>

    /**
     * Retrofit URL-encodes the data value into the query, so an & inside it becomes %26 instead of
     * starting a new parameter.
     */
    @GET("Newservice/Request")
    fun getData(@HeaderMap headers: Map<String, String>
                , @Query("data") data: String): Call<JsonObject>

    /**
     * data travels in the query, while the unnamed file part forms the multipart body.
     */
    @Multipart
    @POST("newservice/request")
    fun requestfile( @HeaderMap headers: Map<String, String>,
                     @Query("data") data: String,@Part avatar: MultipartBody.Part): Call<JsonObject>

    /**
     * Declares JSON headers but has no body parameter, so an empty body is posted and data is the
     * only input.
     */
    @POST("newservice/request")
    @Headers("Content-Type: application/json"
             ,"Accept: application/json")
    fun requestfile(@HeaderMap headers: Map<String, String>,
                    @Query("data") data: String): Call<JsonObject>

    /**
     * callOpt=true is written into the fixed path, so every request carries it along with the
     * caller's headers.
     */
    @GET("newservice/RequestCode?&callOpt=true")
    fun call( @HeaderMap headers: Map<String, String>): Call<JsonObject>

    @Multipart
    @POST("api/AddComment")
    fun addComment( @HeaderMap headers: Map<String, String>,
                    @Part("id") commentId : RequestBody,
                    @Part("comment") comment: RequestBody): Call<JsonObject>
    /**
     * Both comment calls send the value named commentId as the part id.
     */
    @Multipart
    @POST("api/GetComments")
    fun getComments( @HeaderMap headers: Map<String, String>,
                    @Part("id") commentId : RequestBody): Call<JsonObject>

    /**
     * rate is sent as a text part, so the server receives whatever string the caller wrapped, not
     * a typed number.
     */
    @Multipart
    @POST("api/SetRate")
    fun setRate(@HeaderMap headers: Map<String, String>
                 , @Part("tileId")tileId: RequestBody
                 , @Part("comment")comment: RequestBody
                 , @Part("rate")rate: RequestBody): Call<JsonObject>

    /**
     * addForumDetails' parts plus a data part, posted to the caller's url, which must not be null.
     */
    @Multipart
    @POST
    fun addForumDetailsDynamic( @HeaderMap headers: Map<String, String>,
                                @Url url: String?,
                                @Part("text") text: RequestBody,
                                @Part("forumid") tileId: RequestBody,
                                @Part("lastid") lastId: RequestBody,
                                @Part("reply") reply: RequestBody,
                                @Part("data") queryParams: RequestBody): Call<JsonObject>

    /**
     * The file part keeps its own name and filename, and attachId goes out as the part id.
     */
    @Multipart
    @POST
    fun uploadFileDynamicUrl( @Url url: String?
                                ,@HeaderMap headers: Map<String, String>
                              , @Part  file: MultipartBody.Part
                              , @Part("id")attachId : RequestBody ): Call<JsonObject>


    /**
     * Posts to the same api/AddFeedback path as sendFeedBack, but with a file part and an id part
     * instead of text and tileid.
     */
    @Multipart
    @POST("api/AddFeedback")
    fun uploadFile( @HeaderMap headers: Map<String, String>
                    , @Part  file: MultipartBody.Part
                    , @Part("id")attachId : RequestBody  ): Call<JsonObject>

}
