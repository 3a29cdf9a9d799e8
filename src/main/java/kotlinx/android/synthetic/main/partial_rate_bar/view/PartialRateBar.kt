// Written here in place of the kotlin-android-extensions compiler plugin's generated accessors:
// the views of partial_rate_bar that HomeBaseAdp reads from the inflated bar.
package kotlinx.android.synthetic.main.partial_rate_bar.view

import android.view.View
import android.widget.TextView
import com.willy.ratingbar.ScaleRatingBar
import org.welvoria.school.R

val View.tv_rate_title: TextView get() = findViewById(R.id.tv_rate_title)
val View.rb_rate_star: ScaleRatingBar get() = findViewById(R.id.rb_rate_star)
