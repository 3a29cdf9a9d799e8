/*
 * Builds a MoreAdapter that renders each row with row_rolling_cards through
 * HomeBaseAdp.RollHolder, and attaches it to the given RecyclerView.
 */
package org.welvoria.school.controller.adapter.home

import androidx.recyclerview.widget.RecyclerView

import com.werb.library.MoreAdapter
import com.werb.library.link.RegisterItem

import org.welvoria.school.R

class RollMoreAdapterFactory(val rcView: RecyclerView) : () -> MoreAdapter {

    override fun invoke():  MoreAdapter {
        val adapter = MoreAdapter()
        adapter.register(
            RegisterItem(
                R.layout.row_rolling_cards,
                HomeBaseAdp.RollHolder::class.java
            )
        )
        // The adapter is attached before it is returned, so callers only load data into it.
        adapter.attachTo(rcView)
        return adapter
    }
}
