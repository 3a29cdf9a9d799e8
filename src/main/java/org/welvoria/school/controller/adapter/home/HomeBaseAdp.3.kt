package org.welvoria.school.controller.adapter.home

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.werb.library.MoreAdapter
import com.werb.library.MoreViewHolder

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.flashcard.FlashCardItem

// Home row holder: the lazily built adapters that the home rows use, and the
// holders that bind horizontal, vertical and simple tiles.
class HomeBaseAdp(
    override val containerView: View
) : MoreViewHolder<RowAdapterModel>(containerView) {

    /**
     * Two columns, filled row by row. Nothing is built until the first read, so this row's
     * RecyclerView stays unconfigured until then.
     */
    private val simAdapter by lazy {
        MoreAdapter().apply {
            register(SimpleHolder::class.java, R.layout.item_home_simple)
            // Each of the three lazy adapters claims the same rc_view on first read. Reading a
            // second one later replaces both the layout manager and the adapter, so a row should
            // read only one of them.
            containerView.findViewById<RecyclerView>(R.id.rc_view).layoutManager =
                GridLayoutManager(containerView.context, 2).apply {
                    orientation = GridLayoutManager.VERTICAL
                }
            containerView.findViewById<RecyclerView>(R.id.rc_view).adapter = this
        }
    }

    private val horizentalAdapter by lazy {
        MoreAdapter().apply {
            register(HorizontalHolder::class.java, R.layout.item_home_horizental)
            containerView.findViewById<RecyclerView>(R.id.rc_view).layoutManager =
                LinearLayoutManager(containerView.context).apply {
                    orientation = RecyclerView.HORIZONTAL
                }
            containerView.findViewById<RecyclerView>(R.id.rc_view).adapter = this
        }
    }

    private val verticalAdapter by lazy {
        MoreAdapter().apply {
            register(VerticalHolder::class.java, R.layout.item_home_vertical)
            containerView.findViewById<RecyclerView>(R.id.rc_view).layoutManager =
                LinearLayoutManager(containerView.context).apply {
                    orientation = RecyclerView.VERTICAL
                }
            containerView.findViewById<RecyclerView>(R.id.rc_view).adapter = this
        }
    }

    class SimpleAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            // A local lazy is forced at the return below, so every call to initAdapter builds a
            // new adapter and rebinds rc_view. Nothing is cached between calls.
            val simpleAdapter by lazy {
                MoreAdapter().apply {
                    register(SimpleHolder::class.java, R.layout.item_home_simple)
                    rc_view.layoutManager = GridLayoutManager(rc_view.context, 2).apply {
                        orientation = GridLayoutManager.VERTICAL
                    }
                    rc_view.adapter = this
                }
            }
            return simpleAdapter
        }
    }

    class ScrollHorizontalAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val scrollHorizontalAdapter by lazy {
                MoreAdapter().apply {
                    register(HorizontalHolder::class.java, R.layout.item_home_horizental)
                    rc_view.layoutManager = LinearLayoutManager(rc_view.context).apply {
                        orientation = RecyclerView.HORIZONTAL
                    }
                    rc_view.adapter = this
                }
            }
            return scrollHorizontalAdapter
        }
    }

    class InnerScrollHorizontalAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val innerScrollHorizontalAdapter by lazy {
                MoreAdapter().apply {
                    register(HorizontalHolder::class.java, R.layout.item_home_horizental)
                    rc_view.layoutManager = LinearLayoutManager(rc_view.context).apply {
                        orientation = RecyclerView.HORIZONTAL
                    }
                    rc_view.adapter = this
                }
            }
            return innerScrollHorizontalAdapter
        }
    }

    class TemplateAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            // HorizontalHolder tiles laid out in a two-column vertical grid, not a horizontal
            // strip.
            val templateAdapter by lazy {
                MoreAdapter().apply {
                    register(HorizontalHolder::class.java, R.layout.item_home_horizental)
                    rc_view.layoutManager = GridLayoutManager(rc_view.context, 2).apply {
                        orientation = GridLayoutManager.VERTICAL
                    }
                    rc_view.adapter = this
                }
            }
            return templateAdapter
        }
    }

    class InnerTemplateAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val innerTemplateAdapter by lazy {
                MoreAdapter().apply {
                    register(HorizontalHolder::class.java, R.layout.item_home_horizental)
                    // Same result as setting HORIZONTAL afterwards. The false keeps items in
                    // normal start-to-end order.
                    rc_view.layoutManager = LinearLayoutManager(
                        rc_view.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                    rc_view.adapter = this
                }
            }
            return innerTemplateAdapter
        }
    }

    class FormBuilderAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val formBuilderAdapter by lazy {
                MoreAdapter().apply {
                    register(HorizontalHolder::class.java, R.layout.item_home_horizental)
                    // Three columns here, against two in the simple and template grids.
                    rc_view.layoutManager = GridLayoutManager(rc_view.context, 3).apply {
                        orientation = GridLayoutManager.VERTICAL
                    }
                    rc_view.adapter = this
                }
            }
            return formBuilderAdapter
        }
    }


    class RollAdapter {
        fun initAdapter(rc_view: RecyclerView): MoreAdapter {
            val rollAdapter by lazy {
                MoreAdapter().apply {
                    register(VerticalHolder::class.java, R.layout.item_home_vertical)
                    rc_view.layoutManager = LinearLayoutManager(rc_view.context).apply {
                        orientation = RecyclerView.VERTICAL
                    }
                    rc_view.adapter = this
                }
            }
            return rollAdapter
        }
    }

    class HorizontalHolder(containerView: View) :
        MoreViewHolder<TileAdapterModel>(containerView) {
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The tile is drawn at 90% of the model size, truncated toward zero. For example, 200
            // becomes 180 and 155 becomes 139, since 139.5 is truncated. The WRAP_CONTENT values
            // above never take effect because both are overwritten here.
            params.width = (data.tileImageWidth * 0.9).toInt()
            params.height = (data.tileImageHeight * 0.9).toInt()
            containerView.findViewById<LinearLayout>(R.id.shimmer_horizontal_content).layoutParams = params
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_horizental).loadImage(
                MApp.applicationContext(), data.coverUrl,
                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_horizontal_holder),
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_horizental)
            )
            // Each setOnClickListener call replaces the previous listener, so a recycled view
            // always clicks with the data from its latest bind.
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_horizental).setOnClickListener(
                horizontalHolderClickListener(
                    data
                )
            )
        }
    }

    class VerticalHolder(containerView: View) :
        MoreViewHolder<TileAdapterModel>(containerView) {
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Same 90% sizing as HorizontalHolder. A tile 300 tall becomes 270.
            params.width = (data.tileImageWidth * 0.9).toInt()
            params.height = (data.tileImageHeight * 0.9).toInt()
            containerView.findViewById<LinearLayout>(R.id.shimmer_vertical_content).layoutParams = params
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_vertical).loadImage(
                MApp.applicationContext(), data.coverUrl,
                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_vertical_holder),
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_vertical)
            )
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_vertical)
                .setOnClickListener(verticalHolderClickListener(data))
        }
    }

    // Section List
    class SimpleHolder(containerView: View) :
        MoreViewHolder<TileAdapterModel>(containerView) {
        /**
         * These fields belong to the holder, not the item, so they carry over when the holder is
         * rebound to another tile. The starting state is true for both flags, with no card data
         * and a count of zero.
         */
        internal var flipAnimFinish = true
        private var flashItemData: FlashCardItem? = null
        private var flashCount = 0
        internal var flashIsFront = true
    }

}
