/*
 * A Gson model of an exam question and its answer options, with each network field bound to a JSON
 * key by @SerializedName. Question.option is the list of options, while Opt.option is one option's
 * own text.
 */
package org.welvoria.school.model.exam

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An exam question: its type (QuestionType values), the typed answer and the options with
 * their selection.
 */
class Question {
    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("question_type")
    var question_type: Int = 0

    @Expose
    @SerializedName("question")
    var question: String? = null

    @Expose
    @SerializedName("answer")
    var answer: String? = null

    @Expose
    @SerializedName("option")
    var option: List<Opt>? = null

    class Opt {
        @Expose
        @SerializedName("option_id")
        var option_id: Int = 0

        @Expose
        @SerializedName("questionId")
        var questionId: Int = 0

        @Expose
        @SerializedName("option")
        var option: String? = null

        /**
         * With both Expose flags false, a Gson that honours Expose neither reads nor writes this
         * flag, so it stays local selection state.
         */
        @Expose(serialize = false, deserialize = false)
        var isOptionSelected: Boolean = false
    }
}
