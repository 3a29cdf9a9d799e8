/*
 * Gson maps the vote endpoint's reply here: "data" becomes a nullable Survey, and the other fields
 * come from BaseResponses.
 */
package org.welvoria.school.mvvm.ui.fragment.survey

import com.google.gson.annotations.SerializedName

import org.welvoria.school.mvvm.data.models.local.survey.Survey
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

data class VoteResponse(
    @SerializedName("data")
    val vote: Survey?,
) : BaseResponses()
