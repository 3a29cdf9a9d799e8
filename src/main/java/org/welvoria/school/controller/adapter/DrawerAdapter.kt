/*
 * Binds one Drawer entry into a navigation row that shows either a title or a divider line, chosen
 * from the entry's event text. The row's container is passed to addOnClickListener for both kinds
 * of row.
 */
package org.welvoria.school.controller.adapter

import android.view.View
import android.widget.LinearLayout
import com.werb.library.MoreViewHolder
import ir.hamiResane.lib.view.MTextViewBold
import org.welvoria.school.R
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.model.Drawer

class DrawerAdapter(override val containerView: View) : MoreViewHolder<Drawer>(containerView) {
    override fun bindData(data: Drawer, payloads: List<Any>) {
        when {
            // An entry is a divider when its event contains the divider string resource. A null
            // event throws here through the non-null assertion.
            data.event!!.contains(containerView.context.getString(R.string.divider)) -> {
                isShow(false, containerView.findViewById<MTextViewBold>(R.id.tv_drawer_title))
                isShow(true, containerView.findViewById<LinearLayout>(R.id.drawer_divider))
            }
            else -> {
                containerView.findViewById<MTextViewBold>(R.id.tv_drawer_title).text = data.title
                // Set here because a recycled holder may have shown a divider before.
                isShow(true, containerView.findViewById<MTextViewBold>(R.id.tv_drawer_title))
                isShow(false, containerView.findViewById<LinearLayout>(R.id.drawer_divider))
            }
        }
        // Runs for dividers as well as titled rows, so both kinds get the same click registration.
        addOnClickListener(containerView.findViewById<LinearLayout>(R.id.ll_drawer_content))

    }
}
