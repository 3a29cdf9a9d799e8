// Replacement for the unserved com.werb.library MoreAdapter (a RecyclerView adapter that picks a
// row layout and holder by the item's type), written from the app's callers.
package com.werb.library

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import androidx.recyclerview.widget.RecyclerView
import com.werb.library.link.MultiLink
import com.werb.library.link.RegisterItem
import java.lang.reflect.ParameterizedType

/**
 * Rows are registered with [register] (the holder's type argument names the data class it shows)
 * or, for the keyed form, with [configLayoutToAdapter] (view-type keys to layouts) and [addEvent]
 * (a function that gives an item's key, or null when the item is not the holder's).
 */
open class MoreAdapter(
    private val configLayoutToAdapter: ArrayList<MutableMap<String, Int>?> = arrayListOf()
) : RecyclerView.Adapter<MoreViewHolder<Any>>() {

    val list: MutableList<Any> = mutableListOf()
    private val items = mutableListOf<RegisterItem>()
    private val events = mutableListOf<Pair<(Any) -> String?, Class<out MoreViewHolder<*>>>>()
    private val links = mutableListOf<MultiLink<Any>>()
    private var animFrom = Int.MAX_VALUE
    private var lastAnimated = -1

    fun register(item: RegisterItem) {
        items += item
    }

    /** Rows chosen per item by [link] (for the items of its data type). */
    @Suppress("UNCHECKED_CAST")
    fun multiRegister(link: MultiLink<*>) {
        links += link as MultiLink<Any>
    }

    fun addEvent(event: (Any) -> String?, holder: Class<out MoreViewHolder<*>>) {
        events += event to holder
    }

    fun attachTo(rv: RecyclerView): MoreAdapter {
        rv.adapter = this
        return this
    }

    /** Items at this position and after fade in the first time they are shown. */
    fun startAnimPosition(position: Int) {
        animFrom = position
    }

    fun loadData(data: Any) {
        val start = list.size
        if (data is Collection<*>) list.addAll(data.filterNotNull()) else list.add(data)
        // From empty, a full change: a caller may have emptied list itself (list.clear()), and the view still counts its old rows.
        if (start == 0) notifyDataSetChanged() else notifyItemRangeInserted(start, list.size - start)
    }

    fun loadNewData(data: Any) {
        list.clear()
        lastAnimated = -1
        loadData(data)
        notifyDataSetChanged()
    }

    fun removeAllData() {
        list.clear()
        lastAnimated = -1
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int): Int {
        val data = list[position]
        for ((event, holder) in events) {
            val key = event(data) ?: continue
            val layout = configLayoutToAdapter.firstNotNullOfOrNull { it?.get(key) }
                ?: throw IllegalStateException("no layout for the key $key")
            return indexOf(RegisterItem(layout, holder))
        }
        for (link in links) return indexOf(link.link(data))
        val i = items.indexOfFirst { dataClass(it.holder).isInstance(data) }
        check(i >= 0) { "no holder registered for ${data.javaClass.name}" }
        return i
    }

    private fun indexOf(item: RegisterItem): Int {
        val i = items.indexOfFirst { it.layout == item.layout && it.holder == item.holder }
        if (i >= 0) return i
        items += item
        return items.lastIndex
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreViewHolder<Any> {
        val item = items[viewType]
        val view = LayoutInflater.from(parent.context).inflate(item.layout, parent, false)
        val holder = item.holder.getConstructor(android.view.View::class.java).newInstance(view) as MoreViewHolder<Any>
        holder.clickListener = item.clickListener
        return holder
    }

    override fun onBindViewHolder(holder: MoreViewHolder<Any>, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: MoreViewHolder<Any>, position: Int, payloads: MutableList<Any>) {
        holder.bindData(list[position], payloads)
        if (position >= animFrom && position > lastAnimated) {
            lastAnimated = position
            holder.itemView.startAnimation(AlphaAnimation(0f, 1f).apply { duration = 300 })
        }
    }

    private companion object {
        /** The data class a holder shows: the type argument it gives MoreViewHolder. */
        fun dataClass(holder: Class<*>): Class<*> {
            var c: Class<*>? = holder
            while (c != null) {
                val type = c.genericSuperclass
                if (type is ParameterizedType && type.rawType == MoreViewHolder::class.java) {
                    val arg = type.actualTypeArguments[0]
                    return (if (arg is ParameterizedType) arg.rawType else arg) as? Class<*> ?: Any::class.java
                }
                c = c.superclass
            }
            return Any::class.java
        }
    }
}
