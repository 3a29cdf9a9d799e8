package org.welvoria.school.controller.adapter.home

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.werb.library.MoreViewHolder
import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getFileType
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.loadJsonFileFromUrl
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.FileTypeEnum
import org.welvoria.school.mvvm.data.models.local.flashcard.FlashCardItem

class HomeBaseAdp(containerView: View) : MoreViewHolder<RowAdapterModel>(containerView) {

    private class BindDataClickListener(val tile: TileAdapterModel?) : View.OnClickListener {

        override fun onClick(view: View) {
            // A null tile makes the click do nothing.
            if (tile != null) {
                when (tile.event) {
                    AppSchema.getInstance().action -> {

                    }
                }
            }
        }
    }

    class SimpleHolder internal constructor(containerView: View) : MoreViewHolder<TileAdapterModel>(containerView) {
        /**
         * Index into the tile's childs, kept within 0 until size - 1 by the next and previous
         * moves.
         */
        private var flashCount = 0
        private var flashItemData: FlashCardItem? = null
        var flashIsFront = true
        var flipAnimFinish = true

        /**
         * Requires flashItemData to be set, otherwise the !! throws. The button is disabled and
         * removed from layout when the visible face has no voice.
         */
        fun checkSoundFab() {
            var hasSound = if (flashIsFront)
                flashItemData!!.frontVoice.isNullOrEmpty().not()
            else
                flashItemData!!.backVoice.isNullOrEmpty().not()

            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).isEnabled = hasSound
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = if (hasSound) View.VISIBLE else View.GONE
        }

        /**
         * Drops taps while a slide is running, so the index moves once per finished animation;
         * both completion callbacks reset the flag.
         */
        private fun flashNextCard(fondata: TileAdapterModel, params: ViewGroup.LayoutParams)  {
            if (!flipAnimFinish) return
            flipAnimFinish = false

            // Wraps forward: with 3 children, index 2 becomes 3, which resets to 0. Throws if
            // childs is null.
            flashCount++
            if (flashCount >= fondata.childs!!.size) {
                flashCount = 0
            }

            // Hidden while the card slides; checkSoundFab decides visibility again once the new
            // card is in.
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = View.GONE
            YoYo.with(Techniques.SlideOutLeft)
                    .duration(500)
                    .onEnd {
                        // Swaps content only after the old card has slid out, so the change
                        // happens off screen.
                        initFlashCard(params, fondata)
                        YoYo.with(Techniques.SlideInRight)
                                .duration(500)
                                .onEnd {
                                    flipAnimFinish = true
                                    // Each new card starts on its front face, so the sound check
                                    // reads frontVoice.
                                    flashIsFront = true
                                    checkSoundFab()
                                }
                                .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))
                    }
                    .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))

        }

        private fun flashPrevCard(fondata: TileAdapterModel, params: ViewGroup.LayoutParams)  {
            if (!flipAnimFinish) return
            flipAnimFinish = false

            // Wraps backward: index 0 becomes -1, which resets to size - 1 (2 for 3 children).
            flashCount--
            if (flashCount < 0) {
                flashCount = fondata.childs!!.size - 1
            }

            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = View.GONE
            YoYo.with(Techniques.SlideOutRight)
                    .duration(500)
                    .onEnd {
                        initFlashCard(params, fondata)
                        YoYo.with(Techniques.SlideInLeft)
                                .duration(500)
                                .onEnd {
                                    flipAnimFinish = true
                                    flashIsFront = true
                                    checkSoundFab()
                                }
                                .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))
                    }
                    .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))

        }

        private fun enableClickListViews(listView: ArrayList<View>) {
            for (view in listView) {
                view.isClickable = true
            }
        }

        private fun disableClickListView(listView: ArrayList<View>) {
            for (view in listView) {
                view.isClickable = false
            }
        }

        // JSON files are shown as Lottie animations, other types as images
        private fun checkLoadImage(params: ViewGroup.LayoutParams, imgUrl: String, tileImage: ImageView = containerView.findViewById(R.id.img_tile_simple), byShimmer: Boolean = true) {

            when (imgUrl.getFileType()) {
                // The shimmer is passed only when byShimmer is true, so the loader can hide it
                // when done.
                FileTypeEnum.JPG -> loadImage(params, imgUrl, if (byShimmer) containerView.findViewById(R.id.shimmer_holder) else null, tileImage)
                FileTypeEnum.PNG -> loadImage(params, imgUrl, if (byShimmer) containerView.findViewById(R.id.shimmer_holder) else null, tileImage)
                FileTypeEnum.JSON -> loadJson(params, imgUrl, if (byShimmer) containerView.findViewById(R.id.shimmer_holder) else null)
                else -> loadImage(params, imgUrl, containerView.findViewById(R.id.shimmer_holder))
            }
        }

        private fun loadImage(params: ViewGroup.LayoutParams, imgUrl: String, shimmerHolder: ShimmerFrameLayout? = null, tileImage: ImageView = containerView.findViewById(R.id.img_tile_simple)) {
            with(tileImage) {
                layoutParams = params
                scaleType = ImageView.ScaleType.FIT_XY
                // This resolves to the imported extension, not this method, because the first
                // argument is a Context.
                loadImage(MApp.applicationContext(), imgUrl, shimmerHolder, tileImage)
            }
        }

        private fun loadJson(params: ViewGroup.LayoutParams, jsonUrl: String, shimmerHolder: ShimmerFrameLayout? = null) {
            // Shown and sized before the download so the area is reserved; the callback replaces
            // the shimmer with the animation.
            containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple).visibility = View.VISIBLE
            containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple).layoutParams = params
            jsonUrl.loadJsonFileFromUrl({ composition ->
                val lottieTile: LottieAnimationView = containerView.findViewById(R.id.lottie_tile_simple)
                lottieTile.setComposition(composition)
                lottieTile.visibility = View.VISIBLE
                shimmerHolder?.visibility = View.GONE
                lottieTile.playAnimation()
            })
        }

        private fun selectVoteItem(tile: TileAdapterModel, tileImageView: ImageView, hoverLottieTile: LottieAnimationView, params: ViewGroup.LayoutParams) {
            // Runs on the main dispatcher because it changes view state.
            GlobalScope.launch(Dispatchers.Main) {
                hoverLottieTile.layoutParams = params
                hoverLottieTile.visibility = View.VISIBLE
                hoverLottieTile.playAnimation()
            }
        }

        private fun checkVoteItem(tile: TileAdapterModel, tileImageView: ImageView, hoverLottieTile: LottieAnimationView, params: ViewGroup.LayoutParams) {
            GlobalScope.launch(Dispatchers.Main) {
                hoverLottieTile.layoutParams = params
            }
        }

        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            val tileParams = LinearLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
            val tileImageView: ImageView = containerView.findViewById(R.id.img_tile_simple)
            // This is the image view's own params object, so edits below apply to that view.
            val tileImageParams = tileImageView.layoutParams as ViewGroup.LayoutParams
            val shimmerParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            tileImageParams.width = data.tileImageWidth
            tileImageParams.height = data.tileImageHeight
            // A zero height becomes WRAP_CONTENT so the image takes its natural height.
            if (tileImageParams.height == 0) {
                tileImageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // The shimmer is 90% of the raw tile size: 200 x 100 gives 180 x 90. A zero height
            // stays 0 here.
            shimmerParams.width = (data.tileImageWidth * 0.90).toInt()
            shimmerParams.height = (data.tileImageHeight * 0.90).toInt()

            containerView.findViewById<LinearLayout>(R.id.ll_tile_simple).layoutParams = tileParams
            containerView.findViewById<LinearLayout>(R.id.shimmer_content).layoutParams = shimmerParams

            // Each branch except FlashCard shows the shimmer before loading the cover.
            when (data.event) {
                AppSchema.getInstance().countDown -> {
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = View.VISIBLE
                    checkLoadImage(tileImageParams, data.coverUrl)
                    initCountDown(tileImageParams, data)
                }
                "VoteItem" -> {
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = View.VISIBLE
                    checkLoadImage(tileImageParams, data.coverUrl)

                    checkVoteItem(data, containerView.findViewById(R.id.img_tile_simple), containerView.findViewById(R.id.lottie_tile_simple_hover), tileImageParams)

                    // A tap plays the hover animation over the image using the same params.
                    containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener { selectVoteItem(data, containerView.findViewById(R.id.img_tile_simple), containerView.findViewById(R.id.lottie_tile_simple_hover), tileImageParams) }
                }
                "FlashCard" -> {
                    initFlashCard(tileImageParams, data)
                }
                else -> {
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = View.VISIBLE
                    checkLoadImage(tileImageParams, data.coverUrl)
                    containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener(BindDataClickListener(data))
                }
            }
        }

    }

}
