/*
 * Binds one Expertises item by writing its title into the row's text view. No other view in the
 * row changes per bind.
 */
package org.welvoria.school.controller.adapter

import android.view.View
import android.widget.TextView
import com.werb.library.MoreViewHolder
import org.welvoria.school.R
import org.welvoria.school.model.Expertises

class ExpertisesAdp(override val containerView: View) : MoreViewHolder<Expertises>(containerView) {
    override fun bindData(data: Expertises, payloads: List<Any>) {
        containerView.findViewById<TextView>(R.id.ExpertiseTitle).text = data.title
    }
}
