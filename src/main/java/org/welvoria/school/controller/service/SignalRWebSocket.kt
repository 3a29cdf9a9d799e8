/*
 * Keeps one shared SignalR hub connection, turns each incoming hub message into a local action,
 * and schedules reconnection when the link drops. Callers get the shared object from instance(),
 * call connectToHub to build the query URL and open the connection, and then push their screen
 * position with setSignalPosition. Incoming messages arrive through onMessage, or wrapped through
 * onEventMessage, and go to handleMessage. handleMessage picks a branch by target, acknowledges
 * most of them, parses the JSON argument with Gson, and writes to the database, calls the tile
 * helpers or posts to EventBus. The connection, the retry flag and the last position live in the
 * companion object, so every instance and callback sees the same state.
 */
package org.welvoria.school.controller.service

import android.content.Context
import android.util.Log

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.smartarmenia.dotnetcoresignalrclientjava.HubConnection
import com.smartarmenia.dotnetcoresignalrclientjava.HubConnectionListener
import com.smartarmenia.dotnetcoresignalrclientjava.HubEventListener
import com.smartarmenia.dotnetcoresignalrclientjava.HubMessage
import com.smartarmenia.dotnetcoresignalrclientjava.WebSocketHubConnectionP2

import ir.hamiResane.lib.AppSchema

import java.util.concurrent.TimeUnit

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.getTileById
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.controller.utils.insertTilesDataToDB
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.dao.FullTilesDao
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.eventBus.SignalREvent
import org.welvoria.school.model.exfile.ExFileInfo
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.model.signalr.SignalRPositions
import org.welvoria.school.model.signalr.SignalRSetPosition
import org.welvoria.school.model.signalr.SignalTileInfoData
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers
import org.welvoria.school.mvvm.data.models.local.discusscomment.SystemMessage
import org.welvoria.school.mvvm.data.models.local.survey.SurveyAnswers
import org.welvoria.school.mvvm.data.models.remote.response.discusscomment.DiscussCommentResponse
import org.greenrobot.eventbus.EventBus

/**
 * Implements both listener interfaces, so a single object gets the connection lifecycle callbacks
 * and the hub messages. Obtain it through instance() so that every caller shares the companion's
 * connection.
 */
class SignalRWebSocket : HubConnectionListener, HubEventListener {

    /**
     * The position is stored before it is sent, so onConnected can send it again after a reconnect
     * even if this invoke is skipped because the hub is not connected.
     */
    fun setSignalPosition(signalRSetPosition: SignalRSetPosition) {
        Companion.signalRLastPosition = signalRSetPosition
        invokeMethod(SignalMethods.SET_POSITION.value, Companion.signalRLastPosition)
    }

    /**
     * Query parameters are appended in the map's iteration order. For example, {a=1, b=2} turns
     * hubUrl into hubUrl?a=1&b=2.
     */
    fun connectToHub(params: Map<String, String>) {
        // Ends the connection this one replaces, so the user keeps one live link.
        destroyConnection()
        // Both URLs are reset to their bases first, so parameters from an earlier call are not
        // appended a second time.
        url = hubUrl
        serverToAppUrl = serverToAppHub

        // The counter gives the first parameter a "?" separator and every later one a "&".
        var i = 0
        for ((key, value) in params) {
            url = if (i == 0)
                "$url?"
            else
                "$url&"
            url = "$url$key=$value"

            serverToAppUrl = if (i == 0)
                "${serverToAppUrl}?$key=$value"
            else
                "${serverToAppUrl}&$key=$value"



            i += 1
        }

        appToServerHubConnection = WebSocketHubConnectionP2(url, headerAuth)

        appToServerHubConnection!!.addListener(this)

        // Events sent under "MessageReceived" reach onEventMessage, which unwraps them before
        // dispatch.
        appToServerHubConnection!!.subscribeToEvent("MessageReceived", this)

        // A failed connect is only logged here; this method schedules no retry itself.
        try {
            appToServerHubConnection!!.connect()
        } catch (e: Exception) {
            Log.d("connect error", e.message)
        }
    }

    /**
     * Returns true only when the hub is already connected. Otherwise it starts a connect and
     * returns false, so the caller's send is dropped rather than queued. A null hub fails at the
     * !!, and hub?.connect() in the catch then does nothing. If the first connect throws, the
     * catch tries once more, and an exception from that second attempt reaches the caller.
     */
    private fun checkHubConnection(hub: HubConnection?): Boolean {
        try {
            if (!hub!!.isConnected) {
                hub.connect()
            } else {
                return true
            }
        } catch (e: Exception) {
            hub?.connect()
        }

        return false
    }

    /**
     * The try is needed because the second connect attempt inside checkHubConnection can throw.
     */
    fun reconnect() {
        try {
            checkHubConnection(appToServerHubConnection)
        } catch (e: Exception) {
            Log.d("reconnect error", e.message)
        }
    }

    /**
     * Clears the retry flag and detaches this listener before disconnecting, so this object is not
     * asked to reconnect during the shutdown. The companion field still holds the old connection,
     * so a later send through checkHubConnection calls connect() on that object.
     */
    fun destroyConnection() {
        if (appToServerHubConnection != null) {
            retryConnection = false
            // unsubscribe app server connection
            appToServerHubConnection!!.removeListener(this)
            appToServerHubConnection?.unSubscribeFromEvent("MessageReceived", this)
            appToServerHubConnection?.disconnect()
        }
    }

    /**
     * Used for acknowledgements: the received target is sent back together with a short code
     * string.
     */
    private fun sendMessage(method: String, msg: String) {
        if (checkHubConnection(appToServerHubConnection)) {
            appToServerHubConnection!!.invoke(method, msg)
        }
    }

    /**
     * The data object goes to the hub's invoke unchanged. When the hub is not connected, the call
     * starts a connect and drops this send.
     */
    fun invokeMethod(method: String, data: Any) {
        if (checkHubConnection(appToServerHubConnection)) {
            appToServerHubConnection!!.invoke(method, data)
        }
    }

    /**
     * If the last position is the discuss screen, "reconnectDiscussSignal" is posted before the
     * position is sent again. If setSignalPosition was never called, the initial
     * SignalRSetPosition(0, 0) is sent.
     */
    override fun onConnected() {
        retryConnection = false

        if (checkHubConnection(appToServerHubConnection)) {
            if (signalRLastPosition.position == SignalRPositions.DISCUSS.value) {
                EventBus.getDefault().post(GenericEvent("reconnectDiscussSignal"))
            }
            invokeMethod(SignalMethods.SET_POSITION.value, signalRLastPosition)
        }
    }

    /**
     * Each call enqueues a new one-time request with no unique name, so repeated disconnects can
     * queue several reconnect jobs.
     */
    override fun onDisconnected() {
        retryConnection = true
        runReconnectionWorker()
    }

    /** The hub's "MessageReceived" carries [target, payload]: handled as that target's own message. */
    override fun onEventMessage(hubMessage: HubMessage) {
        // asString needs the first argument to be a JSON string. An empty argument array throws
        // here, and that is outside handleMessage's try/catch.
        handleMessage(HubMessage(hubMessage.arguments[0].asString, hubMessage.arguments.copyOfRange(1, hubMessage.arguments.size)))
    }

    override fun onMessage(hubMessage: HubMessage) {
        handleMessage(hubMessage)
    }

    /**
     * Errors take the same path as disconnects: the retry flag is set and a reconnect job is
     * enqueued.
     */
    override fun onError(ex: Exception) {
        retryConnection = true
        runReconnectionWorker()
    }

    /**
     * The job waits 3 seconds, runs only while a network is connected, and, if it asks to retry,
     * waits a linearly growing delay in 10-second steps.
     */
    private fun runReconnectionWorker() {
        if (retryConnection) {

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val someWork = OneTimeWorkRequest
                .Builder(ReconnectSignalWorker::class.java)
                .setInitialDelay(3, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    10000,
                    TimeUnit.MILLISECONDS
                ).build()
            WorkManager.getInstance().enqueue(someWork)
        }
    }

    /**
     * Targets are checked in order, the first match wins, and unknown targets are ignored. The
     * acknowledgement is sent before parsing, so it goes out even if the payload later fails to
     * parse. Any exception (a null message, a missing argument, malformed JSON or a null field) is
     * only logged, and the message is dropped.
     */
    private fun handleMessage(hubMessage: HubMessage?) {
        try {
            when {
                hubMessage!!.target == SignalMethods.SYNC.value -> {
                    sendMessage(hubMessage.target, "0")
                    loadAppData()
                }

                hubMessage.target == SignalMethods.TILES_DATA.value -> {
                    sendMessage(hubMessage.target, "1")

                    val mPostData = getSignalDataArray(hubMessage)

                    // The first argument must be a JSON array of tiles; its elements are stored in
                    // the database in one list.
                    val tiles = Gson().fromJson(mPostData, Array<FullTiles>::class.java)
                    insertTilesDataToDB(tiles.toList())
                }

                hubMessage.target == SignalMethods.TILE_CLICK.value -> {
                    sendMessage(hubMessage.target, "2")

                    val mPostData: JsonObject = getSignalData(hubMessage)

                    val tile = TileAdapterModel()
                    // toString() gives the JSON text of the value, so both "12" and 12 become 12
                    // once the quotes are removed. A missing "msg" becomes the text "null", which
                    // toInt rejects, and the catch below logs it.
                    val tileId = mPostData["msg"].toString().replace("\"", "").toInt()
                    val originalTile = getTileById(tileId)

                    tile.serverId = originalTile.serverId
                    tile.parentId = originalTile.parentId
                    tile.order = originalTile.order
                    tile.title = originalTile.title
                    tile.description = originalTile.description
                    tile.coverUrl = originalTile.coverUrl
                    tile.coverJson = originalTile.coverJson
                    // The conversion truncates toward zero; for example, 33.7 becomes 33.
                    tile.percentWidth = originalTile.percentWidth.toDouble().toInt()
                    tile.backgroundImage = originalTile.backgroundImage
                    tile.beforeVideo = originalTile.beforeVideo
                    tile.barColor = originalTile.barColor
                    tile.toolbarFontColor = originalTile.barFontColor
                    tile.price = originalTile.price
                    tile.priceActive = originalTile.priceActive
                    tile.event = originalTile.event
                    tile.preReqId = originalTile.preReqId
                    tile.liked = originalTile.liked
                    tile.comments = originalTile.comments

                    tile.likeCount = originalTile.likeCount
                    tile.share = originalTile.share
                    tile.cmCount = originalTile.cmCount
                    tile.viewCount = originalTile.viewCount

                    tile.eventData = originalTile.eventData
                    // Overrides the preReqId copied a few lines above, so the tile passed to
                    // eventClick always has preReqId 0, whatever the stored tile holds.
                    tile.preReqId = 0

                    eventClick(tile)
                }

                hubMessage.target == SignalMethods.SHOW_MESSAGE.value -> {
                    sendMessage(hubMessage.target, "3")

                    val mPostData = getSignalData(hubMessage)

                    // replace removes every double quote from the JSON text, not only the outer
                    // pair.
                    EventBus.getDefault()
                        .post(PushEvent(AppSchema.getInstance().showMessage, mPostData["msg"].toString().replace("\"", "")))
                }

                hubMessage.target == SignalMethods.SHOW_VIDEO.value -> {
                    sendMessage(hubMessage.target, "4")

                    val mPostData: JsonObject = getSignalData(hubMessage)

                    val video = mPostData["msg"].toString().replace("\"", "")

                    val tile = TileAdapterModel()
                    // The same quote-stripped value is set as both eventData and share on an
                    // otherwise empty tile.
                    tile.eventData = video
                    tile.share = video
                    EventBus.getDefault().post(Event(AppSchema.getInstance().videoFromSignalR, tile))
                }

                hubMessage.target == SignalMethods.CLOSE_APP.value -> {
                    sendMessage(hubMessage.target, "5")

                    EventBus.getDefault().post(LoadAppEvent(AppSchema.getInstance().closeApp))
                }

                hubMessage.target == SignalMethods.DISCUSS_ADD_MESSAGE.value -> {
                    sendMessage(hubMessage.target, "6")

                    val data = getSignalData(hubMessage)

                    val comment = Gson().fromJson(data, DiscussComments::class.java)

                    EventBus.getDefault().post(GenericEvent("discussNewMessage", comment))
                }

                hubMessage.target == SignalMethods.GET_MESSAGE.value -> {
                    sendMessage(hubMessage.target, "7")

                    val data = getSignalData(hubMessage)

                    val commentResponse = Gson().fromJson(data, DiscussCommentResponse::class.java)

                    EventBus.getDefault().post(GenericEvent("discussGetMessage", commentResponse))
                }

                hubMessage.target == SignalMethods.DISCUSS_ADD_MESSAGE_ARRAY.value -> {
                    sendMessage(hubMessage.target, "8")

                    val dataArray = getSignalDataArray(hubMessage)

                    val newMsgs = mutableListOf<DiscussComments>()
                    // Each element is parsed on its own. One element that fails to parse aborts
                    // the whole batch, and nothing is posted.
                    for (data in dataArray) {
                        val newMsg = Gson().fromJson(data, DiscussComments::class.java)
                        newMsgs.add(newMsg)
                    }

                    EventBus.getDefault().post(GenericEvent("discussNewMessageArray", newMsgs))
                }

                // This branch and the member, delete, comment and survey branches below send no
                // acknowledgement.
                hubMessage.target == SignalMethods.GET_SYSTEM_MESSAGE.value -> {
                    val data = getSignalData(hubMessage)

                    val systemMsg = Gson().fromJson(data, SystemMessage::class.java)

                    EventBus.getDefault().post(GenericEvent("systemMessage", systemMsg))
                }

                hubMessage.target == SignalMethods.MEMBER_ENTER_FORUM.value -> {
                    val data = getSignalData(hubMessage)

                    val onlineMember = Gson().fromJson(data, OnlineMembers::class.java)

                    EventBus.getDefault().post(GenericEvent("memberEnterForum", onlineMember))
                }

                hubMessage.target == SignalMethods.MEMBER_LEFT_FORUM.value -> {
                    val data = getSignalData(hubMessage)

                    val onlineMember = Gson().fromJson(data, OnlineMembers::class.java)

                    EventBus.getDefault().post(GenericEvent("memberLeftForum", onlineMember))
                }

                hubMessage.target == SignalMethods.GET_ONLINE_MEMBERS.value -> {
                    val dataArray = getSignalDataArray(hubMessage)

                    val onlineMembers = mutableListOf<OnlineMembers>()
                    for (data in dataArray) {
                        val onlineMember = Gson().fromJson(data, OnlineMembers::class.java)
                        onlineMembers.add(onlineMember)
                    }

                    EventBus.getDefault().post(GenericEvent("getCurrentOnlineMembers", onlineMembers))
                }

                // The acknowledgement carries the target name itself rather than a numeric code.
                hubMessage.target == SignalMethods.SUBSCRIBE_TILE_INFO.value -> {
                    sendMessage(
                        hubMessage.target,
                        SignalMethods.SUBSCRIBE_TILE_INFO.value
                    )

                    val dataArray: JsonArray = getSignalDataArray(hubMessage)
                    val tilesInfo: List<SignalTileInfoData> =
                        Gson().fromJson(
                            dataArray.asJsonArray,
                            Array<SignalTileInfoData>::class.java
                        ).toList()

                    val fullTilesDao: FullTilesDao = MApp.database!!.fullTilesDao
                    // Rows are updated one at a time. A null field fails its !! partway through
                    // the list, and the rows updated before it stay changed.
                    tilesInfo.forEach { newTilesInfo ->
                        fullTilesDao.updateTileSocialInfo(
                            newTilesInfo.isLiked!!,
                            newTilesInfo.likeCount!!,
                            newTilesInfo.commentCount!!,
                            newTilesInfo.viewedCount!!,
                            newTilesInfo.tileId!!
                        )
                    }
                }

                hubMessage.target == SignalMethods.DELETE_MSG_FORUM.value -> {
                    // JsonPrimitive.asInt accepts both a number and a numeric string, so 7 and "7"
                    // both give 7.
                    val msgId: Int = getSignalDataPrimitive(hubMessage).asInt

                    EventBus.getDefault().post(GenericEvent("DeleteMsgForum", msgId))
                }

                hubMessage.target == SignalMethods.SUBSCRIBE_EX_FILE_INFO.value -> {
                    sendMessage(
                        hubMessage.target,
                        SignalMethods.SUBSCRIBE_EX_FILE_INFO.value
                    )

                    val dataArray: JsonArray = getSignalDataArray(hubMessage)
                    val exFilesInfo: List<ExFileInfo> =
                        Gson().fromJson(dataArray.asJsonArray, Array<ExFileInfo>::class.java)
                            .toList()

                    // Each file info is serialized back to JSON and posted as its own event, so
                    // listeners get one event per file.
                    exFilesInfo.forEach { newExFilesInfo ->
                        EventBus.getDefault().post(
                            SignalREvent(
                                SignalMethods.SUBSCRIBE_EX_FILE_INFO.value,
                                Gson().toJson(newExFilesInfo, ExFileInfo::class.java)
                            )
                        )
                    }
                }

                hubMessage.target == SignalMethods.GET_ALL_COMMENTS.value -> {
                    val dataArray = getSignalDataArray(hubMessage)

                    val comments = Gson().fromJson(dataArray.asJsonArray, Array<DiscussComments>::class.java).toList()

                    EventBus.getDefault().post(GenericEvent(SignalMethods.GET_ALL_COMMENTS.value, comments))
                }

                hubMessage.target == SignalMethods.GET_SEND_CONFIRM.value -> {
                    val dataArray = getSignalData(hubMessage)

                    // The first argument must be a JSON object here.
                    val comments = Gson().fromJson(dataArray.asJsonObject, DiscussComments::class.java)

                    EventBus.getDefault().post(GenericEvent(SignalMethods.GET_SEND_CONFIRM.value, comments))
                }

                hubMessage.target == SignalMethods.GET_OTHERS_COMMENTS.value -> {
                    val dataArray = getSignalDataArray(hubMessage)

                    val comments = Gson().fromJson(dataArray.asJsonArray, Array<DiscussComments>::class.java).toList()

                    EventBus.getDefault().post(GenericEvent(SignalMethods.GET_OTHERS_COMMENTS.value, comments))
                }

                // The surveys are posted as a List, converted from the parsed array.
                hubMessage.target == SignalMethods.SET_SURVEYS.value -> {
                    val dataArray = getSignalDataArray(hubMessage)

                    val surveys = Gson().fromJson(dataArray.asJsonArray, Array<SurveyAnswers>::class.java)

                    EventBus.getDefault().post(GenericEvent(SignalMethods.SET_SURVEYS.value, surveys.toList()))
                }
            }
        } catch (exception: Exception) {
            Log.d("handleMessage Error", exception.message)
        }
    }

    /**
     * Reads only the first argument; any extra arguments are ignored. If that argument is not a
     * JSON object, Gson throws, and the exception reaches handleMessage's catch.
     */
    private fun getSignalData(hubMessage: HubMessage): JsonObject {
        return Gson().fromJson(
            hubMessage.arguments[0],
            JsonObject::class.java
        )
    }

    /**
     * Same as getSignalData, but the first argument must be a JSON array.
     */
    private fun getSignalDataArray(hubMessage: HubMessage): JsonArray {
        return Gson().fromJson(
            hubMessage.arguments[0],
            JsonArray::class.java
        )
    }

    /**
     * Same as getSignalData, but the first argument must be a single JSON value such as a number
     * or a string.
     */
    private fun getSignalDataPrimitive(hubMessage: HubMessage): JsonPrimitive {
        return Gson().fromJson(
            hubMessage.arguments[0],
            JsonPrimitive::class.java
        )
    }

    /**
     * All the mutable connection state is kept here, so it is shared by every caller of instance()
     * and by every listener callback.
     */
    companion object {

        private const val headerAuth = ""
        /**
         * Public and shared; every send, connect and disconnect in this class goes through this
         * one reference.
         */
        var appToServerHubConnection: HubConnection? = null

        private val hubUrl = ApiService.baseUrl + "AppuserHub"
        private val serverToAppHub = ApiService.baseUrl + "ServerToAppHub"

        /**
         * Set to true by onDisconnected and onError, and to false by onConnected and
         * destroyConnection. runReconnectionWorker enqueues work only while it is true.
         */
        private var retryConnection = false

        private var webSocket: SignalRWebSocket? = null

        private var url: String = ""
        private var serverToAppUrl: String = ""

        /**
         * Holds the position that onConnected resends after every successful connect.
         */
        private var signalRLastPosition: SignalRSetPosition = SignalRSetPosition(0, 0)

        /**
         * Every instance() call replaces this context, so it holds the most recent caller's
         * context.
         */
        lateinit var mContext: Context

        /**
         * Creates the shared object on first use and returns that same object on every later call.
         */
        fun instance(context: Context): SignalRWebSocket {
            mContext = context
            if (webSocket == null)
                webSocket = SignalRWebSocket()

            return webSocket as SignalRWebSocket
        }
    }
}
