package org.welvoria.school.view.fragment.content.drawer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import ir.hamiResane.lib.AppSchema
import org.greenrobot.eventbus.EventBus
import org.welvoria.school.R
import org.welvoria.school.controller.extention.getMobile
import com.bumptech.glide.Glide
import org.welvoria.school.model.Profile
import org.welvoria.school.model.eventBus.PushEvent

/** The user's name, mobile, score and picture; the edit button opens EditProfileFragment. */
class ProfileFragment : Fragment() {
    companion object {
        fun newInstance(profile: Profile) = ProfileFragment().also { it.profile = profile }
    }

    private lateinit var profile: Profile

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pic = ImageView(requireContext())
        Glide.with(this).load(profile.pic).into(pic)
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(pic, LinearLayout.LayoutParams(240, 240))
            addView(TextView(context).apply { text = "${profile.fname} ${profile.lname}" })
            addView(TextView(context).apply { text = getMobile(context) })
            addView(TextView(context).apply { text = "${profile.score} ${getString(R.string.score)}" })
            addView(Button(context).apply {
                text = "✎"
                setOnClickListener { EventBus.getDefault().post(PushEvent(AppSchema.getInstance().editProfile)) }
            })
        }
    }
}
