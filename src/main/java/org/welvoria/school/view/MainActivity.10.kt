package org.welvoria.school.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Core.FileUtils.DialogSelectedFile
import ir.hamiResane.lib.Core.FileUtils.Voice
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.Utils
import ir.hamiResane.lib.view.BottomPicker.TedBottomPicker
import ir.hamiResane.lib.view.MTextViewBold
import ir.hamiResane.lib.view.Permission.MPermission
import ir.hamiResane.lib.view.Permission.PermissionCallback
import ir.hamiResane.lib.view.Permission.PermissionItem
import java.io.File
import java.io.FileNotFoundException
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getDataFromString
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.convertTilesToPageAdp
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.view.fragment.content.SimpleLiveFragment
import org.welvoria.school.view.fragment.content.VideoFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.inject.Inject

/**
 * Hosts the app's fragment back stack through fragNavController and supplies Dagger injection to
 * its fragments.
 */
class MainActivity : AppCompatActivity(), BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation,
    HasAndroidInjector {

    lateinit var fragNavController: FragNavController
    private var dialog: DialogSelectedFile? = null
    private var voice: Voice? = null
    companion object {
        private var instance: MainActivity? = null

        /**
         * Throws NullPointerException while instance is null.
         */
        fun applicationContext(): MainActivity {
            return instance!!
        }
    }

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>
    private var selectedUri: Uri? = null
    var fileName: File? = null
    private var frgManager: FragmentManager? = null

    /**
     * Loads a tile's content and shows it in a new SimpleLiveFragment. When isRefresh is false,
     * one entry is added to each of the three history lists. When it is true, only the newest
     * liveHistory entry is replaced.
     */
    fun getLive(tile: TileAdapterModel, isRefresh: Boolean) {
        val call: Call<JsonObject> = ApiService.getApiInterface().getData(
            Utils.getInstance().getuserToken(getMobile(), MApp.dataParser.appKey),
            Utils.getInstance().getMethode(MApp.dataParser.appKey, tile.eventData + tile.serverId)
        )

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Responses that are unsuccessful or have no body are ignored, and no message is
                // shown.
                if (response.isSuccessful && response.body() != null)
                    // Any exception is swallowed, such as a missing "data" key or a null history
                    // list. The handler then stops where it failed, with no message shown.
                    try {

                        findViewById<View>(R.id.main_loading_view)
                            .hideLoading(findViewById<LottieAnimationView>(R.id.anim_loading))
                        val g = Gson()
                        val dr = g.fromJson(
                            response.body()!!.get("data").asJsonArray,
                            Array<FullTiles>::class.java
                        ).toMutableList()

                        setHeaderTitle(tile.title)

                        AppSchema.getInstance().setHomeId(tile.serverId.toString())

                        // pageHistory, liveHistory and currentLiveDat each grow by exactly one
                        // entry here, so equal indexes refer to the same visited tile.
                        if (!isRefresh) {
                            MApp.dataParser.pageHistory!!.add(
                                tile.title
                                    .createTileForHistory(tile.serverId)
                            )
                            MApp.dataParser.liveHistory!!.add(
                                dr.convertTilesToPageAdp(
                                    tile
                                )
                            )
                            MApp.dataParser.currentLiveDat!!.add(tile)

                            fragNavController.pushFragmentSaveCurrent(
                                SimpleLiveFragment.newInstance(dr.convertTilesToPageAdp(tile))
                            )
                        } else {
                            // liveHistory must not be empty here. On an empty list, lastIndex is
                            // -1 and the lookup throws, which the catch above swallows.
                            // pageHistory and currentLiveDat are left unchanged on refresh.
                            var pr =
                                MApp.dataParser.liveHistory!![MApp.dataParser.liveHistory!!.lastIndex]
                            MApp.dataParser.liveHistory!!.remove(pr)
                            MApp.dataParser.liveHistory!!.add(
                                dr.convertTilesToPageAdp(
                                    tile
                                )
                            )

                            fragNavController.pushFragmentSaveCurrent(
                                SimpleLiveFragment.newInstance(dr.convertTilesToPageAdp(tile))
                            )
                        }

                        // param_2 is used as the background image URL only when it is longer than
                        // 3 characters. Shorter values, such as an empty string, keep the current
                        // background.
                        if (response.body()!!.get("param_2").asString.length > 3) {
                            val url: String = response.body()!!.get("param_2")!!.asString
                            Glide.with(
                                MApp.applicationContext()
                            ).load(url).into(findViewById<ImageView>(R.id.live_img_bg_page))
                        }


                    } catch (e: Exception) {

                    }


            }

            // Network or conversion failures show a generic server error dialog, and the request
            // is not retried.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                showMessage(
                    this@MainActivity, null,
                    getString(R.string.server_error), getString(R.string.yes), null, null
                )

            }
        })
    }

    /**
     * Creates a new Voice and DialogSelectedFile on every call. Several other methods dereference
     * these with !!, so this must run before them: startVoiceRec, stopVoiceRec, and the onFinish
     * callbacks that open the dialog.
     */
    fun ShowUploadDialog(UrlAddress: String, serverId: Int) {
        voice = Voice()
        dialog = DialogSelectedFile(
            this@MainActivity,
            UploadIntentFile(this, UrlAddress, serverId)
        )
        dialog!!.showDialog()
    }

    fun selectImage() {
        try {
            val a: String? = null
            if (a!!.isEmpty()) {
                checkPermission("", null)
            }

        } catch (e: java.lang.Exception) {
        }
        // The peek height is half the screen height, so a 1920 px tall display gives 960 px.
        val builder = TedBottomPicker.Builder(MApp.applicationContext())
            .setOnImageSelectedListener(BottomSheetImageListener(this))
            .setPeekHeight(resources.displayMetrics.heightPixels / 2)

            .setSelectedUri(selectedUri)
            .showCameraTile(true)
            .create()
        builder.show(frgManager)

    }


    fun selectVideo() {
        try {
            val a: String? = null
            if (a!!.isEmpty()) {
                checkPermission("", null)
            }
        } catch (e: java.lang.Exception) {
        }
        val builder = TedBottomPicker.Builder(MApp.applicationContext())
            .setOnImageSelectedListener(object : TedBottomPicker.OnImageSelectedListener {
                override fun onImageSelected(uri: Uri) {
                    try {
                        // The chosen video replaces any earlier selection or recording held in
                        // fileName.
                        fileName = File(uri.path)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }

            })
            .setPeekHeight(resources.displayMetrics.heightPixels / 2)

            .setSelectedUri(selectedUri)
            .showVideoMedia()
            .create()
        Toast.makeText(
            MApp.applicationContext(),
            getString(R.string.select_file),
            Toast.LENGTH_LONG
        ).show()
        builder.show(frgManager)

    }



    fun startVoiceRec() {
        try {
            val a: String? = null
            if (a!!.isEmpty()) {
                checkPermission("", null)
            }
        } catch (e: java.lang.Exception) {
        }
        voice!!.startRecording()
    }

    /**
     * Requires voice to have been created by ShowUploadDialog. This stops recording, plays it
     * back, and keeps the recording's path in fileName.
     */
    fun stopVoiceRec() {
        voice!!.stopRecording()
        voice!!.playLastStoredAudioMusic()
        voice!!.mediaPlayerPlaying()
        fileName = File(voice!!.LastMedia())
        Toast.makeText(
            MApp.applicationContext(),
            getString(R.string.select_file),
            Toast.LENGTH_LONG
        ).show()
    }

    private fun setBookmarkState(context: Context, bookState: Boolean) {
        Log.d("bookState", bookState.toString())
        GlobalScope.launch(Dispatchers.Main) {
            if (bookState) {
                bookImg.setImageResource(R.drawable.bookmark_ic)
            } else {
                bookImg.setImageResource(R.drawable.offline_nook_ic)
            }
        }
        GlobalScope.launch(Dispatchers.IO) {
            val i = Intent(AppSchema.getInstance().keyTile, context.bookmarkBuilder(bookState))
            context.jobManager.addJobInBackground(ServerCommunication(context, i))
        }
    }

    /**
     * The video player type asks only for storage permission. Every other type asks for storage,
     * camera and audio.
     */
    private fun checkPermission(type: String, item: TileAdapterModel?) {
        val items: ArrayList<PermissionItem> = ArrayList()

        if (type == AppSchema.getInstance().videoPlayer) {
            items.add(
                PermissionItem(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.select_file_msg),
                    R.drawable.permission_ic_storage
                )
            )
        } else {
            items.add(
                PermissionItem(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.select_file_msg),
                    R.drawable.permission_ic_storage
                )
            )

            items.add(
                PermissionItem(
                    Manifest.permission.CAMERA,
                    getString(R.string.select_file_msg),
                    R.drawable.permission_ic_storage
                )
            )
            items.add(
                PermissionItem(
                    Manifest.permission.RECORD_AUDIO,
                    getString(R.string.select_file_msg),
                    R.drawable.permission_ic_storage
                )
            )
        }


        MPermission.create(MApp.applicationContext())
            .title(getString(R.string.login_permission_title))
            .permissions(items)
            .msg(getString(R.string.select_file_permission_msg))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {

                }

                override fun onFinish() {


                    // Landscape orientation is forced before VideoFragment is pushed when
                    // eventData contains "landscape". Otherwise the current orientation is kept.
                    if (type == AppSchema.getInstance().videoPlayer) {

                        // item must be non-null whenever type is the video player type.
                        var landScope = item!!.eventData
                        if (landScope.contains("landscape")) {
                            this@MainActivity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

                        }
                        var url = item.eventData.getDataFromString(AppSchema.getInstance().fileName)
                        // A null or empty file URL shows the "not ready" message, and nothing is
                        // pushed.
                        if (url.isNullOrEmpty() || url == "") {
                            Utils().showMessage(
                                MApp.applicationContext(),
                                this@MainActivity.getString(R.string.video_not_ready),
                                "",
                                this@MainActivity.getString(R.string.ok)
                            )
                        } else {
                            val bundle = Bundle()
                            // The cast requires TileAdapterModel to implement Serializable.
                            // Otherwise it throws ClassCastException.
                            bundle.putSerializable("tileData", item as Serializable?)
                            val frg = VideoFragment()
                            frg.arguments = bundle
                            fragNavController.pushFragmentSaveCurrent(frg)
                        }
                    } else {
                        // Non-video types open the file dialog built by ShowUploadDialog, so that
                        // method must have run first.
                        dialog!!.showDialog()
                    }
                }

                override fun onDeny(permission: String, position: Int) {
                }

                override fun onGuarantee(permission: String, position: Int) {
                }
            })

    }

    /**
     * Requests only RECORD_AUDIO, then opens the same upload dialog. dialog must already exist.
     */
    private fun checkAudioPermission() {
        val items: ArrayList<PermissionItem> = ArrayList()

        items.add(
            PermissionItem(
                Manifest.permission.RECORD_AUDIO,
                getString(R.string.select_file_msg),
                R.drawable.permission_ic_storage
            )
        )


        MPermission.create(MApp.applicationContext())
            .title(getString(R.string.select_Record_msg))
            .permissions(items)
            .msg(getString(R.string.camera_permission_Record))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                override fun onFinish() {
                    dialog!!.showDialog()

                }

                override fun onDeny(permission: String, position: Int) {
                }

                override fun onGuarantee(permission: String, position: Int) {
                }
            })
    }

    /**
     * A null or empty title shows app_name, and AppSchema's stored header title keeps its previous
     * value. Both branches post to the UI thread, so this may be called from network callbacks.
     */
    fun setHeaderTitle(title: String? = "") {
        if (title.isNullOrEmpty()) {
            runOnUiThread {
                findViewById<MTextViewBold>(R.id.tv_main_header_title).text =
                    getString(R.string.app_name)
            }
        } else {
            runOnUiThread {
                findViewById<MTextViewBold>(R.id.tv_main_header_title).text = title
                AppSchema.getInstance().setHeaderTitle(title)
            }
        }
    }

    /**
     * From API 21 on, finishAndRemoveTask also removes the task from the recent apps list. Older
     * versions only finish the activity.
     */
    override fun finish() {
        if (Build.VERSION.SDK_INT >= 21) finishAndRemoveTask() else super.finish()
    }

    /**
     * Dagger uses this to inject the fragments hosted by this activity.
     */
    override fun androidInjector(): AndroidInjector<Any> = dispatchingAndroidInjector
}
