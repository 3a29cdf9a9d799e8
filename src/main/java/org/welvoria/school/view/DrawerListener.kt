/*
 * Implements each drawer callback as an empty method, so registering this listener makes no
 * response to drawer state, slide, open or close events.
 */
package org.welvoria.school.view

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

class DrawerListener:DrawerLayout.DrawerListener {
    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    override fun onDrawerOpened(drawerView: View) {
    }
}
