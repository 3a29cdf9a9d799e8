package org.welvoria.school.view

import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dagger.android.HasAndroidInjector
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.StackFragment.FragNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.signalr.SignalRPositions
import org.welvoria.school.model.signalr.SignalRSetPosition
import org.welvoria.school.view.fragment.HomeFragment

class MainActivity : AppCompatActivity(),
  BaseFragment.FragmentNavigation,
  BaseBottomDialogFragment.FragmentNavigation,
  HasAndroidInjector {

  companion object {
    private var instance: MainActivity? = null
    fun applicationContext(): MainActivity = instance!!
  }

  lateinit var videoBottomSheet: BottomSheetBehavior<View>
  internal lateinit var appDetails: AppDetails
  internal lateinit var fragNavController: FragNavController

  internal var doubleBackToExitPressedOnce = false
  var mediaPlayer: MediaPlayer? = null

  override fun onBackPressed() {
    try {
      if (videoBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
        videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        // Any early return inside the try, including the ones below, leaves onBackPressed before
        // setActionBarState runs.
        GlobalScope.launch(Dispatchers.Main) {
          // The empty IO switch suspends, so destroyVideo and hiding the sheet run after this back
          // press has returned and the collapse has started.
          withContext(Dispatchers.IO) {}
          destroyVideo()
          val bottomSheet = findViewById<View>(R.id.bottom_sheet_video)
          bottomSheet.visibility = View.GONE
        }
        return
      } else if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(
          GravityCompat.END
        )
      ) {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(
          GravityCompat.END
        )
        return
      } else {
        val currentFragment = fragNavController.currentFrag
        val currentFragTag = currentFragment!!.tag
        val fragment = fragNavController.currentFrag

        val histories = MApp.dataParser.liveHistory!!
        if (histories.size != 0) {
          // The newest live history entry is dropped when leaving a SimpleLiveFragment, even if
          // that fragment consumes the back press below.
          if (currentFragTag!!.contains("SimpleLiveFragment")) {
            val model = histories[histories.size - 1]
            histories.remove(model)
          }
        }

        // A fragment that handles back itself stops all further navigation here.
        if (fragment is BaseFragment.CommonFunctions && (fragment as BaseFragment.CommonFunctions).customOnBackPress()) {
          return
        }

        if (currentFragTag!!.contains("WebFragment")) {
          val wv = AppSchema.instance.contentWebView!!
          // The WebView walks its own history first, and the fragment is popped only once that is
          // exhausted.
          if (wv.canGoBack()) {
            wv.goBack()
          } else {
            wv.clearHistory()
            val pageHistory = MApp.dataParser.pageHistory!!
            var tile = FullTiles()
            // homeId follows the new top of pageHistory. For example, with entries having serverId
            // 5 and 9, the 9 entry is removed and homeId becomes "5". With a single entry, homeId
            // resets to "0".
            if (pageHistory.size > 1) {
              tile = pageHistory[pageHistory.size - 1]
              pageHistory.remove(tile)
              AppSchema.instance.homeId = pageHistory[pageHistory.size - 1].serverId.toString()
            } else {
              AppSchema.instance.homeId = "0"
              tile = pageHistory[pageHistory.size - 1]
              pageHistory.remove(tile)
            }
            fragNavController.popFragment()
            if (pageHistory.size != 0) {
              // Back at home with an untitled popped tile, the header shows the app name.
              if (AppSchema.instance.homeId.toInt() == 0 && tile.title.isNullOrEmpty()) {
                setHeaderTitle(getString(R.string.app_name))
              } else {
                setHeaderTitle(pageHistory[pageHistory.size - 1].title)
              }
            } else {
              setHeaderTitle(getString(R.string.app_name))
            }
          }
        } else {
          // At the root, or with no page history, back means exit and needs a second press.
          if (fragNavController.isRootFragment || MApp.dataParser.pageHistory!!.size < 1) {
            if (mediaPlayer != null) {
              mediaPlayer!!.reset()
              mediaPlayer!!.release()
              mediaPlayer = null
            }
            // A second back press within the delay closes the activity
            if (doubleBackToExitPressedOnce) {
              super.onBackPressed()
              return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, getString(R.string.exit_again), Toast.LENGTH_SHORT).show()
            // The second press must come within 2000 ms, or the flag is cleared again.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
          } else {
            val pageHistory = MApp.dataParser.pageHistory!!
            if (pageHistory.size >= 1) {
              if (pageHistory.size == 0) {
                fragNavController.pushFragment(HomeFragment.newInstance(appDetails))
              } else {
                var tile = FullTiles()
                if (pageHistory.size > 1) {
                  tile = pageHistory[pageHistory.size - 1]
                  pageHistory.remove(tile)
                  AppSchema.instance.homeId =
                    pageHistory[pageHistory.size - 1].serverId.toString()
                } else {
                  AppSchema.instance.homeId = "0"
                  tile = pageHistory[pageHistory.size - 1]
                  pageHistory.remove(tile)
                }
                fragNavController.popFragment()
                if (pageHistory.size != 0) {
                  if (AppSchema.instance.homeId.toInt() == 0 && tile.title.isNullOrEmpty()) {
                    setHeaderTitle(getString(R.string.app_name))
                  } else {
                    setHeaderTitle(pageHistory[pageHistory.size - 1].title)
                  }
                } else {
                  setHeaderTitle(getString(R.string.app_name))
                }
              }
            }
          }

          val fragmentHome = fragNavController.currentFrag
          // Once home is showing, the server is told the client is at HOME with the current
          // homeId.
          if (fragmentHome!!.tag!!.contains("HomeFragment")) {
            SignalRWebSocket
              .instance(MApp.applicationContext())
              .setSignalPosition(
                SignalRSetPosition(
                  SignalRPositions.HOME.value,
                  AppSchema.instance.homeId.toInt()
                )
              )
          }
        }
      }
    } catch (e: Exception) {
      // Any failure, including a null hit by !!, is swallowed, so the action bar state is still
      // updated.
      e.printStackTrace()
    }

    setActionBarState()
  }

}
