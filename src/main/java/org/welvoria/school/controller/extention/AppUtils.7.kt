package org.welvoria.school.controller.extention

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Utils
import ir.hamiResane.lib.view.BottomDialog
import ir.hamiResane.lib.view.JTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileDetails
import org.welvoria.school.model.exam.Question
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Any failure other than a missing Chrome, including having no browser at all, is caught by the
 * outer catch and nothing is opened.
 */
fun openUrlInChrome(context: Context,url: String) {
    try {
        try {
            val uri = Uri.parse("googlechrome://navigate?url=$url")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK lets this start from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Chrome is not installed, fall back to any browser
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

    } catch (ex: Exception) {
    }

}

// Reads the value of "name" from a string of the form "key1:value1,key2:value2"
fun getDataFromString(obj: String, name: String): String {
    var data = ""
    val list: List<String> = obj.split(",")
    for (datum in list) {
        // Only entries with exactly one colon count, and a later match overwrites an earlier one,
        // so "a:1, b:2, a:3" with name "a" gives "3". Returns "" when nothing matches.
        val value = datum.split(":")[0]
        if (value.trim() == name && datum.split(":").size == 2) {

            data = datum.split(":")[1]
            data = data.trim()
        }
    }
    return data
}

fun getTimeString(millis: Long): String {
    val buf = StringBuffer()

    val hours: Long
    val minutes: Long
    val seconds: Long

    // Hours are not wrapped at 24. For example, 3723000 ms gives "01:02:03" and 90000000 ms gives
    // "25:00:00". Values of 100 hours or more print wider than two digits.
    hours = millis / (1000 * 60 * 60)
    minutes = millis % (1000 * 60 * 60) / (1000 * 60)
    seconds = millis % (1000 * 60 * 60) % (1000 * 60) / 1000

    buf.append(String.format("%02d", hours))
            .append(":")
            .append(String.format("%02d", minutes))
            .append(":")
            .append(String.format("%02d", seconds))

    return buf.toString()
}

fun shareLink(context: Context, link: String) {
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.type = "text/plain"
    sharingIntent.putExtra(Intent.EXTRA_TEXT, link)
    // The system chooser is always shown, even if only one app can handle the text.
    context.startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری با :"))
}

fun getTilesId(Tiles: List<FullTiles>): ArrayList<Int> {
    val tileDetailIds = ArrayList<Int>()
    for (i in Tiles.indices) {
        tileDetailIds.add(Tiles[i].serverId)
    }

    return tileDetailIds
}

@Throws(Exception::class)
fun setTilesDetails() {
    ApiService.getApiInterface().getData(Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.appKey)
            , Utils.getInstance().getMethode(MApp.dataParser.appKey, "get_child_likes&TileId=" + AppSchema.getInstance().homeId))
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            val status = getStatus(response.body()!!)
                            // Data is read only when the status result equals AppSchema's "one".
                            // Any exception while parsing stops the callback with no update.
                            if (status.result == AppSchema.getInstance().one) {
                                val convertedObject: Array<TileDetails> = Gson().fromJson(response.body()!!["data"].getAsJsonArray(), Array<TileDetails>::class.java)
                                val listTileDetailsResponse = convertedObject.toList()
                                // The parsed list is passed to setTilesDetailsOnResponse on the
                                // main dispatcher, and nothing else is done with it here.
                                GlobalScope.launch(Dispatchers.Main) { setTilesDetailsOnResponse(listTileDetailsResponse) }
                            }
                        } catch (e: Exception) {
                        }

                    }
                }

                // Network failures lead to no action.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {}
            })
}


fun getTileDetails(serverId: Int): TileDetails {

    // This never returns null. If no stored row has this server id, a new empty TileDetails is
    // returned.
    val listData = MApp.database!!.tileDetailsDao.findAll()
    var row = TileDetails()
    // the last stored entry with this server id wins
    row = listData.findLast { it.serverId == serverId } ?: TileDetails()

    return row
}

fun answerQuiz(displayQuestionList: List<Question>): JsonObject {
    val jsonObject = JsonObject()
    val answersJsonArray = JsonArray()

    for (i in displayQuestionList.indices) {

        // For types 1 and 2, one entry is added per selected option with empty Text. A question
        // with nothing selected adds no entry. The option list must be non-null or this throws.
        if (displayQuestionList[i].question_type == 1 || displayQuestionList[i].question_type == 2) {

            for (j in displayQuestionList[i].option!!.indices) {
                if (displayQuestionList[i].option!![j].isOptionSelected) {
                    val itemJsonObject = JsonObject()
                    itemJsonObject.addProperty("Text", "")
                    itemJsonObject.addProperty("OptId", displayQuestionList[i].option!![j].option_id)
                    itemJsonObject.addProperty("QuestionId", displayQuestionList[i].option!![j].questionId)
                    answersJsonArray.add(itemJsonObject)
                }
            }
        } else {
            // All other types send the typed answer with OptId 0 and the question's own id.
            val itemJsonObject = JsonObject()
            itemJsonObject.addProperty("Text", displayQuestionList[i].answer)
            itemJsonObject.addProperty("OptId", 0)
            itemJsonObject.addProperty("QuestionId", displayQuestionList[i].id)
            answersJsonArray.add(itemJsonObject)
        }


    }

    jsonObject.add("Answers", answersJsonArray)
    return jsonObject
}


fun showPasswordDialog(context: Context) {
    val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view = inflater.inflate(R.layout.view_set_password, null)

    val etPassword = view.findViewById<View>(R.id.et_password) as EditText
    val tvPassDesc = view.findViewById<View>(R.id.tv_pass_desc) as JTextView


    // autoDismiss(false) keeps the dialog open after a wrong length so the error text stays
    // visible. Only a valid entry or the negative button closes it.
    BottomDialog.Builder(context)
            .setContent_2(context.getString(R.string.login_permission_title))
            .setCustomView_2(view)
            .setPositiveText(context.getString(R.string.ok))
            .setNegativeText(context.getString(R.string.close))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            .autoDismiss(false)
            .setCancelable_2(true)
            .onNegative { dialog ->
                dialog.dismiss()
            }
            .onPositive { dialog->
                // the password must have exactly 4 characters
                if (etPassword.text.length == 4) {
                    // The length check uses the untrimmed text, but the stored code is trimmed.
                    // passEnable is set only after the code has been saved.
                    MSharePk.putString(context, AppSchema.getInstance().passCode, etPassword.text.toString().trim())
                    MSharePk.putBoolean(context, AppSchema.getInstance().passEnable, true)

                    tvPassDesc.setText(context.getString(R.string.password_sucsess), true)
                    tvPassDesc.setTextColor(ContextCompat.getColor(context, R.color.stpi_default_primary_color))
                    dialog.dismiss()
                } else {
                    tvPassDesc.setText(context.getString(R.string.password_error), true)
                    tvPassDesc.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
                }
            }
            .show()

}
