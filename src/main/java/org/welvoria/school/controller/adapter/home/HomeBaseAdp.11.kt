package org.welvoria.school.controller.adapter.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.werb.library.MoreAdapter
import com.werb.library.MoreViewHolder
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel

class HomeBaseAdp : MoreViewHolder<RowAdapterModel> {

    class InnerScrollHorizontalAdapter() {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            // The lazy body runs at the return below, so each initAdapter call builds and attaches
            // a new adapter.
            val innerScrollHorizontalAdapter: MoreAdapter by lazy {
                rc_view.buildInnerScrollHorizontalAdapter()
            }
            return innerScrollHorizontalAdapter
        }

        private fun RecyclerView.buildInnerScrollHorizontalAdapter(): MoreAdapter =
            MoreAdapter().apply {
                // All seven layouts share one holder, which looks up ll_tile_simple,
                // img_tile_simple and shimmer_holder by id, so every layout listed here must
                // contain those ids.
                this.withHolder<TileAdapterModel>(R.layout.card_tile_simple, InnerScrollHorizontalHolder::class.java)
                this.withHolder<TileAdapterModel>(R.layout.card_tile_defined, InnerScrollHorizontalHolder::class.java)
                this.withHolder<TileAdapterModel>(R.layout.card_tile_list, InnerScrollHorizontalHolder::class.java)
                this.withHolder<TileAdapterModel>(R.layout.card_with_bg_horizontal, InnerScrollHorizontalHolder::class.java)
                this.withHolder<TileAdapterModel>(R.layout.card_with_bg_up, InnerScrollHorizontalHolder::class.java)
                this.withHolder<TileAdapterModel>(R.layout.card_with_content, InnerScrollHorizontalHolder::class.java)
                this.withHolder<TileAdapterModel>(R.layout.card_grid, InnerScrollHorizontalHolder::class.java)
                // The builder attaches itself to the receiver, so calling it replaces any adapter
                // the RecyclerView already had.
                this@buildInnerScrollHorizontalAdapter.adapter = this
            }
    }

    class ScrollHorizontalHolder(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {
        override fun bindData(scrollData: TileAdapterModel, payloads: List<Any>) {

            val lp: ViewGroup.LayoutParams = containerView.findViewById<LinearLayout>(R.id.ll_tile_simple).layoutParams as ViewGroup.LayoutParams
            // The tile container and the image both take the model's width and height as given, so
            // they stay the same size.
            lp.width = scrollData.tileImageWidth
            lp.height = scrollData.tileImageHeight
            containerView.findViewById<LinearLayout>(R.id.ll_tile_simple).layoutParams = lp

            val lpImg: ViewGroup.LayoutParams = containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).layoutParams as ViewGroup.LayoutParams
            lpImg.width = scrollData.tileImageWidth
            lpImg.height = scrollData.tileImageHeight

            containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).layoutParams = lpImg
            containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).scaleType = ImageView.ScaleType.FIT_XY
            containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).loadImage(MApp.applicationContext(), scrollData.coverUrl, containerView.findViewById(R.id.shimmer_holder), containerView.findViewById(R.id.img_bg_tile_simple))

            val childs = scrollData.childs
            // On a null or empty childs, rc_simple_row keeps the visibility and adapter from its
            // previous bind.
            if (childs != null && childs.isNotEmpty()) {
                val list = childs.toList()

                // Vertical scrolling is turned off so vertical drags reach the enclosing list.
                val manager = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                manager.orientation = LinearLayoutManager.HORIZONTAL
                // With reverseLayout, the first child sits at the end edge of the row and the row
                // fills backwards.
                manager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_simple_row).visibility = View.VISIBLE
                containerView.findViewById<RecyclerView>(R.id.rc_simple_row).layoutManager = manager

                // A new adapter is built on every bind and replaces the one attached by an earlier
                // bind.
                val tempAdapter = InnerScrollHorizontalAdapter()
                val adapter = tempAdapter.initAdapter(containerView.findViewById<RecyclerView>(R.id.rc_simple_row))
                adapter.list.clear()
                adapter.removeAllData()
                adapter.loadData(list)

            }
        }
    }

    class InnerScrollHorizontalHolder(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {
        override fun bindData(scrollData: TileAdapterModel, payloads: List<Any>) {

            //region Adjust the size of TileImage
            val lp: ViewGroup.LayoutParams = containerView.findViewById<LinearLayout>(R.id.ll_tile_simple).layoutParams as ViewGroup.LayoutParams
            lp.width = scrollData.tileImageWidth
            lp.height = scrollData.tileImageHeight
            containerView.findViewById<LinearLayout>(R.id.ll_tile_simple).layoutParams = lp
            //endregion
            //region Adjust the size of image
            val lpImg: ViewGroup.LayoutParams = containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).layoutParams as ViewGroup.LayoutParams
            lpImg.width = scrollData.tileImageWidth
            lpImg.height = scrollData.tileImageHeight

            containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).layoutParams = lpImg
            // FIT_XY stretches the cover to the tile size without keeping its aspect ratio.
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).scaleType = ImageView.ScaleType.FIT_XY
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).loadImage(MApp.applicationContext(), scrollData.coverUrl, containerView.findViewById(R.id.shimmer_holder), containerView.findViewById(R.id.img_tile_simple))
            //endregion
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener {
            }
        }
    }
}
