/*
 * Binds a text-answer question to an EditText whose watcher is added once per holder and copies
 * each edit into the answer of whichever Question is bound at that moment.
 */
package org.welvoria.school.controller.adapter.exam

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.werb.library.MoreViewHolder
import org.welvoria.school.R
import org.welvoria.school.model.exam.Question

/**
 * A text-input question: the typed text is kept as the question's answer.
 */
class QuestionTextAdp(override val containerView: View) : MoreViewHolder<Question>(containerView) {
    /**
     * The question the watcher writes to; it is null while a bind is in progress, so edits made
     * then are dropped.
     */
    private var question: Question? = null

    init {
        containerView.findViewById<EditText>(R.id.et_question_answer).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                question?.answer = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun bindData(data: Question, payloads: List<Any>) {
        // Unbinding first stops setText below, which fires the watcher, from copying the new
        // question's answer into the previously bound question.
        question = null
        containerView.findViewById<TextView>(R.id.tv_question_title).text = data.question
        containerView.findViewById<EditText>(R.id.et_question_answer).setText(data.answer)
        question = data
    }
}
