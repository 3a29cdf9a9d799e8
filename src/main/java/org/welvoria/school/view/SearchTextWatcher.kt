/*
 * Refreshes the search list on each text edit. It clears and re-registers the search adapter and
 * logs the query. It then filters tiles on the IO dispatcher and loads the result on the main
 * thread. The lastQuery counter ties each background filter to the edit that started it.
 */
package org.welvoria.school.view

import android.text.Editable
import android.text.TextWatcher

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.werb.library.link.RegisterItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.R
import org.welvoria.school.controller.adapter.SearchAdp
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType

class SearchTextWatcher(
    private val activity: MainActivity
) : TextWatcher {
    /** Counts the edits; read and written on the main thread only. */
    private var lastQuery = 0

    override fun afterTextChanged(s: Editable) {

        // The list is emptied and its layout manager and row type are set again before each
        // search, so old rows vanish while the new filter runs.
        activity.searchAdapter.removeAllData()
        activity.findViewById<RecyclerView>(R.id.rc_search).layoutManager =
            LinearLayoutManager(activity)
        activity.searchAdapter.register(
            RegisterItem(
                R.layout.row_search, SearchAdp::class.java
            )
        )
        activity.searchAdapter.startAnimPosition(1)
        // Every edit sends a log entry with the current text, including an edit that leaves the
        // box empty.
        initSendLogWorker(0, LogType.Action, LogPosition.Search, s.toString())
        // Earlier launches are not cancelled, so only the answer to the latest edit fills the
        // list; an older query's answer that comes back later is dropped.
        val query = ++lastQuery
        GlobalScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                activity.filterTiles(s.toString())
            }
            if (query != lastQuery) return@launch
            // Each accepted result is loaded and then attached to rc_search again.
            activity.searchAdapter.loadData(result)
            val rcSearch = activity.findViewById<RecyclerView>(R.id.rc_search)
            activity.searchAdapter.attachTo(rcSearch)
        }
    }

    /**
     * Only afterTextChanged does work; the other two callbacks are left empty.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


    }

}
