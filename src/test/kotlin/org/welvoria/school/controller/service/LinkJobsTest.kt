/*
 * Robolectric tests that drive the app's SignalR hub client, its WorkManager reconnect and log
 * workers, the push-token upload, notification channels and call handling against an in-process
 * TestServer backend. The backend is signed in as one mobile number. Before each test the network
 * is made validated, WorkManager is rebuilt, one tile (21) is stored, and this class registers on
 * EventBus so every posted event lands in events. Tests then poll with waitFor until
 * backend.received or events show the expected reaction. After each test the backend sync ends,
 * the subscription is dropped and the shared hub connection is destroyed, so no link or subscriber
 * carries into the next test.
 */
package org.welvoria.school.controller.service

import android.app.NotificationManager
import android.content.Context
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Utils
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import org.welvoria.school.AppStart
import org.welvoria.school.TestServer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.setLogs
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.eventBus.SignalREvent
import org.welvoria.school.view.MainActivity

/** The SignalR link and its events, the reconnect and log workers, push token, channels, calls. */
@RunWith(RobolectricTestRunner::class)
class LinkJobsTest {

    /**
     * The user whose token opens the hub. The acknowledgement check compares each received
     * message's user field to this value.
     */
    private val mobile = "09120000001"
    private val backend = TestServer.signIn(mobile)
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Every event posted on EventBus while this instance is registered. on() runs on whichever
     * thread posts, which is EventBus's default posting mode, so adds and reads share this list's
     * lock.
     */
    private val events = ArrayList<Any>()
    /**
     * A getter rather than a stored value, so each use asks SignalRWebSocket.instance(ctx) again.
     */
    private val hub get() = SignalRWebSocket.instance(ctx)
    /**
     * Runs block on Dispatchers.IO and blocks the caller until it returns. This keeps Room calls
     * off the main thread, where Room rejects queries unless told otherwise.
     */
    private fun <T> io(block: () -> T) = runBlocking(Dispatchers.IO) { block() }
    /**
     * A snapshot, taken under the backend lock, of the messages whose "kind" equals kind. Callers
     * can count it while the server keeps appending.
     */
    private fun received(kind: String) = synchronized(backend) { backend.received.filter { it["kind"].asString == kind } }
    /**
     * False both when no connection object exists yet and when one exists but is not connected.
     */
    private fun connected() = SignalRWebSocket.appToServerHubConnection?.isConnected == true

    /**
     * Every wait in this class passes the same limits, 200 and a 50 ms step, to
     * TestServer.waitFor.
     */
    private fun waitFor(check: () -> Boolean) = TestServer.waitFor(200, Duration.ofMillis(50), check)

    /**
     * Subscribed to Any, so with EventBus's event inheritance every posted type reaches it.
     */
    @Subscribe
    fun on(event: Any) {
        // Events are only ever appended; tests that count them must use text that earlier steps
        // did not post.
        synchronized(events) { events.add(event) }
    }

    /**
     * True if any recorded event of type T satisfies match. reified lets filterIsInstance check T
     * at run time.
     */
    private inline fun <reified T> seen(crossinline match: (T) -> Boolean) = synchronized(events) { events.filterIsInstance<T>().any { match(it) } }

    @Before
    fun start() {
        // online: WorkManager's network constraint asks for a validated network
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        // A capability set holding VALIDATED is attached to the current active network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // MApp starts WorkManager once a JVM; each Robolectric test has an app of its own, so bind a fresh one to it.
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            // Both static WorkManagerImpl singletons are nulled by reflection.
            // WorkManager.initialize throws if an instance is already set, and getInstance would
            // otherwise keep returning one bound to an earlier test's application.
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        WorkManager.initialize(ctx, Configuration.Builder().build())
        // Tile 21 with event "simple": tileClick "21" must resolve to it, and the log test reads
        // its viewCount.
        io { MApp.database!!.fullTilesDao.insertTile(FullTiles().apply { id = 21; serverId = 21; title = "t21"; event = "simple" }) }
        // From here until stop(), every EventBus post is recorded in events.
        EventBus.getDefault().register(this)
    }

    @After
    fun stop() {
        // Sync ends first, then recording stops and the hub link is torn down. The next test
        // therefore starts with no connection on the shared SignalRWebSocket.
        TestServer.endSync()
        EventBus.getDefault().unregister(this)
        hub.destroyConnection()
    }

    @Test
    fun hubEventsAreActedOnAndAcknowledged() {
        // The token built from mobile and the app key goes into the hub URL. That is how the
        // backend attributes acknowledgements to this user.
        hub.connectToHub(Utils.getInstance().getuserToken(mobile, MApp.dataParser.appKey))
        waitFor { connected() }
        // One comment payload, reused for both comment lists and for discussAddMessage.
        val comment = mapOf("id" to 5, "comment" to "hi")
        // Eleven hub methods are sent in order. Only the reaction to the last, discussAddMessage,
        // is waited for before the earlier ones are checked.
        backend.sendToAll("showMessage", mapOf("msg" to "Class starts"))
        backend.sendToAll("showVideo", mapOf("msg" to "intro.mp4"))
        backend.sendToAll("closeApp", mapOf<String, Any>())
        backend.sendToAll("tileClick", mapOf("msg" to "21"))
        // tilesArray creates tile 22, and TileInfo then gives it likeCount 5. Both are read back
        // from Room below.
        backend.sendToAll("tilesArray", listOf(mapOf("id" to 22, "serverId" to 22, "title" to "new tile")))
        backend.sendToAll("TileInfo", listOf(mapOf("tileId" to 22, "isLiked" to true, "likeCount" to 5, "commentCount" to 2, "viewedCount" to 9)))
        backend.sendToAll("ExFileInfo", listOf(mapOf("fileLink" to "a.mp4", "likeCount" to 1)))
        backend.sendToAll("getAllComments", listOf(comment))
        backend.sendToAll("getOthersComments", listOf(comment))
        backend.sendToAll("SetSurveys", listOf(mapOf("id" to 3, "itemtitle" to "Yes")))
        backend.sendToAll("discussAddMessage", comment)
        waitFor { seen<GenericEvent> { it.message == "discussNewMessage" } }

        assertTrue(seen<PushEvent> { it.message == AppSchema.instance.showMessage && it.contents == "Class starts" })
        assertTrue(seen<Event> { it.message == AppSchema.instance.videoFromSignalR && it.item.eventData == "intro.mp4" })
        assertTrue(seen<LoadAppEvent> { it.message == AppSchema.instance.closeApp })
        // tileClick "21" looks up stored tile 21 and posts an Event whose message is that tile's
        // event field, "simple".
        assertTrue(seen<Event> { it.message == "simple" && it.item.serverId == 21 })
        assertEquals("new tile", io { MApp.database!!.fullTilesDao[22].title })
        assertEquals(5, io { MApp.database!!.fullTilesDao[22].likeCount })
        assertTrue(seen<SignalREvent> { it.method == "ExFileInfo" && it.data.contains("a.mp4") })
        // Each of the three lists was sent with one element, so each matching GenericEvent must
        // carry a list of size 1.
        listOf("getAllComments", "getOthersComments", "SetSurveys").forEach { name ->
            assertTrue(name, seen<GenericEvent> { it.message == name && (it.dataModel as List<*>).size == 1 })
        }
        // acknowledged as the code does, under the user the hub URL's token names
        mapOf("showMessage" to "3", "showVideo" to "4", "closeApp" to "5", "tileClick" to "2", "tilesArray" to "1", "TileInfo" to "TileInfo")
            .forEach { (kind, ack) -> assertTrue(kind, received(kind).any { it["user"].asString == mobile && it["raw"].asString == ack }) }
    }

    @Test
    fun afterSignUpAndAfterAPauseTheUserHasOneLinkAndOneEventGivesOneReaction() {
        // The returned activity is paused and resumed later in this test.
        val main = AppStart().run()  // the welcome step connects, then the main screen connects again
        /** One link for the user, on which one "showMessage" gives one reaction. */
        fun once(msg: String) {
            // First the client side must be connected, then the server must hold exactly one
            // connection for this user. This catches the second connect made by the main screen.
            waitFor { connected() }
            waitFor { synchronized(backend) { backend.hub.conns.values.count { it.user == mobile } } == 1 }
            // Baseline acknowledgement count, so the new acknowledgement is measured against it.
            val acks = received("showMessage").size
            backend.sendToAll("showMessage", mapOf("msg" to msg))
            waitFor { received("showMessage").size > acks }
            Thread.sleep(500)  // time for a second link's copy to arrive
            waitFor { true }
            // Exactly one PushEvent and exactly one new acknowledgement: a duplicate link or a
            // duplicate subscriber would make either count 2.
            assertEquals(1, synchronized(events) { events.filterIsInstance<PushEvent>().count { it.contents == msg } })
            assertEquals(acks + 1, received("showMessage").size)
        }
        once("Once")
        // The user switches to another app and back: the pause ends the link, the resume brings it back.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(main); callActivityOnResume(main) }
        // A different text, because events is not cleared between rounds and the count at the
        // assertion filters by contents.
        once("After coming back")
    }

    @Test
    fun lostLinkIsReconnectedByTheWorker() {
        hub.connectToHub(Utils.getInstance().getuserToken(mobile, MApp.dataParser.appKey))
        waitFor { connected() }
        // The disconnect comes from the client, so only the app's own reconnect path can restore
        // the link.
        SignalRWebSocket.appToServerHubConnection!!.disconnect()
        waitFor { !connected() }
        waitFor { connected() }  // the worker waits its 3 s on the looper's clock, then reconnects
        // The worker is tagged with its class name. A non-empty list shows the reconnect went
        // through WorkManager.
        assertTrue(WorkManager.getInstance(ctx).getWorkInfosByTag(ReconnectSignalWorker::class.java.name).get().isNotEmpty())
    }

    @Test
    fun usageLogIsSentByTheWorkerAndStudiedCountersApplied() {
        // Enqueues the log worker for tile 21.
        initSendLogWorker(21, LogType.Action, LogPosition.Search)
        // The backend holds the tileId field as text, hence the comparison with "21".
        waitFor { received("setlog").any { it["fields"].asJsonObject["tileId"].asString == "21" } }
        setLogs("21")
        // Passes only when tile 21's stored viewCount is positive and equals the backend's view
        // count for 21, so both sides must have applied the counters.
        waitFor { io { MApp.database!!.fullTilesDao[21].viewCount }.let { it > 0 && it == synchronized(backend) { backend.views[21] } } }
    }

    @Test
    fun startUpSendsPushTokenMakesChannelsAndCallsPauseTheAudio() {
        // Only create() runs, so everything checked below happens during onCreate.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val pushToken = ctx.getSharedPreferences("push_manager", Context.MODE_PRIVATE).getString("token", null)
        // The token stored in the "push_manager" preferences must reach the backend as firebaseid.
        waitFor { received("firebase").any { it["fields"].asJsonObject["firebaseid"].asString == pushToken } }
        val channels = (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notificationChannels.map { it.id }
        // containsAll, so further channels may exist besides these three.
        assertTrue(channels.containsAll(listOf("default_channel", "channel_global_notifications", "channel_reminder_notifications")))

        val source = DataSource.toDataSource("lesson.mp3")
        // Media info for "lesson.mp3" with a 60000 ms duration and no preparation delay. This lets
        // the shadow player's prepare() succeed at once.
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(60000, 0))
        activity.mediaPlayer = MediaPlayer().apply { setDataSource("lesson.mp3"); prepare(); start() }
        val phone = shadowOf(ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // The shadow notifies registered call-state listeners directly, so the player is checked
        // right after each change: paused while ringing, playing again when idle.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        assertFalse(activity.mediaPlayer!!.isPlaying)
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertTrue(activity.mediaPlayer!!.isPlaying)
    }
}
