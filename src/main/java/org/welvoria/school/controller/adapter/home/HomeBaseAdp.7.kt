package org.welvoria.school.controller.adapter.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.werb.library.MoreAdapter
import com.werb.library.MoreViewHolder

import ir.hamiResane.lib.AppSchema
import org.welvoria.school.R
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.TileStatus
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateData

class HomeBaseAdp(containerView: View
) : MoreViewHolder<RowAdapterModel>(containerView) {

    class InnerTemplateAdapter {

        fun initAdapter(rc_view: RecyclerView): MoreAdapter {

            // A local lazy value is created on its first read, which is the return below, so every
            // call builds a new MoreAdapter and attaches it to rc_view.
            val innerTemplateAdapter by lazy {
                MoreAdapter().apply {
                    attachTo(rc_view)
                }
            }
            return innerTemplateAdapter
        }
    }

    class TemplateHolder(containerView: View
    ) : MoreViewHolder<TileAdapterModel>(containerView) {

        override fun bindData(rowCart: TileAdapterModel, payloads: List<Any>) {

            // In horizontally scrolling rows the container wraps its content, so each tile takes
            // its own size.
            if (rowCart.description ==
                AppSchema.instance.scrollHorizontal) {

                val setLayout = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)

                containerView.findViewById<RelativeLayout>(R.id.rl_recycle_template).layoutParams = setLayout
            }

            val tileStatus = rowCart.tileStatus
            // The branches are checked in order, so LOADING or FAILURE wins even when childs is
            // filled, and the children are shown only for other statuses.
            when {

                tileStatus == TileStatus.LOADING -> {

                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.VISIBLE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE

                    containerView.findViewById<LottieAnimationView>(R.id.template_lottie_loading).playAnimation()
                }
                rowCart.tileStatus == TileStatus.FAILURE -> {

                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.VISIBLE

                    // Retry dispatches the same tile through eventClick. The listener is set again
                    // on each bind in this state.
                    containerView.findViewById<ImageView>(R.id.btn_template_retry).setOnClickListener {
                        eventClick(rowCart)
                    }

                }
                !rowCart.childs.isNullOrEmpty() -> {

                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE

                    // The branch condition has already ruled out null and empty.
                    val list = rowCart.childs!!.toList()

                    val layoutManager = LinearLayoutManager(itemView.context)

                    layoutManager.orientation = RecyclerView.HORIZONTAL
                    // With horizontal orientation this puts the first child at the right edge, so
                    // children A, B, C show as C B A from left to right.
                    layoutManager.reverseLayout = true

                    containerView.findViewById<RecyclerView>(R.id.rc_template_row).layoutManager = layoutManager
                    // This keeps the inner row from taking part in the parent's nested scrolling.
                    containerView.findViewById<RecyclerView>(R.id.rc_template_row).isNestedScrollingEnabled = false

                    // Create the inner MoreAdapter for the row
                    val adapter = InnerTemplateAdapter()
                    val adapterLocal = adapter.initAdapter(containerView.findViewById(R.id.rc_template_row))
                    // Both the backing list and the adapter data are emptied before loading, so
                    // only this tile's children are shown.
                    adapterLocal.list.clear()
                    adapterLocal.removeAllData()

                    adapterLocal.loadData(list)
                }
                else -> {

                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.VISIBLE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.VISIBLE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE

                    val gSon = Gson()
                    val templateData = gSon.fromJson(
                        rowCart.eventData,
                        TemplateData::class.java
                    )

                    // Fall back to the template's no-data cover when the tile has none
                    val coverImage = rowCart.coverUrl.let {
                        if (it.isNullOrEmpty()) {
                            templateData.templateNoDataCover
                        } else {
                            rowCart.coverUrl
                        }
                    }

                    // When neither the tile nor the template has a cover, the not-found image and
                    // the no-data view stay as they were set above.
                    if (!coverImage.isNullOrEmpty()) {

                        val notFoundImage = containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found)
                        notFoundImage.loadImage(this.itemView.context
                            , coverImage
                            , progressBar = null
                            , failureView = notFoundImage
                            , onLoaded = {

                                containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE

                            })
                    }
                }
            }
        }
    }

    class InnerTemplateHolder(containerView: View
    ) : MoreViewHolder<TileAdapterModel>(containerView) {

        private fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {

            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)

        }

        private fun lSetMargins(
            linear: LinearLayout,
            left: Int? = null,
            top: Int? = null,
            right: Int? = null,
            bottom: Int? = null
        ) {
            // The cast requires RelativeLayout parameters. A null argument keeps the current
            // margin, so lSetMargins(v, top = 8) changes only the top margin.
            val p = linear.layoutParams as RelativeLayout.LayoutParams
            p.setMargins(
                left ?: p.leftMargin,
                top ?:p.topMargin,
                right ?:p.rightMargin,
                bottom ?:p.bottomMargin
            )
            // The layout is requested again so that the new margins take effect.
            linear.invalidate()
            linear.requestLayout()
        }


        private fun showRealObjects(
            realObjectsList: ArrayList<View>,
            shimmerViewObjects: ArrayList<ShimmerFrameLayout>
        ) {
            for (item in shimmerViewObjects)
                item.visibility = View.GONE

            for (item in realObjectsList) {
                item.visibility = View.VISIBLE

            }
        }

        // Stores the child's template data by its reference key and by its server id
        private fun setTemplateData(templateChild: TemplateChildes, data: TileAdapterModel) {

            val gSon = Gson()
            val childes = gSon.fromJson(
                data.description,
                TemplateChildes::class.java
            )

            // The key reference is stored only when the parsed description has a non-empty one,
            // while the serverId entry is always written with the same templateData.
            if (!childes.keyReference.isNullOrEmpty()) {
                val keyReference = childes.keyReference
                AppSchema.instance.templateReferenceData[keyReference!!] =
                    templateChild.templateData
            }
            AppSchema.instance.templateAdapterResult[templateChild.serverId] =
                templateChild.templateData

        }

        private fun callEventClick(data: TileAdapterModel) {

            // homeId is set before the click is dispatched, so whatever eventClick triggers can
            // read the current serverId as a string.
            AppSchema.instance.homeId = (data.serverId).toString()

            if (data.event
                == AppSchema.instance.link) {
                // The rewritten value is stored back on the model, so a later click on the same
                // tile passes the already rewritten eventData into createTemplateApi.
                data.eventData = createTemplateApi(data.eventData, data.serverId, data.eventData)
            }

            eventClick(data)
        }

    }


}
