package org.welvoria.school.controller.adapter.home

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.werb.library.MoreViewHolder
import org.welvoria.school.R
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.setHtmlText
import org.welvoria.school.controller.utils.MusicPlay
import org.welvoria.school.controller.utils.swipelistener.OnSwipeListenerInf
import org.welvoria.school.controller.utils.swipelistener.OnSwipeTouchListener
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.flashcard.FlashCardItem

/**
 * Row-level holder for RowAdapterModel items; the flash-card tile binding lives in SimpleHolder.
 */
class HomeBaseAdp(
        view: View
)  : MoreViewHolder<RowAdapterModel>(view) {

    /**
     * Holds one tile and shows one flash card at a time from the tile's childs list.
     */
    class SimpleHolder(
            view: View
    )  : MoreViewHolder<TileAdapterModel>(view) {

        /**
         * Which face is showing; the sound button plays the front or back voice by this flag.
         */
        var flashIsFront = true
        /**
         * Index into data.childs of the card on screen; it must stay in 0 until size, or the
         * lookup at parse time throws.
         */
        private var flashCount = 0
        private var flashItemData: FlashCardItem? = null

        fun initFlashCard(
                params: ViewGroup.LayoutParams,
                data: TileAdapterModel
        ) {
            // A null childs list throws here; an empty one leaves the whole card container
            // untouched.
            val cardsCount = data.childs!!.size
            if (cardsCount >= 1) {
                containerView.findViewById<FrameLayout>(R.id.fl_flash_card_cnt).visibility = View.VISIBLE
                containerView.findViewById<FrameLayout>(R.id.fl_flash_card_cnt).layoutParams = params

                val gson = Gson()
                // Only the card at flashCount is parsed; each child's eventData is expected to be
                // FlashCardItem JSON.
                flashItemData = gson.fromJson(data.childs!![flashCount].eventData, FlashCardItem::class.java)

                containerView.findViewById<TextView>(R.id.tv_front_card_txt).visibility =
                        if (!flashItemData!!.frontText.isNullOrEmpty()) LinearLayout.VISIBLE
                        else LinearLayout.GONE

                containerView.findViewById<TextView>(R.id.tv_back_card_txt).visibility =
                        if (!flashItemData!!.backText.isNullOrEmpty()) LinearLayout.VISIBLE
                        else LinearLayout.GONE

                containerView.findViewById<ImageView>(R.id.imv_front_card_content_img).visibility =
                        if (!flashItemData!!.frontImage.isNullOrEmpty()) ImageView.VISIBLE
                        else ImageView.GONE

                containerView.findViewById<ImageView>(R.id.imv_back_card_content_img).visibility =
                        if (!flashItemData!!.backImage.isNullOrEmpty()) ImageView.VISIBLE
                        else ImageView.GONE

                //sets flash card data
                containerView.findViewById<TextView>(R.id.tv_front_card_title).text = flashItemData!!.frontTitle
                containerView.findViewById<TextView>(R.id.tv_front_card_subtitle).text = flashItemData!!.frontSubtitle
                if (!flashItemData!!.frontText.isNullOrEmpty()) {
                    containerView.findViewById<TextView>(R.id.tv_front_card_txt).setHtmlText(flashItemData!!.frontText!!)
                } else containerView.findViewById<TextView>(R.id.tv_front_card_txt).visibility = View.GONE

                containerView.findViewById<TextView>(R.id.tv_back_card_title).text = flashItemData!!.frontTitle
                containerView.findViewById<TextView>(R.id.tv_back_card_subtitle).text = flashItemData!!.frontSubtitle
                if (!flashItemData!!.backText.isNullOrEmpty())
                    containerView.findViewById<TextView>(R.id.tv_back_card_txt).setHtmlText(flashItemData!!.backText!!)
                else containerView.findViewById<TextView>(R.id.tv_back_card_txt).visibility = View.GONE


                checkSoundFab()

                // A card without its own cover falls back to the tile's cover.
                val frontCover = if (!data.childs!![flashCount].coverUrl.isNullOrEmpty()) data.childs!![flashCount].coverUrl else data.coverUrl
                val backCover = if (!data.childs!![flashCount].bgCoverUrl.isNullOrEmpty()) data.childs!![flashCount].backgroundImage else data.backgroundImage

                containerView.findViewById<ImageView>(R.id.imv_front_card_bg).loadImage(
                        itemView.context,
                        frontCover,
                        null,
                        containerView.findViewById(R.id.imv_front_card_bg)
                )

                containerView.findViewById<ImageView>(R.id.imv_back_card_bg).loadImage(
                        itemView.context,
                        backCover,
                        null,
                        containerView.findViewById(R.id.imv_back_card_bg)
                )

                // Loading is skipped only for null; an empty string was already hidden by the
                // visibility rule above but still reaches loadImage.
                if (flashItemData!!.frontImage != null) {
                    containerView.findViewById<ImageView>(R.id.imv_front_card_content_img).loadImage(
                            itemView.context,
                            flashItemData!!.frontImage!!,
                            null,
                            containerView.findViewById(R.id.imv_front_card_content_img)
                    )

                }

                if (flashItemData!!.backImage != null) {
                    containerView.findViewById<ImageView>(R.id.imv_back_card_content_img).loadImage(
                            itemView.context,
                            flashItemData!!.backImage!!,
                            null,
                            containerView.findViewById(R.id.imv_back_card_content_img)
                    )

                }


                // The voice is chosen when tapped, not when bound, so it follows the face shown at
                // that moment; a null voice plays nothing.
                containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (flashIsFront) {
                            if (flashItemData!!.frontVoice != null) {
                                MusicPlay.playerInstance().play(itemView.context, flashItemData!!.frontVoice!!)
                            }
                        } else {
                            if (flashItemData!!.backVoice != null) {
                                MusicPlay.playerInstance().play(itemView.context, flashItemData!!.backVoice!!)
                            }
                        }
                    }
                })

                // Each bind replaces the previous listener, so navigation always uses this call's
                // data and params.
                containerView.findViewById<FrameLayout>(R.id.fl_flash_next_btn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        flashNextCard(data, params)
                    }
                })

                containerView.findViewById<FrameLayout>(R.id.fl_flash_prev_btn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        flashPrevCard(data, params)
                    }
                })

                containerView.findViewById<RelativeLayout>(R.id.rl_flash_card_cnt).setOnClickListener(FlashCardCountClickListener())

                // Swiping the card moves to the previous or next card
                OnSwipeTouchListener(
                        itemView.context,
                        containerView.findViewById<RelativeLayout>(R.id.rl_flash_card_cnt),
                        object : OnSwipeListenerInf {
                            // Swiping right goes back and swiping left goes forward, matching the
                            // prev and next buttons.
                            override fun onSwipeRight() {
                                flashPrevCard(data, params)
                            }
                            override fun onSwipeLeft() {
                                flashNextCard(data, params)
                            }
                            // Vertical swipes are ignored.
                            override fun onSwipeUp() {}
                            override fun onSwipeDown() {}
                        }
                )
            }
        }




        private inner class FlashCardCountClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
            }

        }

    }

}
