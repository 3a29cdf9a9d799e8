// Written here in place of the kotlin-android-extensions compiler plugin's generated accessors:
// the views of row_home_cat that HomeBaseAdp (a LayoutContainer) reads by id name.
package kotlinx.android.synthetic.main.row_home_cat

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import ir.hamiResane.lib.view.BannerView
import kotlinx.android.extensions.LayoutContainer
import org.welvoria.school.R

/**
 * Each accessor reads containerView again and runs findViewById on every access, with no caching,
 * so bind code that reads a view many times searches the row's tree each time. The !! throws if
 * the container has no view.
 */
val LayoutContainer.ll_cat_row: LinearLayout get() = containerView!!.findViewById(R.id.ll_cat_row)
val LayoutContainer.rc_cat_row: RecyclerView get() = containerView!!.findViewById(R.id.rc_cat_row)
val LayoutContainer.img_slider_home: BannerView get() = containerView!!.findViewById(R.id.img_slider_home)
/**
 * The shimmer holder and its content are separate views of the same row, found one by one under
 * the row's root, not under each other.
 */
val LayoutContainer.shimmer_slider_holder: ShimmerFrameLayout get() = containerView!!.findViewById(R.id.shimmer_slider_holder)
val LayoutContainer.shimmer_slider_content: LinearLayout get() = containerView!!.findViewById(R.id.shimmer_slider_content)
val LayoutContainer.img_row_frg: AppCompatImageView get() = containerView!!.findViewById(R.id.img_row_frg)
val LayoutContainer.fl_dynamic_module: FrameLayout get() = containerView!!.findViewById(R.id.fl_dynamic_module)
