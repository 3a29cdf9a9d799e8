package org.welvoria.school.controller.adapter.home

import android.animation.Animator
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.daimajia.androidanimations.library.YoYo
import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.extention.setSelectedRouletteItem
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.roll.RouletteItem

/** What a roll card is drawn from: its holder, its tile and the image items picked for it. */
class RollHolderBindScope(val outer: HomeBaseAdp.RollHolder, val data: TileAdapterModel, val rollItems: List<RouletteItem>?)

/** The answered item's click, handed to RollAdapterReloader. */
class RollItemBindScope(val outer: RollItemClickListener)

/**
 * A tap on one of the four images answers the roll once: the roll's rows are stored as selected (the
 * DAO marks them by the roll's tile id), its like mark shows over the image, and after a moment the
 * roll is drawn again with new items.
 */
class RollItemClickListener(
    val rollItem: RouletteItem,
    val outer: RollHolderBindAction,
    val rollLikeMap: HashMap<Int?, ImageView>?,
    private val rollImages: ArrayList<ImageView>,
    private val index: Int,
    private val rList: ArrayList<ImageView>,
    private val rollFL: ArrayList<FrameLayout>
) : View.OnClickListener {
    override fun onClick(view: View) {
        val serverId = outer.outer.data.serverId
        if (AppSchema.instance.rollAdapterAnswered[serverId] == true) return
        AppSchema.instance.rollAdapterAnswered[serverId] = true
        rollImages.forEach { it.visibility = View.GONE }
        rollLikeMap!![rollItem.id]!!.visibility = View.VISIBLE
        rList.forEachIndexed { i, image -> if (i != index) image.alpha = 0.4f }
        GlobalScope.launch(Dispatchers.Main) {
            setSelectedRouletteItem(serverId)
            delay(1500)
            rList.forEach { it.alpha = 1f }
            rollFL.forEach { it.setOnClickListener(null) }
            RollAdapterReloader(RollItemBindScope(this@RollItemClickListener))(view.context)
        }
    }
}

/** Once the images have faded in, the question panel slides up into view. */
class RollAnimationEndCallback(private val action: RollHolderBindAction) : YoYo.AnimatorCallback {
    override fun call(animator: Animator?) {
        action.outer.outer.containerView.findViewById<RelativeLayout>(R.id.rl_question_root).apply {
            visibility = View.VISIBLE
            animate().alpha(1f).translationY(0f).setDuration(300).start()
        }
    }
}
