// Written here in place of the kotlin-android-extensions compiler plugin's generated accessors:
// the views of activity_splash that SplashActivity reads by id name.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import ir.hamiResane.lib.Core.ScalableVideoView
import org.welvoria.school.R

val Activity.splash_video: ScalableVideoView get() = findViewById(R.id.splash_video)
val Activity.frame_pass: FrameLayout get() = findViewById(R.id.frame_pass)
val Activity.tv_loading_desc: TextView get() = findViewById(R.id.tv_loading_desc)
