/*
 * Robolectric tests of CommentFragment, hosted in a bare FragmentActivity while the TestServer
 * backend is signed in. The tests work only through the fragment's views: the comment list, the
 * send button, the text field and the swipe refresh. They then check the adapter's rows and what
 * the backend stored under each tile id.
 */
package org.welvoria.school.mvvm.ui.fragment.comment

import android.net.ConnectivityManager
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.hamiResane.lib.view.MEditText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.TestServer.waitFor
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.data.models.local.commnet.Comments

/** The comments of a tile: stored ones shown, the backend's fetched, a new one shown once the backend confirms it. */
@RunWith(RobolectricTestRunner::class)
class CommentFragmentTest {

    @Test
    fun showsStoredCommentsAndPostsANewOne() {
        val backend = TestServer.signIn()
        // One comment of tile "31" is stored before the fragment opens, so the list starts with
        // one row.
        runBlocking { MApp.database!!.commentsDao.upsertComment(Comments(1, "31", "Ali", "stored before")) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CommentFragment.newInstance("31")).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.rc_comment_list)
        waitFor { list.adapter!!.itemCount == 1 }

        activity.findViewById<View>(R.id.btn_send_comment).performClick() // empty: not sent
        activity.findViewById<MEditText>(R.id.et_comment_type).setText("nice lesson")
        activity.findViewById<View>(R.id.btn_send_comment).performClick()
        // A second row appears once the backend confirms the new comment.
        waitFor { list.adapter!!.itemCount == 2 }
        // The backend holds exactly one comment for "31", so the earlier empty click sent nothing.
        assertEquals(listOf("nice lesson"), backend.comments["31"]!!.map { it["content"].asString })
        assertTrue((list.adapter as CommentAdapter).differ.currentList.any { it.content == "nice lesson" })
        // The text field is cleared after a send.
        assertEquals("", activity.findViewById<MEditText>(R.id.et_comment_type).text.toString())
    }

    @Test
    fun eachOpenScreenPostsToItsOwnTile() {
        val backend = TestServer.signIn()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val first = CommentFragment.newInstance("33")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, first).commitNow()
        // A second forum for tile "34" is added to the same container. Views are then looked up
        // from the first fragment's own root, as both have the same ids.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CommentFragment.newInstance("34")).commitNow()
        first.requireView().findViewById<MEditText>(R.id.et_comment_type).setText("on the first tile")
        first.requireView().findViewById<View>(R.id.btn_send_comment).performClick()
        waitFor { synchronized(backend) { backend.comments.values.flatten().any { it["content"].asString == "on the first tile" } } }
        // The comment may arrive under any tile; it must be filed only under "33".
        assertEquals(listOf("on the first tile"), synchronized(backend) { backend.comments["33"]!!.map { it["content"].asString } })
    }

    @Test
    fun refreshWithoutAConnectionStops() {
        TestServer.signIn()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CommentFragment.newInstance("35")).commitNow()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refresh_comment)
        // No active network, so the device looks offline to the fragment.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // the user pulls the list down
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The spinner shows at once, then stops when the fragment finds no connection, and the
        // loading view ends up hidden.
        assertTrue(refresh.isRefreshing)
        waitFor { !refresh.isRefreshing }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pv_loading_comment).visibility)
    }
}
