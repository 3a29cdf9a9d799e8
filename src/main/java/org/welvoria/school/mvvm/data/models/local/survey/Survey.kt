/*
 * Holds one survey as Gson parses it from JSON and as Room stores it as a row in the Survey table,
 * keyed by id.
 */
package org.welvoria.school.mvvm.data.models.local.survey

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.db.survey.SurveyAnswersConverter

@Entity(tableName = "Survey")
@TypeConverters(SurveyAnswersConverter::class)
data class Survey(
    @PrimaryKey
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
