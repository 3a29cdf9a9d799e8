package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ir.hamiResane.lib.Utils
import okhttp3.RequestBody.Companion.toRequestBody
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.model.enums.ExamType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * An exam or practice (eventData is the exam id): api/GetExam gives the questions, each answered by
 * one option or by text; the answers go to api/AddAnswer.
 */
class ExamFragment : Fragment() {
    companion object {
        fun newInstance(eventData: String, type: ExamType, contents: String? = null) = ExamFragment().apply {
            arguments = Bundle().apply {
                putString("examId", eventData)
                putSerializable("type", type)
                putString("contents", contents)
            }
        }
    }

    private val answers = ArrayList<() -> JsonObject>()

    private fun headers() = Utils.getInstance().getuserToken(getMobile(requireContext()), MApp.dataParser.appKey)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 24, 24, 24) }
        val examId = requireArguments().getString("examId")!!
        ApiService.apiInterface.getExam(headers(), examId.toRequestBody()).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val exam = response.body()?.get("data")?.asJsonObject ?: return
                if (view == null) return
                list.addView(TextView(list.context).apply { text = exam["title"].asString })
                exam["questions"].asJsonArray.forEach { addQuestion(list, it.asJsonObject) }
                list.addView(Button(list.context).apply { setText(R.string.ok_btn); setOnClickListener { send(examId) } })
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (context != null) Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show()
            }
        })
        return ScrollView(requireContext()).apply { addView(list) }
    }

    private fun addQuestion(list: LinearLayout, q: JsonObject) {
        list.addView(TextView(list.context).apply { text = q["question"].asString })
        val options = q["option"]?.asJsonArray ?: JsonArray()
        val answer = JsonObject().apply { addProperty("questionId", q["id"].asInt) }
        if (options.size() == 0) {
            val input = EditText(list.context)
            list.addView(input)
            answers.add { answer.apply { addProperty("text", input.text.toString()) } }
        } else {
            val group = RadioGroup(list.context)
            options.forEach { o ->
                group.addView(RadioButton(list.context).apply { id = o.asJsonObject["option_id"].asInt; text = o.asJsonObject["option"].asString })
            }
            list.addView(group)
            answers.add { answer.apply { addProperty("optionId", group.checkedRadioButtonId) } }
        }
    }

    private fun send(examId: String) {
        val all = JsonArray().apply { answers.forEach { add(it()) } }
        ApiService.apiInterface.sendAnswers(headers(), all.toString().toRequestBody(), examId.toRequestBody()).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (context != null) Toast.makeText(context, R.string.send_successfully, Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (context != null) Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
