/*
 * Shows a live page's rows in a pull-to-refresh list. When the view is created, it loads rows from
 * the last entry of MApp.dataParser.liveHistory. A swipe refresh asks ApiService for data built
 * from the last entry of currentLiveDat, parses the response's "data" array into FullTiles,
 * converts them to rows and reattaches the same MoreAdapter. Each load clears the adapter,
 * registers HomeBaseAdp for row_home_cat and attaches it to rc_live again.
 */
package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.werb.library.MoreAdapter
import com.werb.library.link.RegisterItem

import ir.hamiResane.lib.Utils

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.home.HomeBaseAdp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.convertTilesToPageAdp
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.PageAdapterModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SimpleLiveFragment : BaseFragment() {

    /**
     * One adapter per fragment, reused for every load; removeAllData before each loadData keeps
     * rows from piling up across refreshes.
     */
    private var adapter = MoreAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.removeAllData()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_live_page).setColorSchemeResources(R.color.colorStyle2);
        initView()
    }

    /**
     * The inflated layout must contain refresh_live_page and rc_live, since every later lookup
     * goes through requireView().findViewById.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frg_simplelive, container, false)
    }

    private fun initView() {
        adapter.removeAllData()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_live_page).setRefreshing(false)
        requireView().findViewById<RecyclerView>(R.id.rc_live).layoutManager = LinearLayoutManager(activity)
        adapter.register(RegisterItem(R.layout.row_home_cat, HomeBaseAdp::class.java))
        adapter.startAnimPosition(1)
        // Uses the last element of liveHistory, for example index 2 when it holds three entries; a
        // null or empty list throws here.
        adapter.loadData(MApp.dataParser.liveHistory!![MApp.dataParser.liveHistory!!.lastIndex].rows)
        adapter.attachTo(requireView().findViewById<RecyclerView>(R.id.rc_live))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_live_page).setColorSchemeResources(R.color.colorStyle2);
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_live_page).setOnRefreshListener { getLiveData() }
    }


    private fun getLiveData() {
        // The token comes from the user's mobile and appKey; the method string joins eventData and
        // serverId of the last currentLiveDat entry.
        ApiService.getApiInterface().getData(Utils.getInstance().getuserToken(requireActivity().getMobile(), MApp.dataParser.appKey),
            Utils.getInstance().getMethode(
                MApp.dataParser.appKey, MApp.dataParser.currentLiveDat!![MApp.dataParser.currentLiveDat!!.lastIndex].eventData + MApp.dataParser.currentLiveDat!![MApp.dataParser.currentLiveDat!!.lastIndex].serverId
            )
        ).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // A non-2xx response or an empty body leaves the list and the spinner as they
                // were.
                if (response.isSuccessful && response.body() != null) {
                    // Any exception while parsing or updating the view is caught and dropped, so
                    // the old rows remain shown.
                    try {
                        val gson = Gson()
                        val list = gson
                            .fromJson(
                                response.body()!!.get("data").asJsonArray,
                                Array<FullTiles>::class.java
                            )
                            .toMutableList()
                        adapter.removeAllData()
                        // The spinner stops only after the "data" array has been parsed.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_live_page).setRefreshing(false)
                        requireView().findViewById<RecyclerView>(R.id.rc_live).layoutManager = LinearLayoutManager(activity)
                        adapter.register(RegisterItem(R.layout.row_home_cat, HomeBaseAdp::class.java))
                        adapter.startAnimPosition(1)
                        // The parsed tiles are converted against the last currentLiveDat entry,
                        // and only its rows replace the list.
                        adapter.loadData(
                            list.convertTilesToPageAdp(MApp.dataParser.currentLiveDat!![MApp.dataParser.currentLiveDat!!.lastIndex]).rows
                        )
                        adapter.attachTo(requireView().findViewById<RecyclerView>(R.id.rc_live))
                    } catch (e: Exception) {
                    }
                }
            }

            // Network failures show the server_error dialog with a single yes button; this path
            // does not call setRefreshing(false).
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                requireActivity().showMessage(null, getString(R.string.server_error), getString(R.string.yes), null, null)
            }
        })
    }

    companion object {

        /**
         * Shared by all instances: each newInstance call overwrites it, and it is not stored in
         * the arguments Bundle.
         */
        var data = PageAdapterModel()

        fun newInstance(instance: PageAdapterModel): SimpleLiveFragment {
            val args = Bundle()
            val fragment = SimpleLiveFragment()
            data = instance
            // The Bundle is empty, so no state from newInstance is carried in the arguments.
            fragment.arguments = args
            return fragment
        }
    }
}
