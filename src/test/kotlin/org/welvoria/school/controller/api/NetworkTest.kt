package org.welvoria.school.controller.api

import ir.hamiResane.lib.Utils
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.welvoria.school.TestServer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getZip
import org.welvoria.school.controller.extention.setLike
import org.welvoria.school.controller.extention.setUnLike
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.model.signalr.SignalRPositions
import org.welvoria.school.model.signalr.SignalRSetPosition
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.local.discusscomment.SignalRSendComment
import org.welvoria.school.mvvm.data.models.remote.response.discusscomment.DiscussCommentResponse

/** The app's network classes (ApiService, RetrofitInstance, SignalRWebSocket, getZip) against the backend. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    private val mobile = "09120000001"
    /**
     * Runs when each test instance is created, so the number is stored before any test body runs.
     */
    private val backend = TestServer.signIn(mobile)
    /**
     * A getter, so every read calls getuserToken again with the number and the app key.
     */
    private val token get() = Utils.getInstance().getuserToken(mobile, MApp.dataParser.appKey)
    /**
     * Wraps a string as a text/plain request body, the form the API methods take for their fields.
     */
    private fun text(v: String) = v.toRequestBody("text/plain".toMediaType())
    /**
     * Runs the block on the IO dispatcher and waits for its result, keeping database calls off the
     * calling thread.
     */
    private fun <T> io(block: () -> T) = runBlocking(Dispatchers.IO) { block() }

    /** Runs the main looper (and its clock) until check holds, up to 10 s. */
    private fun waitFor(check: () -> Boolean) = TestServer.waitFor(200, Duration.ofMillis(50), check)

    @Test
    fun syncRoundTripCarriesTheAccessGroupSent() {
        // The last field is the access group sent, and the answer's data echoes it back as
        // accessId.
        val sync = ApiService.apiInterface.getSyncData(token, text("0"), text("61"), text("35"), text("test"), text("d1"), text("7"))
            .execute().body()!!
        assertEquals(1, sync["result"].asInt)
        assertEquals(7, sync["data"].asJsonObject["accessId"].asInt)
    }

    @Test
    fun likeAndUnlikeUpdateTheTileCountHereAndOnTheServer() {
        // Tile 21 is inserted locally first, so setLike has a stored row whose likeCount it can
        // change.
        io { MApp.database!!.fullTilesDao.insertTile(FullTiles().apply { id = 21; serverId = 21; title = "t21" }) }
        "21".setLike()
        // Both sides must agree: the local count becomes 1 and the server's like set for tile 21
        // holds exactly this number.
        waitFor { io { MApp.database!!.fullTilesDao[21].likeCount } == 1 && synchronized(backend) { backend.likes[21] } == setOf(mobile) }
        "21".setUnLike()
        // Unlike reverses both sides: the count returns to 0 and the server's set is empty but
        // still present, since !! fails on a missing entry.
        waitFor { io { MApp.database!!.fullTilesDao[21].likeCount } == 0 && synchronized(backend) { backend.likes[21] }!!.isEmpty() }
    }

    @Test
    fun commentPostedIsReadBackUnderTheUsersToken() = runBlocking {
        // The comment is sent with no user field, so the author can only come from the request's
        // token.
        RetrofitInstance.api.addComment(text("31"), text("Nice lesson"))
        val comment = RetrofitInstance.api.getComments(text("31")).body()!!.comments!!.single()
        assertEquals("Nice lesson", comment.content)
        assertEquals(mobile, comment.userAuthor) // the interceptor's token named the user
    }

    @Test
    fun forumMessageSentToItsUrlAndAFileLikeReachTheServer() = runBlocking {
        // The path is passed as an argument, so this call reaches the url given here. The last
        // comment recorded for forum 43 must be the text sent.
        RetrofitInstance.api.addForumDetailsDynamic("api/AddForumDtl", text("By its url"), text("43"), text("0"), text("0"), text(""))
        assertEquals("By its url", synchronized(backend) { backend.forum[43]!!.last()["comment"].asString })
        assertTrue(RetrofitInstance.api.setExFileLike(text("lesson.pdf")).isSuccessful)
        // The backend records each request with its kind and fields, and the newest setexfilelike
        // entry must carry the file name as link.
        assertEquals("lesson.pdf", synchronized(backend) { backend.received.last { it["kind"].asString == "setexfilelike" } }["fields"].asJsonObject["link"].asString)
    }

    /**
     * Set by onGeneric once the hub's message comes back, and null until then.
     */
    private var delivered: DiscussCommentResponse? = null

    @Subscribe
    fun onGeneric(event: GenericEvent) {
        // Only discussGetMessage events are kept, and every other generic event is ignored.
        if (event.message == "discussGetMessage") delivered = event.dataModel as DiscussCommentResponse
    }

    @Test
    fun forumMessageSentOverTheHubComesBackDelivered() {
        val hub = SignalRWebSocket.instance(MApp.applicationContext())
        hub.connectToHub(token)
        // Nothing is sent until the hub connection reports connected.
        waitFor { SignalRWebSocket.appToServerHubConnection!!.isConnected }
        // Registered only for the send, and unregistered in finally, so a failed assertion cannot
        // leave this instance subscribed.
        EventBus.getDefault().register(this)
        try {
            // Sets the discuss position for item 41 before the message for that item is sent.
            hub.setSignalPosition(SignalRSetPosition(SignalRPositions.DISCUSS.value, 41))
            hub.invokeMethod(SignalMethods.SEND_MESSAGE.value, SignalRSendComment("Hello class", "41", 0, 0, 7))
            waitFor { delivered != null }
            // param_1 carries the 7 passed as the comment's last argument.
            assertEquals("7", delivered!!.param_1)
            assertEquals("Hello class", synchronized(backend) { backend.forum[41]!!.last()["comment"].asString })
        } finally {
            EventBus.getDefault().unregister(this)
            // Closes the hub so that no connection from this test is left open.
            hub.destroyConnection()
        }
    }

    @Test
    fun baseDataZipIsDownloadedOpenedWithTheAppKeyAndImported() {
        // The download and import finish off the test thread, so the test waits until the stored
        // tile count equals the backend's tile count.
        getZip("school.zip", "school", force = true)
        waitFor { io { MApp.database!!.fullTilesDao.Count() } == backend.tiles.size }
    }
}
