// Written here in place of the kotlin-android-extensions compiler plugin's generated accessors:
// the views of activity_main that MainActivity reads by id name.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.drawerlayout.widget.DrawerLayout
import org.welvoria.school.R

val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.imv_main_drawer: AppCompatImageView get() = findViewById(R.id.imv_main_drawer)
val Activity.imv_main_notificaion: AppCompatImageView get() = findViewById(R.id.imv_main_notificaion)
val Activity.bottom_sheet_video: FrameLayout get() = findViewById(R.id.bottom_sheet_video)
val Activity.bookImg: ImageView get() = findViewById(R.id.bookImg)
