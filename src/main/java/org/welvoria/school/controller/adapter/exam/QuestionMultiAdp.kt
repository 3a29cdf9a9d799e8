/*
 * Draws a multiple-choice question as one CheckBox per option and writes each box's state straight
 * back into that option's isOptionSelected flag, so the Question object itself holds the answers.
 */
package org.welvoria.school.controller.adapter.exam

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.werb.library.MoreViewHolder
import org.welvoria.school.R
import org.welvoria.school.model.exam.Question

/**
 * A multiple-choice question: each option is checked or cleared on its own.
 */
class QuestionMultiAdp(override val containerView: View) : MoreViewHolder<Question>(containerView) {
    override fun bindData(data: Question, payloads: List<Any>) {
        containerView.findViewById<TextView>(R.id.tv_question_title).text = data.question
        val options = containerView.findViewById<LinearLayout>(R.id.ll_question_options)
        // Recycled holders still hold the previous question's boxes, so they are removed before
        // new ones are added; a null option list draws no boxes.
        options.removeAllViews()
        data.option.orEmpty().forEach { opt ->
            options.addView(CheckBox(containerView.context).apply {
                text = opt.option
                isChecked = opt.isOptionSelected
                setOnCheckedChangeListener { _, checked -> opt.isOptionSelected = checked }
            })
        }
    }
}
