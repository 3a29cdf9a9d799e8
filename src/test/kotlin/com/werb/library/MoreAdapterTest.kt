/*
 * Checks that MoreAdapter chooses a layout and a holder for each item by the item's type. Two
 * RegisterItem entries each pair a stock layout with a MoreViewHolder subclass, and loadData
 * supplies a mixed list. The test then calls getItemViewType, onCreateViewHolder and
 * onBindViewHolder by hand, in the order a RecyclerView would. Each holder writes into a different
 * text view, so every assertion shows both which holder was built and which view it bound.
 */
package com.werb.library

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.werb.library.link.RegisterItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoreAdapterTest {
    /**
     * Binds a String into text1, the text view that simple_list_item_1 provides.
     */
    class TextHolder(containerView: View) : MoreViewHolder<String>(containerView) {
        override fun bindData(data: String, payloads: List<Any>) {
            containerView.findViewById<TextView>(android.R.id.text1).text = data
        }
    }

    /**
     * Binds an Int into text2, which simple_list_item_2 provides next to text1.
     */
    class NumberHolder(containerView: View) : MoreViewHolder<Int>(containerView) {
        override fun bindData(data: Int, payloads: List<Any>) {
            containerView.findViewById<TextView>(android.R.id.text2).text = data.toString()
        }
    }

    @Test
    fun eachItemGetsTheLayoutAndHolderRegisteredForItsType() {
        val adapter = MoreAdapter()
        adapter.register(RegisterItem(android.R.layout.simple_list_item_1, TextHolder::class.java))
        adapter.register(RegisterItem(android.R.layout.simple_list_item_2, NumberHolder::class.java))
        // The Int comes first and the String second, the reverse of the registration order, so the
        // match cannot come from registration order alone.
        adapter.loadData(listOf(7, "seven"))
        // A bare FrameLayout with the application context is enough for the adapter to inflate the
        // layouts into holders.
        val parent = FrameLayout(ApplicationProvider.getApplicationContext<Application>())

        val number = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
        adapter.onBindViewHolder(number, 0)
        val text = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1))
        adapter.onBindViewHolder(text, 1)

        assertEquals(NumberHolder::class.java, number.javaClass)
        assertEquals("7", number.itemView.findViewById<TextView>(android.R.id.text2).text.toString())
        assertEquals(TextHolder::class.java, text.javaClass)
        assertEquals("seven", text.itemView.findViewById<TextView>(android.R.id.text1).text.toString())
    }
}
