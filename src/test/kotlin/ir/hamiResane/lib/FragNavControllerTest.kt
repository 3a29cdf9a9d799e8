/*
 * Checks that FragNavController keeps a pushed-over fragment when asked to and returns to it on
 * pop. One root fragment is set and initialized. Page is pushed with pushFragmentSaveCurrent and
 * Other with plain pushFragment, then three pops walk back to the root and past it. Fragment
 * transactions run on the main looper, so each step idles it before reading currentFrag or a
 * fragment's detached state.
 */
package ir.hamiResane.lib

import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ir.hamiResane.lib.StackFragment.FragNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FragNavControllerTest {
    class Home : Fragment()
    class Page : Fragment()
    class Other : Fragment()

    @Test
    fun pushKeepsTheCurrentFragmentAndPopReturnsToTheSavedOne() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        /**
         * The container needs a view id because the controller addresses it only through that id.
         */
        val container = FrameLayout(activity).apply { id = 0x7f0a0001 }
        activity.setContentView(container)
        val nav = FragNavController(activity.supportFragmentManager, container.id)
        val home = Home()
        nav.setRootFragments(listOf(home))
        nav.initialize(0, null)

        val page = Page()
        nav.pushFragmentSaveCurrent(page)
        nav.pushFragment(Other())
        shadowOf(Looper.getMainLooper()).idle()
        /**
         * The assertion relies on the current fragment's tag containing its class name.
         */
        assertTrue(nav.currentFrag!!.tag!!.contains("Other"))
        /**
         * Both earlier fragments are detached, not removed, so their instances can be shown again.
         */
        assertTrue(home.isDetached && page.isDetached)

        nav.popFragment()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(page, nav.currentFrag)
        assertFalse(page.isDetached)

        nav.popFragment()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(home, nav.currentFrag)
        assertTrue(nav.isRootFragment)
        assertFalse(home.isDetached)
        /**
         * After two pops only the root is left in the fragment manager, so the popped fragments
         * were removed rather than detached.
         */
        assertEquals(listOf(home), activity.supportFragmentManager.fragments)

        /**
         * A pop at the root changes nothing, and currentFrag stays the root.
         */
        nav.popFragment()
        assertEquals(home, nav.currentFrag)
    }
}
