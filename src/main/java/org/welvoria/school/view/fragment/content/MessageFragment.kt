/*
 * Loads the user's messages from the server and shows them in a list that can be refreshed by
 * swiping. onViewCreated clears the adapter, wires the refresh gesture, starts a log worker and
 * calls getMessage. getMessage sends an asynchronous Retrofit request. On a successful status it
 * parses the messages, stores the remaining count, binds the adapter and updates the drawer score
 * text. A refresh shows the loading view first, and a successful response hides it along with the
 * refresh spinner.
 */
package org.welvoria.school.view.fragment.content

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.werb.library.MoreAdapter
import com.werb.library.link.RegisterItem
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Utils
import ir.hamiResane.lib.view.MTextView
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.message.MessageAdp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getStatus
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.Messages
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageFragment : BaseFragment() {

    companion object {
        fun newInstance(): MessageFragment {
            val args = Bundle()
            val fragment = MessageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Removes rows left from an earlier view, so the first load starts from an empty list.
        adapter.removeAllData()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_msg).setColorSchemeResources(R.color.colorStyle2)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_msg).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_msg).isRefreshing = true
            showLoading(requireView().findViewById<View>(R.id.pv_loading_msg),
                    requireView().findViewById<LottieAnimationView>(R.id.anim_loading))
            getMessage()
        }
        initSendLogWorker(0, LogType.Action, LogPosition.Message)
        getMessage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_message, container, false)
    }

    @SuppressLint("SetTextI18n")
    private fun getMessage() {
        ApiService.apiInterface.getData(
                Utils.instance.getuserToken(getMobile(requireActivity()), MApp.dataParser.appKey),
                Utils.instance.getMethode(MApp.dataParser.appKey, AppSchema.instance.sync + "0")
        ).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Callbacks can arrive after the fragment is detached, when getString and
                // requireActivity would throw, so the dialog is shown only while the fragment is
                // added.
                if (!isAdded) return
                requireActivity().showMessage(null, getString(R.string.server_error),
                        getString(R.string.yes), null, null)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Non-2xx codes and empty bodies fall through with no change to the UI.
                if (response.isSuccessful && response.body() != null) {
                    // Any exception inside is caught and only printed, such as a missing data key,
                    // a wrong JSON type, or requireView failing because the view is gone.
                    try {
                        adapter.removeAllData()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_msg).isRefreshing = false
                        hideLoading(requireView().findViewById<View>(R.id.pv_loading_msg),
                                requireView().findViewById<LottieAnimationView>(R.id.anim_loading))

                        // Rows are rebuilt only when the status result equals
                        // AppSchema.instance.one; any other result leaves the list empty after the
                        // clear above.
                        if (response.body()!!.getStatus().result == AppSchema.instance.one) {
                            // Parses data.Messages as an array and copies it into a read-only
                            // list.
                            val noteList: List<Messages> =
                                    Gson().fromJson(response.body()!!.get("data").asJsonObject.get("Messages").asJsonArray,
                                            Array<Messages>::class.java).toList()
                            // data.Remaining must be a number; otherwise asLong throws and the
                            // catch below absorbs it.
                            MSharePk.putLong(requireActivity(),
                                    AppSchema.instance.remain, response.body()!!.get("data").asJsonObject.get("Remaining").asLong)
                            requireView().findViewById<RecyclerView>(R.id.rc_msg_list).layoutManager = LinearLayoutManager(requireActivity())
                            adapter.register(RegisterItem(R.layout.row_comment_recive, MessageAdp::class.java))
                            adapter.startAnimPosition(1)
                            adapter.loadData(noteList)
                            adapter.attachTo(requireView().findViewById(R.id.rc_msg_list))

                            // JsonElement.toString gives the JSON form of msg, so a numeric value
                            // prints as its digits, followed by a space and the score label. The
                            // view is looked up in the activity, not in this fragment.
                            requireActivity().findViewById<MTextView>(R.id.tv_drawer_score).text = response.body()!!.get("msg").toString() + " " + getString(
                                    R.string.score)
                        }
                    } catch (err: Exception) {
                        err.printStackTrace()
                    }
                }
            }

        })
    }

    /**
     * Created when the fragment is constructed, so it already exists when onViewCreated first
     * clears it.
     */
    private var adapter = MoreAdapter()

}
