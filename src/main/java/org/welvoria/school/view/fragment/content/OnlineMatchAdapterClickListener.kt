/*
 * Receives item clicks from a list adapter, with the tapped view and its position.
 */
package org.welvoria.school.view.fragment.content

import android.view.View

import com.werb.library.action.MoreClickListener

class OnlineMatchAdapterClickListener : MoreClickListener() {

    override fun onItemClick(view: View, position: Int) {
    }



}
