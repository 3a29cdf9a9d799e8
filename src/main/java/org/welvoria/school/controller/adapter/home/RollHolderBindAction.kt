/*
 * Binds a roulette card. It sets the question text and its optional colour, then fills four image
 * slots from the roll items and wires their click listeners. It then fades the picture row in and
 * marks the card unanswered in AppSchema. Every click listener receives the same like-icon map,
 * which the loop fills one item at a time. If the card does not have exactly four items, the whole
 * tile is hidden instead.
 */
package org.welvoria.school.controller.adapter.home

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.view.MTextView

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.roll.RouletteItem

class RollHolderBindAction(
    val outer: RollHolderBindScope,
    private val roll: RouletteItem?
) : (Context) -> Unit {

    override fun invoke(receiver: Context) {

        // The roll must be non-null. A null or empty title shows as an empty string.
        outer.outer.containerView!!.findViewById<MTextView>(R.id.tv_roll_question).text =
            if(roll!!.title.isNullOrEmpty())"" else roll.title
        // The description is used as a colour only when it contains '#'. Color.parseColor accepts
        // forms such as "#FF0000" or "#80FF0000". An unparsable value such as "red#" throws and
        // falls back to Grey_700. Without '#', the text colour is left unchanged.
        if (!outer.data.description.isNullOrEmpty() && outer.data.description!!.contains("#")) {
            try {
                outer.outer.containerView!!.findViewById<MTextView>(R.id.tv_roll_question)
                    .setTextColor(Color.parseColor(outer.data.description))
            } catch (e: Exception) {
                outer.outer.containerView!!.findViewById<MTextView>(R.id.tv_roll_question)
                    .setTextColor(ResourcesCompat.getColor(receiver.resources, R.color.Grey_700,null))
            }
        }

        // The question text shrinks to 8, 10 or 12 sp, whichever fits the view's bounds.
        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(
            outer.outer.containerView!!.findViewById<MTextView>(R.id.tv_roll_question),
            intArrayOf(8, 10, 12), TypedValue.COMPLEX_UNIT_SP
        )

        // Only exactly four items are laid out. A count of three or five goes to the else branch.
        if (outer.rollItems!!.size == 4) {

            // These three lists are index-aligned: index cnt ties together one item's picture, its
            // clickable frame and its like icon.
            val rList = arrayListOf<ImageView>(
                outer.outer.containerView!!.findViewById(R.id.img_roll_one),
                outer.outer.containerView!!.findViewById(R.id.img_roll_two),
                outer.outer.containerView!!.findViewById(R.id.img_roll_three),
                outer.outer.containerView!!.findViewById(R.id.img_roll_four)
            )

            var rollFL = arrayListOf<FrameLayout>(
                outer.outer.containerView!!.findViewById(R.id.fl_img_roll_one),
                outer.outer.containerView!!.findViewById(R.id.fl_img_roll_two),
                outer.outer.containerView!!.findViewById(R.id.fl_img_roll_three),
                outer.outer.containerView!!.findViewById(R.id.fl_img_roll_four)
            )

            var rollImages = arrayListOf<ImageView>(
                outer.outer.containerView!!.findViewById(R.id.img_roll_like_one),
                outer.outer.containerView!!.findViewById(R.id.img_roll_like_two),
                outer.outer.containerView!!.findViewById(R.id.img_roll_like_three),
                outer.outer.containerView!!.findViewById(R.id.img_roll_like_four)
            )
            // The map is keyed by item id and shared with every listener, so any listener can
            // reach any item's like icon. For duplicate ids, the later slot's icon wins.
            var rollLikeMap = hashMapOf<Int?, ImageView>()

            var cnt = 0

            for (it in outer.rollItems!!) {
                rollLikeMap.put(it.id, rollImages[cnt])

                // Each item's value must be non-null. It is the image source loaded into its slot.
                rList[cnt].loadImage(
                    MApp.applicationContext(),
                    it.value!!,
                    null,
                    rList[cnt]
                )

                // Each listener gets the item, this action, the shared map, all three slot lists
                // and its own index.
                rollFL!![cnt].setOnClickListener(
                    RollItemClickListener(
                        it,
                        this,
                        rollLikeMap,
                        rollImages!!,
                        cnt,
                        rList,
                        rollFL!!
                    )
                )

                cnt++
            }

            // The four pictures become visible as the 500 ms fade-in-down of ll_pics_parent
            // starts. RollAnimationEndCallback runs when the animation ends.
            YoYo.with(Techniques.FadeInDown)
                .duration(500)
                .onStart(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator?) {
                        outer.outer.containerView!!.findViewById<AppCompatImageView>(R.id.img_roll_one).visibility = View.VISIBLE
                        outer.outer.containerView!!.findViewById<AppCompatImageView>(R.id.img_roll_two).visibility = View.VISIBLE
                        outer.outer.containerView!!.findViewById<AppCompatImageView>(R.id.img_roll_three).visibility = View.VISIBLE
                        outer.outer.containerView!!.findViewById<AppCompatImageView>(R.id.img_roll_four).visibility = View.VISIBLE
                    }
                })
                .onEnd(
                    RollAnimationEndCallback(this)
                )
                .playOn(
                    outer.outer.containerView!!.findViewById<LinearLayout>(R.id.ll_pics_parent)
                )

            // Every bind marks this card's serverId as not yet answered.
            AppSchema.instance.rollAdapterAnswered[outer.data.serverId] = false
        } else {
            // This hides the whole roll tile for any item count other than four.
            outer.outer.containerView!!.findViewById<LinearLayout>(R.id.ll_tile_roll).visibility = View.GONE
        }
    }
}
