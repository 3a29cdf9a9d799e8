package org.welvoria.school.controller.adapter.home

import android.view.View
import com.werb.library.MoreAdapter
import com.werb.library.MoreViewHolder
import com.werb.library.link.RegisterItem
import kotlinx.android.synthetic.main.row_simple.*
import org.welvoria.school.R
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel

// Holder of a home row; each lazily created adapter attaches to the row's recycler view.
class HomeBaseAdp(containerView: View) : MoreViewHolder<RowAdapterModel>(containerView) {

    class SimpleHolder(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {

        override fun bindData(simpleItem: TileAdapterModel, pos: Int) {
            // The background cycles every 10 positions, so BACKGROUNDS needs at least 10 entries;
            // for example, position 23 uses entry 3.
            v_root_bg.setImageResource( BACKGROUNDS[pos%10])

            // The icon is loaded only when iconPath is non-null.
            simpleItem.iconPath?.let {
                img_icon.load( simpleItem.iconPath,true)
            }

            tv_title.text = simpleItem.title

        }

    }

    /**
     * Each lazy adapter is built and attached to rc_cat_row only on first access. All three target
     * the same recycler view.
     */
    private val simAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.row_simple, SimpleHolder::class.java))
            attachTo(containerView.findViewById(R.id.rc_cat_row))
        }
    }

    private val horizentalAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.row_horizental_home, HorizontalHolder::class.java))
            attachTo(containerView.findViewById(R.id.rc_cat_row))
        }
    }

    private val verticalAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.row_vertical_home, VerticalHolder::class.java))
            attachTo(containerView.findViewById(R.id.rc_cat_row))
        }
    }

}
