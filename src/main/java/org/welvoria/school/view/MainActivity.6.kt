package org.welvoria.school.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dagger.android.HasAndroidInjector
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getDisplayHeight
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.controller.service.InComingCallListener
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.view.fragment.content.VideoFragment
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity that hosts the fragment stack, keeps the SignalR socket and EventBus registration tied
 * to the foreground state, and plays a video in a bottom sheet before a tile opens.
 */
@Suppress("LocalVariableName")
class MainActivity : AppCompatActivity(), BaseFragment.FragmentNavigation,
    BaseBottomDialogFragment.FragmentNavigation, HasAndroidInjector {

    lateinit var appDetails: AppDetails
    lateinit var videoBottomSheet: BottomSheetBehavior<View>
    private var token = ""
    lateinit var fragNavController: FragNavController

    companion object {
        fun applicationContext(): MainActivity {
            // Throws if instance has not been set, so call this only while the activity exists.
            return instance!!
        }
    }

    private fun setFireBaseId() {
        val apiInterface = ApiService.apiInterface
        val map = Utils.getInstance()
            .getuserToken(getMobile(), MApp.getDataParser().appKey)
        // Sends the token as the plain-text body; both callbacks ignore the result, so a failed
        // send is never retried.
        val body = RequestBody.create(MediaType.parse("text/plain"), token)
        apiInterface.sendFireBaseId(map, body).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        play()
        SignalRWebSocket.instance(MApp.applicationContext()).apply {
            reconnect()
        }
        // Register here and unregister in onPause so the pair stays balanced, because EventBus
        // throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)
        loadAppData()
    }

    override fun onPause() {
        super.onPause()
        SignalRWebSocket.instance(MApp.applicationContext()).apply {
            destroyConnection()
        }
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        // The Close log is queued before super.onDestroy() while the activity is still valid.
        initSendLogWorker(0, LogType.Close, LogPosition.Main)
        SignalRWebSocket.instance(MApp.applicationContext()).apply {
            destroyConnection()
        }
        InComingCallListener.instance().unregisterPhoneListener()
        super.onDestroy()
    }

    fun setActionBarState() {

        // A bar color containing "trans" counts as transparent, so the spacer then depends on the
        // current fragment.
        if (!appDetails.settings!!.barColor!!.contains("trans") && !appDetails.settings!!.barColor.isNullOrEmpty()) {

            findViewById<View>(R.id.v_actionbar_space).visibility = View.GONE

        } else {

            // Only fragments whose tag contains one of these names draw under the action bar.
            if (fragNavController.currentFrag!!.tag!!.contains("HomeFragment") || fragNavController.currentFrag!!.tag!!.contains(
                    "VideoFragment"
                ) || fragNavController.currentFrag!!.tag!!.contains("LiveStreamFragment")
            ) {
                findViewById<View>(R.id.v_actionbar_space).visibility = View.GONE
            } else {
                findViewById<View>(R.id.v_actionbar_space).visibility = View.VISIBLE
            }
        }
    }

    private var beforeVideoFrgTrans: FragmentTransaction? = null
    private var frgManager: FragmentManager? = null
    private var beforeVideoTag: String? = null

    fun runBeforeVideo(tile: TileAdapterModel) {
        findViewById<View>(R.id.bottom_sheet_video).visibility = View.VISIBLE
        videoBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        GlobalScope.launch(Dispatchers.Main) {
            // The status bar height must be known before the peek height is set below.
            withContext(Dispatchers.IO) { getStatusBarHeight() }
            // For example, a 1920 px display with a 72 px status bar gives a peek height of 1848.
            videoBottomSheet.peekHeight =
                getDisplayHeight().toInt() - AppSchema.getInstance().statusBarHeight

            //********** run player **********//
            initVideoPlayer(tile)
        }

    }


    private fun initVideoPlayer(itemEvent: TileAdapterModel) {
        val vfBundle = Bundle()
        vfBundle.putSerializable("tileData", itemEvent)
        vfBundle.putString("videoUrl", itemEvent.beforeVideo)
        vfBundle.putBoolean("showBar", false)
        vfBundle.putBoolean("showRotate", false)
        vfBundle.putBoolean("beforeVideoMode", true)

        //**************** run video fragment ****************//
        val fragment = VideoFragment().apply { arguments = vfBundle }
        // replace removes whatever fragment currently fills the media container.
        beforeVideoFrgTrans = frgManager!!.beginTransaction()
        beforeVideoFrgTrans!!.replace(
            R.id.fl_main_media_container,
            fragment,
            beforeVideoTag
        )
        beforeVideoFrgTrans!!.commit()
        beforeVideoFrgTrans!!.isEmpty
    }

}
