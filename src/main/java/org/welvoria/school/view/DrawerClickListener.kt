/*
 * Handles taps on the rows of the main activity's drawer list. A tap on the drawer content row
 * closes the drawer from the end side, reads that entry's event kind and event data, and
 * dispatches on the kind: exit, link and simple kinds go to their action helpers, and the
 * "Fragment" kind picks a screen by its event data. Whatever view was tapped, the action bar state
 * is refreshed last.
 */
package org.welvoria.school.view

import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.werb.library.action.MoreClickListener
import ir.apan.Besharat.R
import ir.hamiResane.lib.AppSchema
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.v2.ui.feedback.FeedbackFragment
import org.welvoria.school.view.fragment.HomeFragment
import org.welvoria.school.view.fragment.content.drawer.ProfileFragment

class DrawerClickListener(val activity: MainActivity) : MoreClickListener() {
    override fun onItemClick(view: View, position: Int) {
        // Only taps on the drawer content row act. Taps on any other view skip straight to the
        // action bar refresh at the end.
        if (view.id == R.id.ll_drawer_content) {
            activity.findViewById<DrawerLayout>(org.welvoria.school.R.id.drawer_layout).closeDrawer(GravityCompat.END)
            // The tapped entry's event and event data must both be non-null, or the double-bang
            // throws before any dispatch. Position must also be a valid index into drawerList.
            val eventKind = activity.drawerList[position].event!!.toString() + ""
            val eventData = activity.drawerList[position].eventData!!.toString() + ""

            if (eventKind == AppSchema.getInstance().exit) {
                exitAction(this).consume()
            } else if (eventKind == AppSchema.getInstance().link) {
                linkAction(this, position).consume()
            } else if (eventKind == AppSchema.getInstance().simple) {
                simpleAction(this, eventData).consume()
            } else if (eventKind == "Fragment") {

                {
                    // Profile and feedback append a history entry built from the entry's title, so
                    // that title must be non-null. They set the header before pushing. Home
                    // appends nothing; it sets homeId to "0", the value EventOnClickAction also
                    // treats as home, and empties the history.
                    when (eventData) {
                        AppSchema.getInstance().profile -> {
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(activity.drawerList[position].title!!))
                            activity.setHeaderTitle(activity.drawerList[position].title)
                            activity.fragNavController.pushFragmentSaveCurrent(ProfileFragment.newInstance(activity.profileDetails))
                        }
                        AppSchema.getInstance().feedBack -> {
                            // The feedback screen gets an empty tile model; nothing from the
                            // drawer entry is copied into it.
                            val tile = TileAdapterModel()
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(activity.drawerList[position].title!!))
                            activity.setHeaderTitle(activity.drawerList[position].title)
                            activity.fragNavController.pushFragmentSaveCurrent(FeedbackFragment.newInstance(tile))
                        }
                        AppSchema.getInstance().home -> {
                            AppSchema.getInstance().homeId = "0"
                            MApp.dataParser.pageHistory!!.clear()
                            activity.fragNavController.pushFragmentSaveCurrent(HomeFragment.newInstance(activity.appDetails))
                        }
                        else -> Toast.makeText(MApp.applicationContext(), "این بخش در نسخه جدید فعال میگردد", Toast.LENGTH_LONG).show()
                    }
                }.consume()

            }
        }

        activity.setActionBarState()
    }

    /**
     * Long presses are not handled and report false.
     */
    override fun onItemLongClick(view: View, position: Int): Boolean {
        return false
    }

    override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {


        return true
    }
}
