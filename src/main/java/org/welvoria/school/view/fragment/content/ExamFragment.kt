/*
 * Loads one exam by id and lets the user answer and submit it. onCreateView starts the GetExam
 * request. When that answers, the callback adds the title on top, fills the shared question list,
 * binds it to a MoreAdapter and only then adds the send button. Sending passes the same list to
 * answerQuiz, so what gets submitted is whatever state those question objects hold at tap time.
 */
package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.werb.library.MoreAdapter
import ir.hamiResane.lib.Utils
import okhttp3.RequestBody.Companion.toRequestBody
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.answerQuiz
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.model.exam.Question
import org.welvoria.school.model.enums.ExamType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * An exam or practice (eventData is the exam id): api/GetExam gives the questions, each answered by
 * one option, several or by text (OnlineMatchQuestionLink's rows); answerQuiz's answers go to api/AddAnswer.
 */
class ExamFragment : Fragment() {
    companion object {
        fun newInstance(eventData: String, type: ExamType, contents: String? = null) = ExamFragment().apply {
            arguments = Bundle().apply {
                // Only examId is read in this class.
                putString("examId", eventData)
                putSerializable("type", type)
                putString("contents", contents)
            }
        }
    }

    /**
     * Filled once by the GetExam answer. The same instances go to the adapter and to answerQuiz.
     */
    private val questions = ArrayList<Question>()

    private fun headers() = Utils.getInstance().getuserToken(getMobile(requireContext()), MApp.dataParser.appKey)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 24, 24, 24) }
        val rv = RecyclerView(requireContext()).apply { layoutManager = LinearLayoutManager(context) }
        list.addView(rv)
        // The argument must be present; newInstance always puts it.
        val examId = requireArguments().getString("examId")!!
        ApiService.apiInterface.getExam(headers(), examId.toRequestBody()).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // If there is no body or no data object, the screen stays empty, with no message
                // and no send button.
                val exam = response.body()?.get("data")?.asJsonObject ?: return
                // The view may have been destroyed while the request was in flight, and then no
                // views are added.
                if (view == null) return
                // Index 0 places the title above the RecyclerView.
                list.addView(TextView(list.context).apply { text = exam["title"].asString }, 0)
                // toCollection appends into the existing list rather than replacing it.
                Gson().fromJson(exam["questions"], Array<Question>::class.java).toCollection(questions)
                MoreAdapter().apply { multiRegister(OnlineMatchQuestionLink()); attachTo(rv) }.loadData(questions)
                // The send button is created only after the questions are loaded, so send never
                // runs against an empty exam.
                list.addView(Button(list.context).apply { setText(R.string.ok_btn); setOnClickListener { send(examId) } })
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // context is null once the fragment is detached, and then the toast is skipped.
                if (context != null) Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show()
            }
        })
        return list
    }

    private fun send(examId: String) {
        // Only the "Answers" member of answerQuiz's result is sent. Its JSON text goes as the
        // body, together with the exam id.
        ApiService.apiInterface.sendAnswers(headers(), answerQuiz(questions)["Answers"].toString().toRequestBody(), examId.toRequestBody()).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (context != null) Toast.makeText(context, R.string.send_successfully, Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (context != null) Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
