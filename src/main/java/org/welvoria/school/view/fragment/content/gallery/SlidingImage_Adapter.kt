/*
 * Builds the swipeable gallery pages: for each position it inflates a row layout, loads that
 * entry's cover image behind a progress bar, and wires share, comment and like controls. The pager
 * calls instantiateItem as pages come into range and destroyItem when they leave. The inflated
 * view doubles as the page key, which isViewFromObject relies on. Like taps write the new liked
 * flag back into the shared tileDetails list and send a like or unlike request keyed by the
 * entry's serverId, so a page rebuilt later shows the updated flag.
 */
package org.welvoria.school.view.fragment.content.gallery

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import ir.hamiResane.lib.view.LikeView.LikeView

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.setLike
import org.welvoria.school.controller.extention.setUnLike
import org.welvoria.school.controller.extention.shareLink
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.TileDetails
import org.welvoria.school.mvvm.ui.fragment.comment.CommentFragment

/**
 * Pages come from imageModelArrayList, but each page also reads tileDetails at the same index, so tileDetails
 * needs at least as many entries.
 */
class SlidingImage_Adapter(
    private val context: Context,
    private val imageModelArrayList: List<FullTiles>,
    private val tileDetails: List<TileDetails>,
    private val frgNavigation: BaseFragment.FragmentNavigation
) : PagerAdapter() {
    private val inflater: LayoutInflater

    /**
     * The inflater is created once from the constructor context and reused for every page.
     */
    init {
        inflater = LayoutInflater.from(context)

    }

    /**
     * The object is the view that instantiateItem returned, so the cast holds and removing it
     * detaches that page.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)

    }

    /**
     * The page count comes only from imageModelArrayList, so an empty list shows no pages and
     * tileDetails is never read.
     */
    override fun getCount(): Int {
        return imageModelArrayList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false so the container's layout params apply without attaching; the view
        // is added by hand at the end.
        val imageLayout = inflater.inflate(R.layout.row_gallery_detail, container, false)!!

        val imageView = imageLayout
            .findViewById<ImageView>(R.id.imv_gallery_detail_bgr)

        val prog = imageLayout
            .findViewById<ProgressBar>(R.id.pv_loading_gallry_detail)

        val share = imageLayout
            .findViewById<ImageView>(ir.apan.Besharat.R.id.imv_social_share)

        val comment_number = imageLayout
            .findViewById<TextView>(ir.apan.Besharat.R.id.tv_social_comment_count)

        val like = imageLayout
            .findViewById<LikeView>(R.id.imv_social_like)

        val comment = imageLayout
            .findViewById<ImageView>(R.id.imv_social_comment)

        imageView.loadImage(context, imageModelArrayList[position].coverUrl, prog)
        share.setOnClickListener {
            shareLink(
                context,
                "${imageModelArrayList[position].coverUrl}"
            )
        }

        // Each comment tap appends a blank FullTiles to the shared page history before opening the
        // comment screen for this entry's serverId.
        comment.setOnClickListener {
            MApp.dataParser.pageHistory!!.add(FullTiles())
            frgNavigation.pushFragment(
                CommentFragment.newInstance(
                    imageModelArrayList[position].serverId.toString()
                )
            )
        }
        comment_number.text = tileDetails[position].cmCount.toString()

        like.setHasLike(tileDetails[position].isLiked)
        like.setLikeCount(tileDetails[position].likeCount)
        like.setOnLikeListeners(object : LikeView.OnLikeListeners {
            override fun like(isCancel: Boolean) {
                // isCancel true means a like was withdrawn, so isLiked becomes false and an unlike
                // is sent. Without a connection the flag stays as it was and only an error dialog
                // appears.
                if (isNetworkAvailable(context)) {
                    tileDetails[position].isLiked = !isCancel
                    if (isCancel) {
                        setUnLike(imageModelArrayList[position].serverId.toString())
                    } else {
                        setLike(imageModelArrayList[position].serverId.toString())
                    }
                } else {
                    showMessage(
                        context,
                        null,
                        context.getString(R.string.internet_error),
                        context.getString(R.string.yes), null, null
                    )
                }
            }
        })
        // Index 0 places the new page beneath the container's existing children.
        container.addView(imageLayout, 0)
        return imageLayout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * No adapter state is saved or restored, so pages are rebuilt from the lists after recreation.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    override fun saveState(): Parcelable? {
        return null
    }


}
