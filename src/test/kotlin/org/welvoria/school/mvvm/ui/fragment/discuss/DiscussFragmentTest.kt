/*
 * Robolectric tests of the forum screen, DiscussFragment, for forum "7". The forum talks to the
 * TestServer backend over the real SignalR hub connection. openForum connects the hub as the
 * signed-in user, then hosts the fragment in a FragmentActivity kept in screen. closeForum ends
 * backend sync, destroys that activity and the hub connection, and removes forum 7's online
 * members. Messages are seeded with backend.hub.postForum and checked on the backend through
 * forumOf(7), and locally through the Room pending and last-submitted rows or the adapter's differ
 * list. Sending while holding synchronized(backend) keeps the hub from answering, so a test can
 * observe the pending state before delivery.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import ir.hamiResane.lib.Utils
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.TestServer.waitFor
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers
import org.welvoria.school.view.MainScreen

/** The forum over the backend's hub: send, receive, attach, reply, delete, play, download, members, resend. */
@RunWith(RobolectricTestRunner::class)
class DiscussFragmentTest {

    /**
     * me signs in and opens the hub; other posts messages that the forum must show as someone
     * else's.
     */
    private val me = "09120000021"
    private val other = "09120000022"
    private val backend = TestServer.signIn(me)
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The last opened activity, so closeForum can destroy it. It is null when none was opened or
     * when a test destroyed it itself.
     */
    private var screen: ActivityController<FragmentActivity>? = null
    /**
     * Forum 7's pending messages paired with its last submitted id, read on the IO dispatcher.
     */
    private fun rows() = runBlocking(Dispatchers.IO) { MApp.database!!.discussDao.getPendingMessages("7") to MApp.database!!.discussDao.getLastSubmittedId("7") }

    /**
     * Runs a Room call with the main looper still running. Each Room transaction holds one of Room's
     * four shared IO threads until its caller resumes on the main thread: with the test thread (the
     * main thread) blocked on a Room call while forums start transactions, each on its own database,
     * all four can be held and none freed.
     */
    private fun <T> io(work: suspend () -> T): T {
        // Started outside any blocking call, so the test thread stays free to run the main looper
        // inside waitFor.
        val result = GlobalScope.async(Dispatchers.IO) { work() }
        waitFor { result.isCompleted }
        // Called only after completion, so await returns without suspending.
        return runBlocking { result.await() }
    }

    /**
     * Ends the forum and its hub connection: else an earlier test's forum stays on the process-wide
     * EventBus, its connection open, and answers every later hub event with Room transactions on
     * its own database.
     */
    @After
    fun closeForum() {
        TestServer.endSync()
        // Safe calls, since screen is null for tests that never opened a forum or that already
        // destroyed it.
        screen?.pause()?.stop()?.destroy()
        // Destroyed after the activity, so the forum is gone before its hub link is.
        SignalRWebSocket.instance(ctx).destroyConnection()
        io { MApp.database!!.onlineMembersDao.deleteAllOnlineMembers("7") } // after the forum's own queued writes
    }

    private fun openForum(jsonContent: String? = null): FragmentActivity {
        // The hub is connected before the fragment exists, so the forum finds a live link from the
        // start.
        SignalRWebSocket.instance(ctx).connectToHub(Utils.getInstance().getuserToken(me, MApp.dataParser.appKey))
        waitFor { SignalRWebSocket.appToServerHubConnection?.isConnected == true }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).also { screen = it }.setup().get()
        // eventData "7" is the forum id that rows(), post() and forumOf(7) all use.
        val forum = DiscussFragment.newInstance(TileAdapterModel().apply { serverId = 70; eventData = "7" }, jsonContent)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, forum).commitNow()
        // Drains the main looper so the fragment's posted start-up work runs before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Posts a message to forum 7 on the backend (stored there before the forum loads its thread). */
    private fun post(user: String, text: String, type: CommentType = CommentType.TEXT, file: String? = null): Int =
        synchronized(backend) {
            // A file name is wrapped as a JSON object with a "fileName" field; the backend returns
            // the stored message, whose id is returned.
            backend.hub.postForum(user, 7, text, 0, type.value, file?.let { JsonObject().apply { addProperty("fileName", it) } })["id"].asInt
        }

    /** The laid-out row showing message [id]. */
    private fun row(list: RecyclerView, id: Int): RecyclerView.ViewHolder {
        val adapter = list.adapter as DiscussAdapter
        // First wait for the item in the adapter's list, then give one layout pass before fetching
        // its holder. The !! fails if the row is still not laid out.
        waitFor { adapter.differ.currentList.any { it.id == id } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a layout pass
        return list.findViewHolderForAdapterPosition(adapter.differ.currentList.indexOfFirst { it.id == id })!!
    }

    /** Ends a swipe of [row] through the list's own ItemTouchHelper number [helper] (0 reply, 1 delete). */
    private fun swipe(list: RecyclerView, helper: Int, row: RecyclerView.ViewHolder, direction: Int) =
        (ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(list.getItemDecorationAt(helper)) as ItemTouchHelper.Callback).onSwiped(row, direction)

    @Test
    fun forumTileOpensTheThreadAndBackReturnsToThePage() {
        // Posted to forum 41, the one reached through MainScreen's tile 41, not forum 7.
        val id = synchronized(backend) { backend.hub.postForum(other, 41, "class starts at nine", 0, CommentType.TEXT.value, null)["id"].asInt }
        val main = MainScreen.start()
        // The home fragment is kept so the back press can be checked to return that same instance.
        val home = main.fragNavController.currentFrag
        eventClick(MainScreen.tile(41))
        waitFor { main.fragNavController.currentFrag is DiscussFragment }
        row(main.findViewById(R.id.rc_discuss_list), id)
        main.onBackPressed()
        waitFor { main.fragNavController.currentFrag === home }
        assertTrue(MApp.dataParser.pageHistory!!.isEmpty())
        // Otherwise the main screen stays registered on the process-wide EventBus into later
        // tests.
        EventBus.getDefault().unregister(main)
    }

    @Test
    fun sentMessageIsPendingThenDelivered() {
        // a forum with its own send endpoint, opened and left first: this one sends over the hub
        openForum("""{"api": "api/AddForumDtl"}""")
        // The first forum is fully destroyed before the second opens, so only the second one
        // sends.
        screen!!.pause().stop().destroy()
        val activity = openForum()
        synchronized(backend) { // the hub waits: the message stays pending
            activity.findViewById<EditText>(R.id.et_comment_type).setText("hello all")
            activity.findViewById<View>(R.id.btn_send_comment).performClick()
            // isSent 0 marks the row as still pending.
            waitFor { rows().first.any { it.comment == "hello all" && it.isSent == 0 } }
        }
        // Once the lock is released the hub answers: nothing stays pending and a submitted id is
        // recorded.
        waitFor { rows().first.isEmpty() && rows().second > 0 }
        val sent = synchronized(backend) { backend.forumOf(7).last() }
        assertEquals("hello all", sent["comment"].asString)
        // The recorded id is the one the backend assigned.
        assertEquals(sent["id"].asInt, rows().second)
    }

    @Test
    fun anotherMembersMessageIsReceived() {
        val activity = openForum()
        val adapter = (activity.findViewById<RecyclerView>(R.id.rc_discuss_list).adapter as DiscussAdapter)
        for (id in 5001..5002) {
            // Each message is awaited before the next is sent, so 5001 is listed before 5002.
            backend.sendToAll("discussAddMessage", mapOf("id" to id, "name" to "Sara", "comment" to "hi $id", "date" to "2024-01-01 10:00:00", "own" to false))
            waitFor { adapter.differ.currentList.any { it.id == id } }
        }
        // the newest is the list's last row, where the list is anchored
        assertEquals(listOf(5001, 5002), adapter.differ.currentList.takeLast(2).map { it.id })
        assertTrue(adapter.differ.currentList.last().own == false)
    }

    @Test
    fun onlineCountIsThisForumsMembers() {
        // A member stored for forum "8" before the forum opens; the dialog and the count must
        // leave it out.
        io { MApp.database!!.onlineMembersDao.upsertMember(OnlineMembers(1, "c-reza", "Reza", "8")) }
        val activity = openForum()
        val count = activity.findViewById<TextView>(R.id.tv_online_members_count)
        val forum = activity.supportFragmentManager.fragments.first() as DiscussFragment
        // The click opens OnlineMembersDialog in the fragment's child fragment manager under the
        // tag read below.
        activity.findViewById<View>(R.id.ll_online_members).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val members = (forum.childFragmentManager.findFragmentByTag("onlineMembersDialog") as OnlineMembersDialog).adapter.differ
        // The count text is the dialog list's size followed by a fixed suffix.
        waitFor { members.currentList.isNotEmpty() && count.text.toString() == "${members.currentList.size} کاربر بر خط" }
        assertTrue(members.currentList.all { it.forumId == "7" })
    }

    @Test
    fun attachedFileIsUploadedAndSent() {
        val activity = openForum()
        val forum = activity.supportFragmentManager.fragments.first() as DiscussFragment
        val file = File(ctx.cacheDir, "notes.pdf").apply { writeText("lesson notes") }
        // Stands in for the file picker's answer: request code 2000 with the path under
        // "result_file_path".
        forum.onActivityResult(2000, Activity.RESULT_OK, Intent().putExtra("result_file_path", file.path))
        activity.findViewById<View>(R.id.btn_send_attach).performClick()
        val isFile = { m: JsonObject -> m["messageType"].asInt == CommentType.DOCUMENT.value }
        waitFor { synchronized(backend) { backend.forumOf(7).any(isFile) } }
        val sent = synchronized(backend) { backend.forumOf(7).last(isFile) }
        // The name the backend stored the upload under comes back in the message's eventData.
        val stored = sent["eventData"].asJsonObject["fileName"].asString
        // The uploaded bytes must equal the file's content.
        assertEquals("lesson notes", String(synchronized(backend) { backend.uploads[stored]!! }))
        // the row, pending until delivered, shows its time in place of the pending bar
        val list = activity.findViewById<RecyclerView>(R.id.rc_discuss_list)
        val fileRow = row(list, sent["id"].asInt).itemView
        assertEquals(View.GONE, fileRow.findViewById<View>(R.id.pb_pending_send).visibility)
    }

    @Test
    fun unsentMessageIsResentOnReconnect() {
        val activity = openForum()
        val adapter = activity.findViewById<RecyclerView>(R.id.rc_discuss_list).adapter as DiscussAdapter
        // the forum's last start-up call to the hub (its members, asked once the thread has loaded)
        // is answered: no later call reconnects the hub before the send does
        waitFor { activity.findViewById<TextView>(R.id.tv_online_members_count).text.firstOrNull() in '1'..'9' }
        // The client drops the link only after the members count shows, i.e. after the forum's
        // start-up hub calls are answered.
        SignalRWebSocket.appToServerHubConnection!!.disconnect()
        waitFor { SignalRWebSocket.appToServerHubConnection?.isConnected == false }
        // the send starts the reconnect; the hub answers it once the unsent message is on screen
        synchronized(backend) {
            activity.findViewById<EditText>(R.id.et_comment_type).setText("sent while offline")
            activity.findViewById<View>(R.id.btn_send_comment).performClick()
            waitFor { adapter.differ.currentList.any { it.comment == "sent while offline" && it.isSent == 0 } }
        }
        // After the lock is released the reconnect completes, the message reaches the backend and
        // nothing stays pending.
        waitFor { rows().first.isEmpty() && synchronized(backend) { backend.forumOf(7).any { it["comment"].asString == "sent while offline" } } }
    }

    @Test
    fun swipedRowsAreRepliedToAndDeleted() {
        val question = post(other, "who has the notes?")
        val mine = post(me, "wrong forum, sorry")
        val activity = openForum()
        val list = activity.findViewById<RecyclerView>(R.id.rc_discuss_list)
        // Helper 0 swiped right replies: the reply bar shows the question's text.
        swipe(list, 0, row(list, question), ItemTouchHelper.RIGHT)
        assertEquals("who has the notes?", activity.findViewById<TextView>(R.id.tv_reply_discuss).text.toString())
        activity.findViewById<EditText>(R.id.et_comment_type).setText("I have")
        activity.findViewById<View>(R.id.btn_send_comment).performClick()
        waitFor { synchronized(backend) { backend.forumOf(7).last()["comment"].asString == "I have" } }
        // The sent message carries the question's id as its reply.
        assertEquals(question, synchronized(backend) { backend.forumOf(7).last()["reply"].asJsonObject["id"].asInt })

        // Helper 1 swiped left deletes; the dialog's positive button confirms. The message must
        // leave the backend, then the list.
        swipe(list, 1, row(list, mine), ItemTouchHelper.LEFT)
        activity.findViewById<View>(R.id.btn_dialog_positive).performClick()
        waitFor { synchronized(backend) { backend.forumOf(7).none { it["id"].asInt == mine } } }
        waitFor { (list.adapter as DiscussAdapter).differ.currentList.none { it.id == mine } }
    }

    /**
     * A subscriber that records the tile's beforeVideo from a PLAY_BEFORE_VIDEO event's JSON
     * contents.
     */
    class Player {
        var video: String? = null
        @Subscribe fun onEvent(e: LoadAppEvent) {
            if (e.message == "PLAY_BEFORE_VIDEO") video = Gson().fromJson(e.contents, TileAdapterModel::class.java).beforeVideo
        }
    }

    @Test
    fun voiceMessagePlaysAndVideoMessageGoesToThePlayer() {
        val voice = post(other, "", CommentType.VOICE, "tone.mp3")
        val video = post(other, "", CommentType.VIDEO, "clip.mp4")
        // Media info keyed by the voice file's full URL, 3000 ms long, so the shadow player can
        // prepare it. The seek bar's max then takes that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getFullUrl("tone.mp3")), ShadowMediaPlayer.MediaInfo(3000, 0))
        val list = openForum().findViewById<RecyclerView>(R.id.rc_discuss_list)
        val voiceRow = row(list, voice).itemView
        voiceRow.findViewById<View>(R.id.btn_voice_play).performClick()
        waitFor { voiceRow.findViewById<SeekBar>(R.id.audio_seek_bar).max == 3000 }
        assertEquals(View.VISIBLE, voiceRow.findViewById<View>(R.id.btn_voice_pause).visibility)
        val forum = screen!!.get().supportFragmentManager.fragments.first() as DiscussFragment
        // The fragment's private player is read by reflection so its state can be checked after
        // the screen is destroyed.
        val playing = DiscussFragment::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(forum) as MediaPlayer

        // Registered only around the click, so the event must be posted while the click is
        // handled.
        val player = Player().also { EventBus.getDefault().register(it) }
        row(list, video).itemView.findViewById<View>(R.id.iv_play_video).performClick()
        EventBus.getDefault().unregister(player)
        assertEquals(getFullUrl("clip.mp4"), player.video)

        // leaving the forum ends the voice message
        screen!!.pause().stop().destroy()
        // Cleared so closeForum does not destroy the activity a second time.
        screen = null
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).state)
    }

    @Test
    fun fileIsDownloadedThenOpened() {
        val file = post(other, "", CommentType.FILE, "blue.png")
        val activity = openForum()
        val fileRow = row(activity.findViewById(R.id.rc_discuss_list), file).itemView
        fileRow.findViewById<View>(R.id.iv_file_download).performClick()
        waitFor { fileRow.findViewById<View>(R.id.iv_file_show).visibility == View.VISIBLE }
        // The download is expected in the public Downloads directory.
        val stored = File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "blue.png")
        // Compared with the stub file under the test's working directory.
        assertArrayEquals(File("stubs/backend/content/files/blue.png").readBytes(), stored.readBytes())
        fileRow.findViewById<View>(R.id.iv_file_show).performClick()
        // The started activity carries the view intent inside EXTRA_INTENT; its URI authority is
        // the package name plus ".provider".
        val opened = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("${ctx.packageName}.provider", opened.data!!.authority)
    }
}
