/*
 * Picks the row layout and adapter class that show each question, by comparing its question_type
 * with the QuestionType values for text input, single selection and multi selection.
 */
package org.welvoria.school.view.fragment.content

import com.werb.library.link.MultiLink
import com.werb.library.link.RegisterItem

import org.welvoria.school.R
import org.welvoria.school.controller.adapter.exam.QuestionMultiAdp
import org.welvoria.school.controller.adapter.exam.QuestionSingleAdp
import org.welvoria.school.controller.adapter.exam.QuestionTextAdp
import org.welvoria.school.model.enums.QuestionType
import org.welvoria.school.model.exam.Question

class OnlineMatchQuestionLink: MultiLink<Question>() {
    /**
     * Each branch returns a RegisterItem that pairs a row layout resource with the adapter class
     * for that question type.
     */
    override fun link(data: Question): RegisterItem = when {
        data.question_type == QuestionType.TEXT_INPUT.value -> RegisterItem(
            R.layout.row_question_text,
            QuestionTextAdp::class.java
        )
        data.question_type == QuestionType.SINGLE_SELECTION.value -> RegisterItem(
            R.layout.row_question_single,
            QuestionSingleAdp::class.java
        )
        // A question_type that matches none of these three values reaches the else branch, and
        // link throws NullPointerException.
        data.question_type == QuestionType.MULTI_SELECTION.value -> RegisterItem(
            R.layout.row_question_multi,
            QuestionMultiAdp::class.java
        )
        else -> throw NullPointerException()
    }



}
