package org.welvoria.school.mvvm.ui.fragment.discuss

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import ir.hamiResane.lib.Utils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers

/** The forum: a sent message stored as pending, then delivered over the hub; another member's message received. */
@RunWith(RobolectricTestRunner::class)
class DiscussFragmentTest {

    private val me = "09120000021"
    private val backend = TestServer.signIn(me)
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private fun rows() = runBlocking(Dispatchers.IO) { MApp.database!!.discussDao.getPendingMessages("7") to MApp.database!!.discussDao.getLastSubmittedId("7") }

    private fun waitFor(what: () -> Boolean) {
        repeat(160) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(50)
        }
        fail("not seen in time")
    }

    private fun openForum(): FragmentActivity {
        SignalRWebSocket.instance(ctx).connectToHub(Utils.getInstance().getuserToken(me, MApp.dataParser.appKey))
        waitFor { SignalRWebSocket.appToServerHubConnection?.isConnected == true }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val forum = DiscussFragment.newInstance(TileAdapterModel().apply { serverId = 70; eventData = "7" })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, forum).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun sentMessageIsPendingThenDelivered() {
        val activity = openForum()
        synchronized(backend) { // the hub waits: the message stays pending
            activity.findViewById<EditText>(R.id.et_comment_type).setText("hello all")
            activity.findViewById<View>(R.id.btn_send_comment).performClick()
            waitFor { rows().first.any { it.comment == "hello all" && it.isSent == 0 } }
        }
        waitFor { rows().first.isEmpty() && rows().second > 0 }
        val sent = synchronized(backend) { backend.forumOf(7).last() }
        assertEquals("hello all", sent["comment"].asString)
        assertEquals(sent["id"].asInt, rows().second)
    }

    @Test
    fun anotherMembersMessageIsReceived() {
        val activity = openForum()
        val adapter = (activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rc_discuss_list).adapter as DiscussAdapter)
        for (id in 5001..5002) {
            backend.sendToAll("discussAddMessage", mapOf("id" to id, "name" to "Sara", "comment" to "hi $id", "date" to "2024-01-01 10:00:00", "own" to false))
            waitFor { adapter.differ.currentList.any { it.id == id } }
        }
        // the newest is the list's last row, where the list is anchored
        assertEquals(listOf(5001, 5002), adapter.differ.currentList.takeLast(2).map { it.id })
        assertTrue(adapter.differ.currentList.last().own == false)
    }

    @Test
    fun attachedFileIsUploadedAndSent() {
        val activity = openForum()
        val forum = activity.supportFragmentManager.fragments.first() as DiscussFragment
        val file = File(ctx.cacheDir, "notes.pdf").apply { writeText("lesson notes") }
        forum.onActivityResult(2000, Activity.RESULT_OK, Intent().putExtra("result_file_path", file.path))
        activity.findViewById<View>(R.id.btn_send_attach).performClick()
        val isFile = { m: com.google.gson.JsonObject -> m["messageType"].asInt == CommentType.DOCUMENT.value }
        waitFor { synchronized(backend) { backend.forumOf(7).any(isFile) } }
        val stored = synchronized(backend) { backend.forumOf(7).last(isFile) }["eventData"].asJsonObject["fileName"].asString
        assertEquals("lesson notes", String(synchronized(backend) { backend.uploads[stored]!! }))
    }
}
