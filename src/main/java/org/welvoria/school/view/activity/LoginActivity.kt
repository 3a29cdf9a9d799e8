/*
 * Walks a user from mobile number to registration and welcome. The submit button first asks the
 * server to text a code and then verifies the typed code. After verification it stores the mobile
 * and shows RegisterFragment. From then on, EventBus events tagged with the login-step message
 * either return to mobile entry or submit the registration and show WelcomeFragment. The mobile
 * field is shared state: every request's headers are built from it, so requestCode has to succeed
 * before verification or registration can use the right number.
 */
package org.welvoria.school.view.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Utils
import ir.hamiResane.lib.view.MButton
import ir.hamiResane.lib.view.MEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.saveMobile
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.model.LoginInfo
import org.welvoria.school.model.User
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.view.fragment.authentication.RegisterFragment
import org.welvoria.school.view.fragment.authentication.WelcomeFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hosts the login steps: step 0 the mobile number and the code the server sends (api/Login),
 * step 1 RegisterFragment, whose form goes to the server (newservice/submitcode_2), then WelcomeFragment; RegisterFragment switches them with Event(loginStep, …).
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Set only after the length check in requestCode passes. It stays "" until then, and later
     * edits to the mobile box do not change it.
     */
    private var mobile = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<MButton>(R.id.btn_login_submit).setOnClickListener {
            // The code box's visibility decides the button's role. It becomes visible only after a
            // successful code request, so the first tap requests a code and later taps verify.
            if (findViewById<View>(R.id.et_login_code).visibility == View.VISIBLE) verifyCode() else requestCode()
        }
    }

    override fun onStart() {
        super.onStart()
        // The activity is subscribed only while started. Login-step events posted while it is
        // stopped do not reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Built on each call from the current mobile and the app key, so the token always follows the
     * latest accepted number.
     */
    private fun headers() = Utils.getInstance().getuserToken(mobile, MApp.dataParser.appKey)

    private fun requestCode() {
        val number = findViewById<MEditText>(R.id.et_login_mobile).text.toString().trim()
        // Only a minimum is enforced. A trimmed "0912345678" (10 characters) is rejected, while
        // longer or non-digit text passes.
        if (number.length < 11) {
            showMessage(this, null, getString(R.string.error_mobile), getString(R.string.ok_btn), null)
            return
        }
        mobile = number
        // The code box and the verify label appear only when the server answers result 1.
        ApiService.apiInterface.requestCode(headers()).enqueue(LoginCallback {
            findViewById<View>(R.id.et_login_code).visibility = View.VISIBLE
            findViewById<MButton>(R.id.btn_login_submit).setText(R.string.login_verify)
        })
    }

    private fun verifyCode() {
        val code = findViewById<MEditText>(R.id.et_login_code).text.toString().trim()
        // The code goes as a request body part, and the two other parts are sent empty.
        ApiService.apiInterface.sendVerifyCode(headers(), code.toRequestBody(), "".toRequestBody(), "".toRequestBody())
            .enqueue(LoginCallback {
                // These three saves run before the fragment is shown. The Room insert runs on IO
                // without being awaited, so RegisterFragment may appear before the row exists.
                AppSchema.getInstance().mobile = mobile
                saveMobile(this, mobile)
                GlobalScope.launch(Dispatchers.IO) { MApp.database!!.loginInfoDao.insertLoginInfo(LoginInfo(0, mobile, "1")) }
                showStep(RegisterFragment.newInstance(mobile))
            })
    }

    private fun showStep(fragment: Fragment?) {
        // The mobile form is hidden whenever a step fragment is shown and comes back when null is
        // passed.
        findViewById<View>(R.id.ll_login_mobile).visibility = if (fragment == null) View.VISIBLE else View.GONE
        val transaction = supportFragmentManager.beginTransaction()
        // The current step is removed before the new one is added, so the container holds at most
        // one step.
        supportFragmentManager.findFragmentById(R.id.login_container)?.let { transaction.remove(it) }
        if (fragment != null) transaction.add(R.id.login_container, fragment)
        transaction.commit()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // Events carrying any other message are ignored, so unrelated Event posts do not move the
        // login flow.
        if (event.message != AppSchema.getInstance().loginStep) return
        // Contents "0" resets to mobile entry. Any other contents submits the registration.
        if (event.contents == "0") {
            findViewById<View>(R.id.et_login_code).visibility = View.GONE
            findViewById<MButton>(R.id.btn_login_submit).setText(R.string.login_send_code)
            showStep(null)
        } else {
            val schema = AppSchema.getInstance()
            // The name, family and ref code are read from shared preferences under AppSchema's
            // keys, with "" when absent.
            val user = User(MSharePk.getString(this, schema.name, ""), MSharePk.getString(this, schema.family, ""), MSharePk.getString(this, schema.refCode, ""))
            ApiService.apiInterface.register(headers(), user).enqueue(LoginCallback { showStep(WelcomeFragment.newInstance()) })
        }
    }

    /** Runs onDone when the server answers result 1, else shows the server's message. */
    private inner class LoginCallback(private val onDone: () -> Unit) : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            val body = response.body()
            // Success needs an HTTP success code, a body, and result equal to 1. Otherwise the
            // server's msg is shown, or error_code when there is no body.
            if (response.isSuccessful && body != null && body["result"].asInt == 1) onDone()
            else showMessage(this@LoginActivity, null, body?.get("msg")?.asString ?: getString(R.string.error_code), getString(R.string.ok_btn), null)
        }

        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            // Transport failures, such as no connection, show the generic server error.
            showMessage(this@LoginActivity, null, getString(R.string.server_error), getString(R.string.ok_btn), null)
        }
    }
}
