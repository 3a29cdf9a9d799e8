/*
 * Shows a gallery as a swipeable pager of full images, with a thumbnail RecyclerView and like,
 * comment and share controls on each page. The tile list comes from a companion field set by
 * newInstance. After the view is created, stored tile details are read from the database off the
 * main thread and matched to the tiles in list order, then initData wires up both views. Tapping a
 * thumbnail moves the pager, and selecting a page scrolls the thumbnails. The pager is also held
 * in a companion field, which SlidingImageAdapter reads when it registers page listeners, so
 * initData must set that field before the adapter creates any page.
 */
package org.welvoria.school.view.fragment.content.gallery

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.facebook.shimmer.ShimmerFrameLayout
import com.werb.library.MoreAdapter
import com.werb.library.action.MoreClickListener
import com.werb.library.link.RegisterItem

import ir.hamiResane.lib.view.LikeView.LikeView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.gallery.GalleryAdp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.getTilesId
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

import org.joda.time.DateTime

class GalleryFragment : BaseFragment() {
    /**
     * One MoreAdapter feeds the thumbnail list for this fragment instance; initData clears it and
     * registers the row type again on every run.
     */
    private var adapter = MoreAdapter()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadApp()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_gallery, container, false)
    }

    private fun loadApp() {
        // A screen the system restores in a new process has no list; it stays empty.
        if (galleryArrayList == null) return
        // The database read runs on IO, and initData runs back on Main because it touches views;
        // both end with the view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            Log.d("Before IO:",DateTime.now().toString())
            // getTilesDetails dereferences MApp.database with !!, so the database must be
            // initialised before this view is created.
            val tileDetails=withContext(Dispatchers.IO){
                getTilesDetails()
            }
            Log.d("After IO:",DateTime.now().toString())
            initData(tileDetails)
        }
    }

    /**
     * Must run on the main thread while the view exists, because it calls requireView. Clearing
     * the adapter first means a repeated call replaces the thumbnails instead of appending to
     * them. tileDetails must hold one entry per tile, in the same order, because the pager adapter
     * indexes it by page position.
     */
    internal fun initData(tileDetails: List<TileDetails>) {
         adapter.removeAllData()
         // Assigns the companion field before the pager adapter is built, because the adapter's
         // instantiateItem adds its listeners through that field.
         viewPager = requireView().findViewById(R.id.pager)
        adapter.register(RegisterItem(R.layout.row_gallery, GalleryAdp::class.java, galleryClickListener))
        adapter.startAnimPosition(1)
        adapter.loadData(galleryArrayList!!)

        val rcImages = requireView().findViewById<RecyclerView>(R.id.rc_gallery_images)
        adapter.attachTo(rcImages)

        // The thumbnail RecyclerView is handed to the pager adapter so that a page selection can
        // scroll the strip to the same index.
        viewPager!!.adapter = SlidingImageAdapter(requireActivity(), galleryArrayList!!,tileDetails ,mFragmentNavigation,viewPager!!,requireView().findViewById(R.id.rc_gallery_images))
        // Up to four pages on each side of the current one stay alive. Each live page keeps its
        // own page-change listener, so every selection triggers the listeners of all live pages.
        viewPager!!.offscreenPageLimit = 4
    }

    // Pairs each gallery tile with its stored details, or an empty entry when none is stored.
    internal fun getTilesDetails():List<TileDetails>
    {
        // All stored details are loaded once, and each tile id is then searched in memory.
        // findLast means that when several rows share a serverId, the last one in the returned
        // list is used. Example: ids [5, 9] with a stored row only for 9 gives [TileDetails(),
        // row9]. The result always has as many entries as getTilesId returns.
        val details = MApp.database!!.tileDetailsDao.findAll()
        val tilesDetails : MutableList<TileDetails> = mutableListOf<TileDetails>()

        galleryArrayList!!.getTilesId().forEach { id->
            var item = details.findLast { id == it.serverId }
            if (item != null) tilesDetails.add(item)
            else tilesDetails.add(TileDetails())
        }
            return tilesDetails

    }

    private val galleryClickListener = object : MoreClickListener() {
        override fun onItemClick(view: View, position: Int) {
            // Only a tap on the thumbnail icon view moves the pager. A thumbnail's position equals
            // its page index because both lists come from galleryArrayList.
            if (view.id == ir.apan.Besharat.R.id.imv_gallry_icon)
                viewPager!!.currentItem = position

        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            return false
        }

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {
            return true
        }
    }

    /**
     * Builds one page view per tile. The page view itself is the key object that ViewPager tracks,
     * which is why isViewFromObject compares by equality. imageModelArrayList and tileDetails are
     * both indexed by page position and must line up.
     */
    class SlidingImageAdapter(private val context: Context, internal val imageModelArrayList: List<FullTiles>, private val tileDetails:List<TileDetails>, private val frgNavigation: BaseFragment.FragmentNavigation,val viewPager: ViewPager,val recyclerImageView: RecyclerView) : PagerAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The listener is read back from the page's tag, so this depends on instantiateItem
            // having stored it there. It is removed from the viewPager passed to the constructor.
            container.removeView(`object` as View)
            viewPager.removeOnPageChangeListener((`object` as View).tag as ViewPager.OnPageChangeListener)
        }

        override fun getCount(): Int {
            return imageModelArrayList.size
        }

        override fun instantiateItem(view: ViewGroup, position: Int): Any {
            // The layout is inflated without attaching it, because it is added to the container at
            // the end of instantiateItem.
            val imageLayout = inflater.inflate(R.layout.row_gallery_detail, view, false)

            val bgr = imageLayout.findViewById<ImageView>(R.id.imv_gallery_detail_bgr)
            val pvLoading = imageLayout.findViewById<ProgressBar>(R.id.pv_loading_gallry_detail)
            val imvShare = imageLayout.findViewById<ImageView>(ir.apan.Besharat.R.id.imv_social_share)
            val tvCmCount = imageLayout.findViewById<TextView>(ir.apan.Besharat.R.id.tv_social_comment_count)
            val imvLike = imageLayout.findViewById<LikeView>(R.id.imv_social_like)
            val imvCm = imageLayout.findViewById<ImageView>(R.id.imv_social_comment)
            val shimmerLoading = imageLayout.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder_galley)
            val imvShimmerContent = imageLayout.findViewById<LinearLayout>(R.id.shimmer_content_galley)
            val tvTitle = imageLayout.findViewById<TextView>(R.id.img_gallery_title)
            tvTitle.text = imageModelArrayList[position].title
            // The shimmer placeholder is sized to 90% of the tile's image size, and toInt
            // truncates the result. Example: 400x300 gives 360x270, and a width of 333 gives 299.
            imvShimmerContent.layoutParams=FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    width=(imageModelArrayList[position].tileImageWidth*0.9).toInt()
                    height=(imageModelArrayList[position].tileImageHeight*0.9).toInt()
                }


            bgr.loadImage(context, imageModelArrayList[position].coverUrl, shimmerLoading, bgr)
            // A tap copies this tile's event fields into a new TileAdapterModel. eventClick runs
            // inside apply, so it receives that model.
            bgr.setOnClickListener {
                val tiles = TileAdapterModel()
                tiles.apply {
                    event = imageModelArrayList[position].event
                    eventData = imageModelArrayList[position].eventData
                    serverId = imageModelArrayList[position].serverId
                    title = imageModelArrayList[position].title

                    eventClick(this)
                }
            }

            imvShare.setOnClickListener {
                context.shareLink(imageModelArrayList[position].coverUrl)
            }

            imvCm.setOnClickListener {
                // Adds an empty FullTiles to the shared page history before the comment screen is
                // pushed with the tile's serverId as text.
                MApp.dataParser.pageHistory!!.add(FullTiles())
                frgNavigation.pushFragment(CommentFragment.newInstance(imageModelArrayList[position].serverId.toString()))

            }

            // Each created page registers its own listener, kept in the page's tag and removed
            // when the page is destroyed. On any selection it refreshes this page's like and
            // comment views from the selected position's data and scrolls the thumbnail strip to
            // that position.
            GalleryFragment.viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{

                override fun onPageScrollStateChanged(state: Int) {
                    Log.d("viewPager State","onPageScrollStateChanged")
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    Log.d("viewPager State","onPageScrolled")
                }

                override fun onPageSelected(position: Int) {
                    recyclerImageView.scrollToPosition(position)

                    imvLike.setHasLike(imageModelArrayList[position].liked)
                    imvLike.setLikeCount(imageModelArrayList[position].likeCount)
                    tvCmCount.text = imageModelArrayList[position].cmCount.toString()

                }

            }.also { imageLayout.tag = it })

            // A new page first shows its own tile's values. Later selections overwrite them
            // through the listener above.
            tvCmCount.text = imageModelArrayList[position].cmCount.toString()
            imvLike.setHasLike(imageModelArrayList[position].liked)
            imvLike.setLikeCount(imageModelArrayList[position].likeCount)
            Log.d("LikeCount",imageModelArrayList[position].likeCount.toString())

            imvLike.setOnLikeListeners(object : LikeView.OnLikeListeners{

                // isCancel true means a like is being removed: both flags become false, an unlike
                // is sent, and the count drops by one. Otherwise the flags become true, a like is
                // sent, and the count rises by one, for example from 7 to 8. When offline, no data
                // changes and only the message is shown.
                override fun like(isCancel:Boolean) {

                    if (context.isNetworkAvailable()) {
                        // Both the details entry and the tile are updated, so a later page
                        // selection reads the changed liked state and count.
                        tileDetails[position].isLiked = !isCancel
                        imageModelArrayList[position].liked = !isCancel
                        if (isCancel){
                            setUnLike(imageModelArrayList[position].serverId.toString())
                            imageModelArrayList[position].likeCount=   imageModelArrayList[position].likeCount -1
                        }
                        else{
                            setLike(imageModelArrayList[position].serverId.toString())
                            imageModelArrayList[position].likeCount=   imageModelArrayList[position].likeCount +1
                        }
                    } else
                        showMessage(context, null, context.getString(R.string.internet_error), context.getString(R.string.yes), null, null)
                }
            })
            // Index 0 puts the new page first among the container's children.
            view.addView(imageLayout, 0)

            return imageLayout
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

        }

        /**
         * Returning null and ignoring restoreState means the adapter keeps no state of its own
         * across state saving.
         */
        override fun saveState(): Parcelable? {
            return null
        }

    }


    companion object {
        /**
         * Shared by every instance and read by loadApp, getTilesDetails and initData. It stays
         * null until newInstance runs.
         */
        var galleryArrayList: List<FullTiles>? = null
        /**
         * Written by initData and read by the thumbnail click listener and by
         * SlidingImageAdapter.instantiateItem. Both dereference it with !!.
         */
        internal var viewPager: ViewPager? = null

        /**
         * The list goes into this static field rather than into the Bundle, so it is shared by
         * every instance and must be set before the view is created. It is not restored from the
         * empty arguments: after the process is restored, the screen shows nothing.
         */
        fun newInstance(gallery: List<FullTiles>): GalleryFragment {
            val args = Bundle()
            galleryArrayList = gallery
            val fragment = GalleryFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
