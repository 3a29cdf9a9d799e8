package org.welvoria.school.view.fragment.content.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getTilesId
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileDetails

/**
 * Pages through gallery images, starting at the position given to newInstance.
 */
class GalleryDetailFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadApp()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_gallery_detail, container, false)
    }

    /**
     * The tileDetails list lines up by index with galleryArrayList.
     */
    fun initData(tileDetails: List<TileDetails>) {
     requireView().findViewById<ViewPager>(R.id.vp_gallery_detail).adapter =
            SlidingImage_Adapter(requireActivity(), galleryArrayList!!,tileDetails,mFragmentNavigation)
        requireView().findViewById<ViewPager>(R.id.vp_gallery_detail).setCurrentItem(itemPosition)
    }

    // Reads tile details from the database off the main thread, then fills the pager
    private fun loadApp(){
        // A screen the system restores in a new process has no list; it stays empty.
        if (galleryArrayList == null) return
        // The pager is set on the main thread after the database read on IO returns; both end
        // with the view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            initData(
                withContext(Dispatchers.IO){
                getTilesDetails()
                }
            )
        }
    }

    /**
     * Returns one entry per tile id, in the same order. A blank TileDetails stands in for a
     * missing match so indexes stay aligned. If several rows share a serverId, the last one wins.
     */
    internal fun getTilesDetails() : List<TileDetails>{
        val allTilesDetails = MApp.database!!.tileDetailsDao.findAll()
        val result = mutableListOf<TileDetails>()
        for(i in galleryArrayList!!.getTilesId()){
            val details = allTilesDetails.findLast { tileDetails ->  tileDetails.serverId == i  }
            if(details != null) {
                result.add(details)
            }else{
                result.add(TileDetails())
            }
        }
        return result
    }


    companion object {
        /**
         * Static, so the last newInstance call decides what every instance shows. It is not
         * restored with the screen: after the process is restored, the screen shows nothing.
         */
        private var galleryArrayList: List<FullTiles>? = null
        private var itemPosition: Int = 0
        private lateinit var pager: ViewPager

        fun newInstance(
            gallery: List<FullTiles>,
            position: Int
        ): GalleryDetailFragment {
            val args = Bundle()
            galleryArrayList = gallery
            itemPosition = position
            val fragment = GalleryDetailFragment()

            fragment.arguments = args
            return fragment
        }
    }
}
