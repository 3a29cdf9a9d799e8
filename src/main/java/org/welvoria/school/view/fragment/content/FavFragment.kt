/*
 * Shows the favourite tiles in a RecyclerView and loads them when the view is created, on
 * swipe-to-refresh and on a tap on the not-found container. Every path calls getFav, which
 * launches loadFavs with this fragment on the main dispatcher. initAdapter then replaces the
 * adapter rows with favTilesList. The tile model sits in the companion, so every instance shares
 * it.
 */
package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.werb.library.MoreAdapter
import com.werb.library.link.RegisterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.adapter.FavTilesAdp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel

class FavFragment : BaseFragment() {

    /**
     * Must be assigned before initAdapter runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var favTilesList: List<FullTiles>

    companion object {
        // Each newInstance call replaces this; the empty Bundle given as arguments holds none of
        // it.
        var data: TileAdapterModel = TileAdapterModel()

        fun newInstance(instance: TileAdapterModel): FavFragment {
            val args = Bundle()
            data = instance
            val fragment = FavFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getFav()
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_fav_book_page).setOnRefreshListener {
            getFav()
        }
        view.findViewById<RelativeLayout>(R.id.rl_not_found_container).setOnClickListener {
            getFav()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_tile_history, container, false)
    }

    private fun getFav() {
        // The main dispatcher makes loadFavs begin on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            loadFavs(this@FavFragment)
        }
    }

    private var adapter = MoreAdapter()
    fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rc_tile_history).layoutManager = LinearLayoutManager(requireContext())
        adapter.register(RegisterItem(R.layout.row_fav, FavTilesAdp::class.java))
        // Cleared before loading, so a refresh shows only the new list.
        adapter.removeAllData()
        adapter.loadData(favTilesList)
        adapter.attachTo(requireView().findViewById(R.id.rc_tile_history))
    }
}
