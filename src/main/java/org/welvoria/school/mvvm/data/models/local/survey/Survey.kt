package org.welvoria.school.mvvm.data.models.local.survey

import com.google.gson.annotations.SerializedName

/**
 * Gson fills question from "title"; isDone, unannotated, uses its own name.
 */
data class Survey(
    @SerializedName("id")
    var id:Int=0,
    @SerializedName("title")
    var question: String = "",
    @SerializedName("items")
    var ansList: List<SurveyAnswers> = mutableListOf(),
    @SerializedName("typeVote")
    var typeVote:Int =0,
    var isDone:Boolean = false

)
