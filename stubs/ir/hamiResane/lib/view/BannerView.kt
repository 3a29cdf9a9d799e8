// Replacement for the unserved ir.hamiResane.lib.view.BannerView, written from the app's callers.
package ir.hamiResane.lib.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DataSource

/**
 * A slider of images (or videos, played one at a time through ExoPlayer), [width] x [height] each.
 * The loading shimmer is hidden once the pages are set; a tap reports the page index.
 */
class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var listener: OnItemClickListener? = null
    private var player: SimpleExoPlayer? = null

    /** The shown page, counted from 1. */
    val sliderPosition: Int
        get() = currentItem + 1

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setImagesUrl(urls: List<String>, shimmer: ShimmerFrameLayout, width: Int, height: Int) =
        pages(urls, shimmer, width, height) { page -> ImageView(context).also { Glide.with(it).load(urls[page]).into(it) } }

    fun setImagesUrlByExoCacheDataSource(urls: List<String>, shimmer: ShimmerFrameLayout, width: Int, height: Int,
                                         factory: DataSource.Factory) {
        val exo = player ?: SimpleExoPlayer.Builder(context).setMediaSourceFactory(DefaultMediaSourceFactory(factory)).build()
        player = exo
        exo.repeatMode = SimpleExoPlayer.REPEAT_MODE_ONE
        val views = urls.map { TextureView(context) }
        fun play(page: Int) {
            exo.setVideoTextureView(views[page])
            exo.setMediaItem(MediaItem.fromUri(Uri.parse(urls[page])))
            exo.prepare()
            exo.play()
        }
        clearOnPageChangeListeners()
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = play(position)
        })
        pages(urls, shimmer, width, height) { page -> views[page] }
        if (urls.isNotEmpty()) play(0)
    }

    private fun pages(urls: List<String>, shimmer: ShimmerFrameLayout, width: Int, height: Int, page: (Int) -> View) {
        adapter = object : PagerAdapter() {
            override fun getCount() = urls.size
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = page(position)
                (view.parent as? ViewGroup)?.removeView(view)
                view.setOnClickListener { listener?.onItemClick(position) }
                container.addView(view, LayoutParams().apply { this.width = width; this.height = height })
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        shimmer.stopShimmer()
        shimmer.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player?.release()
        player = null
    }
}
