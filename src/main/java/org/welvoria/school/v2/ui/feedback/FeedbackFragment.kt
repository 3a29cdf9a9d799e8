/*
 * Builds a feedback form in code: a multi-line text field and a send button in a vertical layout.
 * Send does nothing for blank text. Otherwise it makes user-token headers from the mobile number
 * and app key, and enqueues api/AddFeedback with the text and the tile's server id. The callback
 * checks that the fragment still has a context before it shows a toast.
 */
package org.welvoria.school.v2.ui.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import ir.hamiResane.lib.Utils
import okhttp3.RequestBody.Companion.toRequestBody
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.view.fragment.content.tile
import org.welvoria.school.view.fragment.content.withTile
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A feedback text about the tile (or the app, for tile 0), sent to api/AddFeedback. */
class FeedbackFragment : Fragment() {
    companion object {
        /**
         * withTile attaches the tile, which the send handler later reads as tile.
         */
        fun newInstance(item: TileAdapterModel, contents: String? = null) = FeedbackFragment().withTile(item, contents)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Four lines tall from the start, so longer feedback fits without scrolling.
        val text = EditText(requireContext()).apply { minLines = 4 }
        val send = Button(requireContext()).apply { setText(R.string.ok_btn) }
        send.setOnClickListener {
            // Empty or whitespace-only text sends nothing.
            if (text.text.isNullOrBlank()) return@setOnClickListener
            val headers = Utils.getInstance().getuserToken(getMobile(requireContext()), MApp.dataParser.appKey)
            // Both values go as plain request bodies; the tile's serverId is sent as its decimal
            // text.
            ApiService.apiInterface.sendFeedBack(headers, text.text.toString().toRequestBody(), tile.serverId.toString().toRequestBody())
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        // The answer can arrive after the fragment is detached, when context is
                        // null; then no toast is shown and the field is left as is.
                        if (context == null) return
                        Toast.makeText(context, R.string.send_successfully, Toast.LENGTH_SHORT).show()
                        // The field is cleared only here, so the text stays for another try after
                        // a failure.
                        text.setText("")
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        if (context != null) Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show()
                    }
                })
        }
        // No layout file is used: the field sits above the button in a vertical LinearLayout.
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(text)
            addView(send)
        }
    }
}
