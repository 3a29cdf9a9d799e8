package org.welvoria.school.controller.adapter.home

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.TextViewCompat
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.werb.library.MoreViewHolder
import ir.hamiResane.lib.AppSchema
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.Align
import org.welvoria.school.model.themeBuilder.ChildType
import org.welvoria.school.model.themeBuilder.PositionMode
import org.welvoria.school.model.themeBuilder.ShowMode
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes

class HomeBaseAdp(containerView: View) : MoreViewHolder<RowAdapterModel>(containerView) {

    // Holder for a tile template: builds the child views of a tile and wires their click handling.
    class InnerTemplateHolder(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {

        override fun bindData(cardTile: TileAdapterModel, payloads: List<Any>) {
            // The tile's layout comes from JSON in the tile description, parsed again on every
            // bind. This JSON is separate from the tile's own fields used for size and children.
            val template = Gson().fromJson(cardTile.description, Template::class.java)
            val bgUrl = ApiService.file + template.bg
            val width = cardTile.tileImageWidth
            val height = cardTile.tileImageHeight

            // Width and height are passed as-is to the layout params, so they are pixel sizes or
            // the MATCH_PARENT/WRAP_CONTENT constants.
            val templateParams = LinearLayout.LayoutParams(width, height)
            containerView.findViewById<LinearLayout>(R.id.ll_tile_template).layoutParams =
                templateParams


            val shimmerObjects = ArrayList<ShimmerFrameLayout>()
            val realObjects = ArrayList<View>()
            // Children are built only in absolute position mode. In any other mode nothing is
            // added and the background is not loaded.
            if (template.positionMode == PositionMode.Absolute.value) {
                // Tile children are grouped into rows, and each row holds the items. A null list
                // at either level throws rather than being treated as empty.
                cardTile.childs!!.toList().forEach { row ->
                    row.childs!!.toList().forEach { data ->
                        val templateChild = Gson().fromJson(data.description,
                            TemplateChildes::class.java)

                        when {
                            templateChild.type == ChildType.Text.value -> {
                                val w = templateChild.width
                                // In Const mode the height wraps the content and the template
                                // height is ignored. The width always comes from the template.
                                val h =
                                    if (templateChild.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT
                                    else templateChild.height
                                val childParams = LinearLayout.LayoutParams(w, h)

                                val view = LinearLayout(itemView.context)
                                view.layoutParams = childParams

                                val child = android.widget.TextView(itemView.context)
                                child.setFont(templateChild.fontFamily)
                                child.text = templateChild.value
                                // A color string without "#" falls back to black. One with "#"
                                // must still be a format Color.parseColor accepts, or it throws.
                                child.setTextColor(if (templateChild.color.contains("#")) Color.parseColor(
                                    templateChild.color) else itemView.context.resources.getColor(
                                    R.color.color_black))
                                view.addView(child)

                                // The last argument 2 is TypedValue.COMPLEX_UNIT_SP. In Resize
                                // mode text shrinks to fit, stepping by 2sp from 4sp up to the
                                // font size, floored at 6. For example, fontSize 14 allows 4, 6,
                                // 8, 10, 12 and 14.
                                if (templateChild.showMode == ShowMode.Resize.value) {
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                        child,
                                        4,
                                        if (templateChild.fontSize > 6) templateChild.fontSize else 6,
                                        2,
                                        2)
                                } else {
                                    // Outside Resize mode the range is only one sp wide, so text
                                    // stays at about the template size. A font size of 3 is raised
                                    // to 6, giving a 5–6 range.
                                    val size =
                                        if (templateChild.fontSize > 6) templateChild.fontSize else 6
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(child,
                                        size - 1,
                                        size,
                                        2,
                                        2)
                                }

                                // Under-background children go in the layer beneath the tile
                                // image. All others go in the layer drawn above it.
                                if (!templateChild.isUnderBg) {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_top_layout).addView(
                                        view)
                                } else {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_under_layout).addView(
                                        view)
                                }
                                // Only left and top offsets come from the template. Right and
                                // bottom are always zero.
                                setMargins(view,
                                    templateChild.marginLeft,
                                    templateChild.marginTop,
                                    0,
                                    0)

                                // TOP is always combined with the horizontal choice. An
                                // unrecognized align value falls back to RIGHT, the same as
                                // Align.Right.
                                val gravity =
                                    Gravity.TOP or if (templateChild.align == Align.Right.value) {
                                        Gravity.RIGHT
                                    } else if (templateChild.align == Align.Left.value) {
                                        Gravity.LEFT
                                    } else if (templateChild.align == Align.Center.value) {
                                        Gravity.CENTER
                                    } else {
                                        Gravity.RIGHT
                                    }
                                view.gravity = gravity
                                child.gravity = gravity

                                // The size and margins changed after the view was attached, so a
                                // new layout pass is requested.
                                view.invalidate()
                                view.requestLayout()

                                // An under-background child with an enabled event takes over the
                                // click of the whole tile. A view holds only one listener, so the
                                // last such child wins. In every other case, including a disabled
                                // event, the listener goes on the child's own container.
                                if (templateChild.isUnderBg && data.event != AppSchema.instance.disabled) {
                                    containerView.findViewById<LinearLayout>(R.id.ll_tile_template)
                                        .setOnClickListener {
                                            setTemplateData(templateChild, data)
                                            callEventClick(data)
                                        }
                                } else {
                                    view.setOnClickListener {
                                        setTemplateData(templateChild, data)
                                        callEventClick(data)
                                    }
                                }
                            }
                            templateChild.type == ChildType.Image.value -> {
                                val w = templateChild.width
                                val h =
                                    if (templateChild.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT
                                    else templateChild.height

                                val childParams = LinearLayout.LayoutParams(w, h)
                                val view = LinearLayout(itemView.context)
                                view.layoutParams = childParams
                                val image = android.widget.ImageView(itemView.context)
                                // The image and its wrapper share one params object, so both get
                                // the same size.
                                image.layoutParams = childParams
                                view.addView(image)


                                if (templateChild.showMode == ShowMode.Resize.value) {
                                    image.scaleType = ImageView.ScaleType.FIT_XY
                                }

                                image.loadImage(MApp.applicationContext(), templateChild.value, null, image)

                                if (!templateChild.isUnderBg) {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_top_layout).addView(
                                        view)
                                } else {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_under_layout).addView(
                                        view)
                                }
                                setMargins(view,
                                    templateChild.marginLeft,
                                    templateChild.marginTop,
                                    0,
                                    0)

                                view.invalidate()
                                view.requestLayout()


                                if (templateChild.isUnderBg && data.event != AppSchema.instance.disabled) {
                                    containerView.findViewById<LinearLayout>(R.id.ll_tile_template)
                                        .setOnClickListener {
                                            setTemplateData(templateChild, data)
                                            callEventClick(data)
                                        }
                                } else {
                                    view.setOnClickListener {
                                        setTemplateData(templateChild, data)
                                        callEventClick(data)
                                    }
                                }
                            }
                            templateChild.type == ChildType.Button.value -> {
                                val w = templateChild.width
                                val h =
                                    if (templateChild.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT
                                    else templateChild.height
                                val childParams = LinearLayout.LayoutParams(w, h)

                                val view = LinearLayout(itemView.context)
                                view.layoutParams = childParams
                                val child = android.widget.ImageView(itemView.context)
                                child.layoutParams = childParams
                                view.addView(child)
                                if (templateChild.showMode == ShowMode.Resize.value) {
                                    child.scaleType = ImageView.ScaleType.FIT_XY
                                }
                                // A button with no image value is still added and still clickable,
                                // as an empty image.
                                if (!templateChild.value.isNullOrEmpty()) {
                                    child.loadImage(MApp.applicationContext(), templateChild.value, null, child)
                                }

                                if (!templateChild.isUnderBg) {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_top_layout).addView(
                                        view)
                                } else {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_under_layout).addView(
                                        view)
                                }
                                setMargins(view,
                                    templateChild.marginLeft,
                                    templateChild.marginTop,
                                    0,
                                    0)

                                view.invalidate()
                                view.requestLayout()

                                if (templateChild.isUnderBg && data.event != AppSchema.instance.disabled) {
                                    containerView.findViewById<LinearLayout>(R.id.ll_tile_template)
                                        .setOnClickListener {
                                            setTemplateData(templateChild, data)
                                            callEventClick(data)
                                        }
                                } else {
                                    view.setOnClickListener {
                                        setTemplateData(templateChild, data)
                                        callEventClick(data)
                                    }
                                }
                            }
                            templateChild.type == ChildType.Object.value -> {
                                // Here "view" is the chosen layer itself, not a new child. The
                                // size and margins below are applied to the whole layer.
                                val view = if (!templateChild.isUnderBg) {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_top_layout)
                                } else {
                                    containerView.findViewById<RelativeLayout>(R.id.rl_under_layout)
                                }

                                // Only the count-down object is handled. Other object events add
                                // nothing.
                                when (templateChild.event) {
                                    AppSchema.instance.countDown -> {
                                        val w = templateChild.width
                                        val h = templateChild.height
                                        val frameParams = FrameLayout.LayoutParams(w, h)

                                        val inflater =
                                            LayoutInflater.from(itemView.context)
                                        // This params object is the one already set on the tile
                                        // container, so the change takes effect on its next
                                        // layout.
                                        templateParams.gravity = Gravity.CENTER
                                        view.layoutParams = frameParams
                                        view.addView(inflater.inflate(R.layout.inc_count_down_const,
                                            view,
                                            false))
                                        setMargins(view,
                                            templateChild.marginLeft,
                                            templateChild.marginTop,
                                            0,
                                            0)
                                        view.invalidate()
                                        view.requestLayout()
                                        // The count-down gets a fresh model that carries only the
                                        // event data, not the rest of the tile.
                                        val tempData = TileAdapterModel()
                                        tempData.eventData = data.eventData
                                        initCountDown(templateChild, tempData)
                                    }
                                }
                            }
                        }
                    }
                }

                // Real objects are shown only once the background has loaded through the callback.
                // With no background URL they are shown at once.
                if (!bgUrl.isNullOrEmpty() && bgUrl != "") {
                    containerView.findViewById<ImageView>(R.id.imv_tile_template)
                        .loadImage(MApp.applicationContext(),
                            bgUrl,
                            null,
                            callback = { showRealObjects(realObjects, shimmerObjects) },
                            placeholder = containerView.findViewById(R.id.imv_tile_template))
                } else {
                    showRealObjects(realObjects, shimmerObjects)
                }
            }
        }
    }

}
