/*
 * Holds one answer option of a survey as Gson parses it. It has no Room annotations, so it is
 * stored only inside a Survey row through that entity's converter.
 */
package org.welvoria.school.mvvm.data.models.local.survey

import com.google.gson.annotations.SerializedName

data class SurveyAnswers(
    @SerializedName("id")
    var id:Int = 0,
    @SerializedName("itemtitle")
    var answerDescription: String = "",
    @SerializedName("appUserCnt")
    var answerClicked :String = "",
    @SerializedName("answersPercentage")
    var answerPercentage:Float =0f,
    @SerializedName("isselected")
    var isSelected :Boolean = false

)
