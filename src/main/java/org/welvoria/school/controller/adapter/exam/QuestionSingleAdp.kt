/*
 * Draws a single-choice question as a RadioGroup of generated buttons and keeps each option's
 * isOptionSelected flag in step with the button the group has checked.
 */
package org.welvoria.school.controller.adapter.exam

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.werb.library.MoreViewHolder
import org.welvoria.school.R
import org.welvoria.school.model.exam.Question

/**
 * A single-choice question: choosing an option selects it and clears the others.
 */
class QuestionSingleAdp(override val containerView: View) : MoreViewHolder<Question>(containerView) {
    override fun bindData(data: Question, payloads: List<Any>) {
        containerView.findViewById<TextView>(R.id.tv_question_title).text = data.question
        val group = containerView.findViewById<RadioGroup>(R.id.rg_question_options)
        // The old listener is cleared first, because adding a button that is already checked makes
        // the group report a check, which would otherwise rewrite the previous question's flags.
        group.setOnCheckedChangeListener(null)
        group.removeAllViews()
        data.option.orEmpty().forEach { opt ->
            group.addView(RadioButton(containerView.context).apply {
                id = View.generateViewId()
                text = opt.option
                isChecked = opt.isOptionSelected
            })
        }
        // Buttons were added in option order, so option i is matched to child i; the checked
        // button's option becomes selected and every other option is cleared.
        group.setOnCheckedChangeListener { _, checkedId ->
            data.option.orEmpty().forEachIndexed { i, opt -> opt.isOptionSelected = group.getChildAt(i).id == checkedId }
        }
    }
}
