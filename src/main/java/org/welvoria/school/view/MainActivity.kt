package org.welvoria.school.view

import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject

import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Core.FileUtils.DialogSelectedFile
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.Utils

import java.io.File
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getTileById
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.view.fragment.HomeFragment
import org.welvoria.school.view.fragment.content.WebFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    private var appDetails: Any? = null
    var drawerList: MutableList<Drawer> = ArrayList()
    lateinit var fragNavController: FragNavController
    var fileName: File? = null

    suspend fun insertTransactions(transArrayList: List<FullTiles>){
        // The database write runs on the IO dispatcher, so callers on the main thread only
        // suspend.
        withContext(Dispatchers.IO) {

            MApp.getDatabase()!!.appDao.insertAndUpdateTranaction(transArrayList)

        }
    }

    inner class ExitActivityAction {

        /**
         * The invoke operator lets an instance be called like a function, and that call finishes
         * the activity.
         */
        operator fun invoke() {
            finish()
        }
    }

    private inner class IntentFileListener(
        private val urlAddress: String,
        private val serverId: Int
    ) :
        DialogSelectedFile.IntentFile {

        override fun selectedImage() {
            selectImage()
        }

        override fun selectedVedio() {
            selectVideo()
        }

        override fun startRecording() {

            startVoiceRec()
        }

        override fun stopRecording() {
            stopVoiceRec()
        }

        override fun SubmitFile() {

            try {
                showLoading(findViewById<View>(R.id.main_loading_view), findViewById<View>(R.id.anim_loading) as com.airbnb.lottie.LottieAnimationView)
                val service = ApiService.getApiInterface()
                val userToken = Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()),MApp.getDataParser().appKey)
                // The method key uses urlAddress with serverId appended as text, so "a/" and 7
                // give "a/7".
                val methode = Utils.getInstance().getMethode(MApp.getDataParser().appKey, urlAddress+serverId.toString())

                // a missing file ends up in the catch below like any other failure
                val file = fileName!!
                // The part name comes from AppSchema's avatar field, and the file's own name is
                // sent as the filename.
                val fileToUpload = MultipartBody.Part.createFormData(
                    AppSchema.getInstance().avatar,
                    file.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), file)
                )

                service.requestfile(userToken,methode , fileToUpload)
                    .enqueue(SubmitFileCallback())
            } catch (e: Exception) {
                hideLoading(findViewById<View>(R.id.main_loading_view), findViewById<View>(R.id.anim_loading) as com.airbnb.lottie.LottieAnimationView)
                Toast.makeText(MApp.applicationContext(), getString(org.welvoria.school.R.string.server_error), Toast.LENGTH_SHORT).show()

            }

        }

        private inner class SubmitFileCallback : Callback<JsonObject> {


            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Only a successful response with a body hides the loading view and shows the
                // toast.
                if (response.isSuccessful && response.body() != null){
                    hideLoading(findViewById<View>(R.id.main_loading_view), findViewById<View>(R.id.anim_loading) as com.airbnb.lottie.LottieAnimationView)
                    Toast.makeText(
                        MApp.applicationContext(),
                        getString(R.string.send_successfully),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                hideLoading(findViewById<View>(R.id.main_loading_view), findViewById<View>(R.id.anim_loading) as com.airbnb.lottie.LottieAnimationView)
                Toast.makeText(
                    MApp.applicationContext(),
                    getString(org.welvoria.school.R.string.server_error),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }

    }

    /**
     * Building this runs action() at once from init, so constructing an instance is enough to open
     * the home page.
     */
    inner class OpenHomeAction(private val content: String) {

        init {
            action()
        }

        fun action() {

            // The home id is set before the history work starts, so it is updated even if that
            // work fails.
            AppSchema.getInstance().setHomeId(content)
            try {
                // The surrounding try/catch covers only launching the coroutine; an exception
                // thrown inside the coroutine body does not reach it.
                GlobalScope.launch(Dispatchers.Main){
                    var tile: FullTiles? = null
                    withContext(Dispatchers.IO) {

                            // With no history list, nothing is recorded for this page.
                            if (MApp.getDataParser().pageHistory != null) {
                                tile = getTileById(Integer.parseInt(content));
                                if (tile != null && tile!!.serverId != 0) {
                                    // add the tile to the history only once
                                    var empty=true
                                    for (item in MApp.getDataParser().pageHistory!!){
                                        if ( (Integer.parseInt(content)==item.serverId))
                                            empty=false
                                    }
                                    if (empty){
                                        MApp.getDataParser().pageHistory!!.add(getTileById(Integer.parseInt(content)))

                                    }

                                } else {

                                    // When the tile is not found or has serverId 0, an empty
                                    // FullTiles is added instead, and this entry is added on every
                                    // call without the duplicate check.
                                    MApp.getDataParser().pageHistory!!.add(FullTiles())
                                }
                            }

                    }
                    setActionBarState()

                }
            } catch (e: Exception) {
            }
            // This push runs right after the coroutine is launched, not after it finishes, so the
            // fragment is shown before the history update and setActionBarState() have run.
            fragNavController.pushFragmentSaveCurrent(
                    HomeFragment.newInstance(appDetails),null, "serverId" + content
            )
        }

    }
    inner class OpenWebPageAction (private val position: Int ) {

        fun action() {

            // position must be a valid index into drawerList, and the entry needs a non-null
            // title, eventData and id.
            MApp.getDataParser().pageHistory!!.add(createTileForHistory(drawerList!![position].title!!))

            setHeaderTitle(drawerList!![position].title)


            // eventData is replaced in place, so a second call for the same position passes the
            // already rewritten value to createTemplateApi again.
            drawerList!![position].eventData= createTemplateApi( drawerList!![position].eventData!!,drawerList!![position].id!!,"")

            fragNavController.pushFragmentSaveCurrent(WebFragment.newInstance(   TileAdapterModel(
                drawerList!![position].eventData.toString(), )))


        }

    }
}
