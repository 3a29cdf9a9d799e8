package org.welvoria.school.controller.adapter.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import com.google.gson.Gson
import com.werb.library.MoreViewHolder

import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.MApp.Companion.applicationContext
import org.welvoria.school.controller.extention.formElementFactory
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.formBuilder.FormBuilderData
import org.jetbrains.anko.backgroundColor

class HomeBaseAdp(containerView: View) : MoreViewHolder<RowAdapterModel>(containerView) {

    /*
     FormBuilderTile
     */
    class FormBuilderHolder(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {

        override fun bindData(field: TileAdapterModel, payloads: List<Any>) {

            // The form schema is parsed from the AppSchema singleton on each bind and handed to
            // the element factory with this tile.
            val data = Gson().fromJson(AppSchema.getInstance().formBuilderData, FormBuilderData::class.java)

            // The tile box takes the model's width and height in pixels.
            val tileLayoutParam = LinearLayout.LayoutParams(field.tileImageWidth, field.tileImageHeight)
            val ll = containerView.findViewById<LinearLayout>(R.id.ll_tile_fb)
            ll.layoutParams = tileLayoutParam

            val tileImage = containerView.findViewById<AppCompatImageView>(R.id.img_tile_fb)
            // FIT_XY stretches the cover to the exact tile box and ignores its aspect ratio.
            tileImage.scaleType = ImageView.ScaleType.FIT_XY

            tileImage.loadImage(MApp.applicationContext(), field.coverUrl, null, cache = tileImage)

            val contentContainer = containerView.findViewById<RelativeLayout>(R.id.rl_tile_fb)
            // Form elements are built into the content layout with the holder's own context.
            formElementFactory(itemView.context, contentContainer, field, data)
        }
    }

    /*
     RollTile
     */
    class RollHolder(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {

        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {

            var tileWidth = data.tileImageWidth
            var tileHeight = data.tileImageHeight

            val tileLayoutParam = LinearLayout.LayoutParams(tileWidth, tileHeight)
            val ll = containerView.findViewById<LinearLayout>(R.id.ll_tile_roll)
            ll.layoutParams = tileLayoutParam

            // Holders are recycled, so every bind hides all four roll images first and nothing
            // from an earlier item stays visible.
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_one).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_two).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_three).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_four).visibility = View.GONE

            // The question panel is reset on every bind: gone, fully transparent and shifted down
            // by its own height.
            val rlQuestionRoot = containerView.findViewById<RelativeLayout>(R.id.rl_question_root)
            rlQuestionRoot.visibility = View.GONE
            rlQuestionRoot.alpha = 0.0f
            rlQuestionRoot.translationY = rlQuestionRoot.height.toFloat()

            // Sizing runs only when the first child has a positive height; childs must be non-null
            // or this throws. Only the first child is ever read.
            if (data.childs!!.toList().isNotEmpty() && data.childs!!.toList()[0].tileImageHeight > 0) {

                var picsHeight = data.tileImageHeight / 2
                var questionHeight = data.tileImageHeight / 2

                // cover child size must be  less than rollContent
                if (data.childs!!.toList()[0].tileImageHeight < data.tileImageHeight) {
                    // Example: tile height 400, first child 150 gives pics 250 and question 150.
                    // With a child height of 400 or more, both keep the halves, 200 each.
                    picsHeight = data.tileImageHeight - data.childs!!.toList()[0].tileImageHeight
                    questionHeight = data.childs!!.toList()[0].tileImageHeight
                }

                containerView.findViewById<LinearLayout>(R.id.ll_pics_parent).apply {
                    val layoutParams = this.layoutParams
                    layoutParams.height = picsHeight
                    this.layoutParams = layoutParams
                }

                containerView.findViewById<RelativeLayout>(R.id.rl_question_parent).apply {
                    val layoutParams = this.layoutParams
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = questionHeight
                    this.layoutParams = layoutParams
                }

                // The question background takes the first child's exact width and height.
                val questionBgParams = RelativeLayout.LayoutParams(
                    data.childs!!.toList()[0].tileImageWidth,
                    data.childs!!.toList()[0].tileImageHeight
                )
                val imgRollQuestionBg = containerView.findViewById<AppCompatImageView>(R.id.img_roll_question_bg)
                imgRollQuestionBg.layoutParams = questionBgParams
                imgRollQuestionBg.scaleType = ImageView.ScaleType.FIT_XY
                // If the background fails to load, the view's background is set to transparent.
                imgRollQuestionBg.loadImage(
                    applicationContext(),
                    data.childs!!.toList()[0].backgroundImage, null, cache = imgRollQuestionBg,
                    errorHandling = {
                        imgRollQuestionBg.backgroundColor =
                            applicationContext().resources.getColor(R.color.transparent)
                    })
            }

            // setup frame of pics
            if (!data.backgroundImage.isNullOrEmpty()) {
                containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_one).loadImage(
                    applicationContext(),
                    data.backgroundImage,
                    null,
                    cache = containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_one)
                )
                containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_two).loadImage(
                    applicationContext(),
                    data.backgroundImage,
                    null,
                    cache = containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_two)
                )
                containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_three).loadImage(
                    applicationContext(),
                    data.backgroundImage,
                    null,
                    cache = containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_three)
                )
                containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_four).loadImage(
                    applicationContext(),
                    data.backgroundImage,
                    null,
                    cache = containerView.findViewById<AppCompatImageView>(R.id.img_roll_frame_four)
                )
            }

            val rollLayoutParam = LinearLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
            ll.layoutParams = rollLayoutParam

            var rolls: List<Any> = ArrayList()
            // tileId must be non-null. The child query runs on the IO dispatcher, off the main
            // thread.
            GlobalScope.launch(Dispatchers.IO) {
                mRoomTileSource.getTilesChildsById(data.tileId!!).apply {
                    rolls = ArrayList(this)
                }
            }
        }
    }
}
