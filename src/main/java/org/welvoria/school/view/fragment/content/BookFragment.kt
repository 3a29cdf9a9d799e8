/*
 * Shows a list of bookmarked tiles in a RecyclerView and reloads it when the view is created, on
 * swipe-to-refresh and on a tap on the not-found container. Each reload goes through getFav, which
 * launches loadBooks on the main dispatcher with this fragment. initAdapter then fills the adapter
 * from bookTilesList, which must be assigned first. The tile model lives in the companion, so
 * every instance shares it.
 */
package org.welvoria.school.view.fragment.content

import android.content.Context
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
import org.welvoria.school.controller.adapter.BookmarkTilesAdp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel

class BookFragment : BaseFragment() {

    /**
     * Read by initAdapter; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bookTilesList: List<FullTiles>

    companion object {
        // Each newInstance call overwrites this, so every BookFragment sees the latest model; the
        // arguments Bundle carries none of it.
        var data: TileAdapterModel = TileAdapterModel()

        fun newInstance(instance: TileAdapterModel): BookFragment {
            val args = Bundle()
            data = instance
            val fragment = BookFragment()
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

    fun getFav() {
        GlobalScope.launch(Dispatchers.Main) {
            loadBooks(this@BookFragment)
        }
    }


    private var adapter = MoreAdapter()
    fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rc_tile_history).layoutManager = LinearLayoutManager(requireContext())
        adapter.register(RegisterItem(R.layout.row_bookmark, BookmarkTilesAdp::class.java))
        // Clearing first makes each call replace the rows rather than add to them.
        adapter.removeAllData()
        adapter.loadData(bookTilesList)
        adapter.attachTo(requireView().findViewById(R.id.rc_tile_history))
    }


    private fun removeBook(context: Context) {
        // With no dispatcher given, this runs on the default dispatcher, while the local removal
        // below runs on IO; the two coroutines have no order between them.
        GlobalScope.launch {
            removeBookRecords(this@BookFragment)
        }

        GlobalScope.launch(Dispatchers.IO) {
            removeBookLocally(context)
        }
    }


}
