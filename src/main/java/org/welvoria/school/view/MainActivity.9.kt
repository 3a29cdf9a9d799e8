package org.welvoria.school.view

import android.Manifest
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import dagger.android.HasAndroidInjector
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.Utils
import ir.hamiResane.lib.view.BottomDialog
import ir.hamiResane.lib.view.JTextView
import ir.hamiResane.lib.view.MTextView
import ir.hamiResane.lib.view.Permission.MPermission
import ir.hamiResane.lib.view.Permission.PermissionCallback
import ir.hamiResane.lib.view.Permission.PermissionItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getStatus
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.openUrlInChrome
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.Transactions
import org.welvoria.school.view.fragment.HomeFragment
import org.welvoria.school.view.fragment.content.QrCodeFragment
import retrofit2.Call
import retrofit2.Response

class MainActivity : AppCompatActivity(), BaseFragment.FragmentNavigation,
    BaseBottomDialogFragment.FragmentNavigation, HasAndroidInjector {

    /**
     * Holds the playing clip; null means no player is active, and stopMusicPlayer returns it to
     * null.
     */
    var mediaPlayer: MediaPlayer? = null
    val mHandler = Handler()
    lateinit var fragNavController: FragNavController
    private val mRunnable: Runnable = MRunnable()

    private fun stopMusicPlayer() {
        // Releases the player before dropping the reference, so its native resources are freed.
        if (mediaPlayer != null) {
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        // Stops further runs of mRunnable on mHandler once the player is gone.
        mHandler.removeCallbacks(mRunnable)
        findViewById<MTextView>(R.id.tv_audio_duration).text = "00:00:00"
        findViewById<MTextView>(R.id.tv_audio_current_time).text = "00:00:00"
        isShow(false, findViewById<View>(R.id.view_audio_player))
        findViewById<SeekBar>(R.id.audio_seek_bar).progress = 0
        mediaPlayer?.seekTo(0)
        mediaPlayer?.pause()
    }

    fun showBuyDialog(context: Context, isBuy: Boolean, tileId: String,price: String) {
        val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_pay, null)
        val buy = view.findViewById<Button>(R.id.buy)
        val qrcode = view.findViewById<Button>(R.id.qrcode)
        val tvPayDesc = view.findViewById<JTextView>(R.id.tv_pay_desc)
        val llPayOpt = view.findViewById<LinearLayout>(R.id.ll_pay_opt)
        val animLoadingPay = view.findViewById<LottieAnimationView>(R.id.anim_loading_pay)
        val portal = view.findViewById<Button>(R.id.payment_port)
        // Joins pay_content, the price, the rial label, a space and pay_opt_desc into one
        // description.
        tvPayDesc.setText(getString(R.string.pay_content) + price + getString(R.string.rial) + " " + getString(R.string.pay_opt_desc), true)
        // The positive text shows the stored balance under AppSchema remain, or 0 if none is
        // stored. autoDismiss(false) keeps the sheet open while a purchase runs, and the request
        // callbacks close it.
        val dialog = BottomDialog.Builder(context)
            .setContent(context.getString(R.string.login_permission_title))
            .setCustomView(view)
            .setPositiveText(
                getString(R.string.pay_now) + " " + MSharePk.getLong(
                    this,
                    AppSchema.instance.remain,
                    0
                ).toString() + " " + getString(R.string.rial)
            )
            .setNegativeText(context.getString(R.string.close))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.color_Text))
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .autoDismiss(false)
            .setCancelable(true)
            .onNegative(BuyDialogCallback())
            .show()

        // Closes the sheet before the camera permission flow starts.
        qrcode.setOnClickListener {
            dialog.dismiss()
            checkCameraPermission(tileId)
        }
        // Swaps the options for the loading animation. The sheet stays open until buyTile gets a
        // recognised status.
        buy.setOnClickListener {
            showLoading(llPayOpt, animLoadingPay)
            buyTile(tileId, dialog, llPayOpt, animLoadingPay)
        }
        portal.setOnClickListener {
            dialog.dismiss()
            // For tileId "42" this opens baseUrl + "Bank/Req/42?mobile=" followed by the user's
            // mobile number.
            this.openUrlInChrome(
                ApiService.baseUrl + "Bank/Req/"+tileId+"?mobile="+this.getMobile()
            )
        }

    }

    private fun checkCameraPermission(tileId: String) {
        val permissions = ArrayList<PermissionItem>()
        permissions.add(
            PermissionItem(
                Manifest.permission.CAMERA,
                getString(R.string.select_camera_msg),
                R.drawable.permission_ic_camera
            )
        )

        MPermission.create(this)
            .title(getString(R.string.login_permission_title))
            .permissions(permissions)
            .msg(getString(R.string.camera_permission_msg))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {}
                // If tileId is not numeric, toInt() throws and the catch skips the QR fragment
                // push. The homeId assignment has already happened by then.
                override fun onFinish() {
                    try {
                        AppSchema.instance.homeId = tileId
                        MApp.dataParser.pageHistory!!.add(
                            createTileForHistory(
                                "",
                                tileId.toInt()
                            )
                        )
                        fragNavController.pushFragmentSaveCurrent(QrCodeFragment.newInstance(tileId))
                    } catch (e: Exception) {
                    }
                }

                override fun onDeny(permission: String, position: Int) {}
                override fun onGuarantee(permission: String, position: Int) {}
            })

    }

    //---------------------------------------------RequestCallBack-------------------------------------------------------
    private fun buyTile(
        tileId: String,
        dialog: BottomDialog,
        llPayOpt: LinearLayout,
        animLoadingPay: LottieAnimationView
    ) {
        try {
            // The tile id is sent as the raw text/plain body.
            ApiService.apiInterface
                .buyContent(
                    Utils.instance.getuserToken(this.getMobile(), MApp.dataParser.appKey),
                    RequestBody.create(MediaType.parse("text/plain"), tileId)
                )
                .enqueue(object : retrofit2.Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        try {
                            // A failed status or an empty body changes nothing, so the loading
                            // animation and the sheet both stay as they are.
                            if (response.isSuccessful && response.body() != null) {
                                val status = getStatus(response.body()!!)
                                // Status values other than submit and error also leave the sheet
                                // open.
                                if (status.result == AppSchema.instance.statusSubmit) {
                                    // Stores data.Remaining so the next buy dialog shows the
                                    // updated balance.
                                    MSharePk.putLong(
                                        this@MainActivity,
                                        AppSchema.instance.remain,
                                        response.body()!!.get("data").asJsonObject.get("Remaining").asLong
                                    )
                                    val tr = Gson().fromJson(
                                        response.body()!!.get("data").asJsonObject.get("Transactions").asJsonArray,
                                        Array<Transactions>::class.java
                                    ).toList()
                                    tr.size
                                    // launch posts this block to the main dispatcher, so the
                                    // transactions and isChanged update after the HomeFragment
                                    // push below.
                                    GlobalScope.launch(Dispatchers.Main){
                                        AppSchema.instance.setTransaction(
                                            tr
                                        )
                                        AppSchema.instance.isChanged.value = true
                                    }
                                    AppSchema.instance.homeId = tileId
                                    Toast.makeText(this@MainActivity, status.msg, Toast.LENGTH_LONG)
                                        .show()
                                    fragNavController.pushFragment(HomeFragment.newInstance(appDetails))
                                    hideLoading(llPayOpt, animLoadingPay)
                                    dialog.dismiss()
                                } else if (status.result == AppSchema.instance.statusError) {
                                    Toast.makeText(this@MainActivity, status.msg, Toast.LENGTH_LONG)
                                        .show()
                                    dialog.dismiss()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Network failures leave the sheet open and still showing the loading
                    // animation.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        this@MainActivity.showMessage(
                            message = getString(R.string.server_error),
                            textPositive = getString(R.string.yes)
                        )
                    }
                })
        }catch (e:Exception){

        }
    }

    private fun requestCheck(s: String, url: String) {
        // The method path is the url followed by s.
        ApiService.apiInterface.getData(
            Utils.instance.getuserToken(this.getMobile(), MApp.dataParser.appKey),
            Utils.instance.getMethode(
                MApp.dataParser.appKey,
                url + s
            )
        )
            .enqueue(RequestCheckCallback(this))
    }

    companion object {
        private var instance: MainActivity? = null
        /**
         * Throws a NullPointerException if instance has not been set.
         */
        fun applicationContext(): MainActivity {
            return instance!!
        }
    }
}
