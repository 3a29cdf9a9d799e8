package org.welvoria.school.mvvm.data.models.db.survey

import androidx.room.TypeConverter
import com.google.gson.Gson
import org.welvoria.school.mvvm.data.models.local.survey.SurveyAnswers

/**
 * Stores a survey's answers as their JSON in one column.
 */
class SurveyAnswersConverter {
    @TypeConverter
    fun fromAnswers(answers: List<SurveyAnswers>): String = Gson().toJson(answers)

    @TypeConverter
    fun toAnswers(json: String): List<SurveyAnswers> =
        Gson().fromJson(json, Array<SurveyAnswers>::class.java).toList()
}
