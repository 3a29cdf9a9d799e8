/*
 * Edits the profile's first and last name and, optionally, its picture. Save calls
 * editProfileNoImage or editProfile, depending on whether a picture was picked. On result 1 it
 * copies the names and any returned picture into the profile, stores it in Room on IO, and then
 * posts a LoadAppEvent so listeners reload the profile details.
 */
package org.welvoria.school.view.fragment.content.drawer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Utils
import ir.hamiResane.lib.view.BottomPicker.TedBottomPicker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.model.Profile
import org.welvoria.school.model.eventBus.LoadAppEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/** Edits the first and last name and, when one is chosen, the picture: api/editProfile, then the stored profile and the drawer. */
class EditProfileFragment : Fragment() {
    companion object {
        /**
         * The profile is set on the instance rather than in arguments, so the fragment must be
         * created through newInstance before its view is built.
         */
        fun newInstance(profile: Profile) = EditProfileFragment().also { it.profile = profile }
    }

    private lateinit var profile: Profile
    /**
     * Stays null until the picker returns an image, and it selects which endpoint save calls.
     */
    private var avatar: File? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fname = EditText(requireContext()).apply { setText(profile.fname) }
        val lname = EditText(requireContext()).apply { setText(profile.lname) }
        val picture = Button(requireContext()).apply { setText(R.string.edit_profile_picture) }
        picture.setOnClickListener {
            // The picked image's URI path becomes the file to upload.
            TedBottomPicker.Builder(requireContext()).setOnImageSelectedListener { avatar = File(it.path!!) }.create().show(childFragmentManager)
        }
        val save = Button(requireContext()).apply { setText(R.string.ok_btn) }
        save.setOnClickListener {
            val headers = Utils.getInstance().getuserToken(getMobile(requireContext()), MApp.dataParser.appKey)
            val first = fname.text.toString().toRequestBody()
            val last = lname.text.toString().toRequestBody()
            // The value is copied to a local so the null check holds for the branch below.
            val chosen = avatar
            (if (chosen == null) ApiService.apiInterface.editProfileNoImage(headers, first, last)
            else ApiService.apiInterface.editProfile(headers, first, last,
                MultipartBody.Part.createFormData(AppSchema.getInstance().avatar, chosen.name, chosen.asRequestBody())))
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        // Any answer other than result 1 is routed through onFailure, so it shows
                        // the same server-error toast.
                        if (response.body()?.get("result")?.asInt != 1) return onFailure(call, Exception())
                        // The names are taken from the edit boxes as they are now, not as they
                        // were when save was tapped.
                        profile.fname = fname.text.toString()
                        profile.lname = lname.text.toString()
                        // The picture is replaced only when the response's data carries a pic.
                        response.body()!!.getAsJsonObject("data")?.get("pic")?.let { profile.pic = it.asString }
                        // The event is posted after the Room write finishes in the same coroutine,
                        // so listeners read the saved profile.
                        GlobalScope.launch(Dispatchers.IO) {
                            MApp.database!!.profileDao.insertAndUpdate(profile)
                            EventBus.getDefault().post(LoadAppEvent(AppSchema.getInstance().initProfileDetails))
                        }
                        // Runs right away, before the IO save completes.
                        if (context != null) Toast.makeText(context, R.string.send_successfully, Toast.LENGTH_SHORT).show()
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        if (context != null) Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show()
                    }
                })
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(fname)
            addView(lname)
            addView(picture)
            addView(save)
        }
    }
}
