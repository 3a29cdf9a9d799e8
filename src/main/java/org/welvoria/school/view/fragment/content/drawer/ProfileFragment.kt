/*
 * Shows the profile's picture, name, mobile and score, plus a radio list of access groups read
 * from Room. The list is rebuilt on every start and whenever an INIT_PROFILE_ACCESS_LIST
 * LoadAppEvent arrives while the fragment is started. Tapping a group opens the waiting dialog and
 * asks loadAppData to sync that group's data. The edit button only posts a PushEvent, which
 * another subscriber handles.
 */
package org.welvoria.school.view.fragment.content.drawer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.controller.extention.showWaitingDialog
import org.welvoria.school.model.constants.INIT_PROFILE_ACCESS_LIST
import org.welvoria.school.model.eventBus.LoadAppEvent
import com.bumptech.glide.Glide
import org.welvoria.school.model.Profile
import org.welvoria.school.model.eventBus.PushEvent

/**
 * The user's name, mobile, score and picture; the edit button opens EditProfileFragment. The access groups:
 * tapping another one switches to it, with the waiting dialog open until its app data is synced.
 */
class ProfileFragment : Fragment() {
    companion object {
        fun newInstance(profile: Profile) = ProfileFragment().also { it.profile = profile }
    }

    /**
     * Set by newInstance before the view is built, and read in onCreateView.
     */
    private lateinit var profile: Profile
    /**
     * Assigned while onCreateView builds the layout, so it exists by the time onStart rebuilds the
     * list.
     */
    private lateinit var accessList: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pic = ImageView(requireContext())
        // Glide is tied to this fragment's lifecycle, so the load stops with the fragment.
        Glide.with(this).load(profile.pic).into(pic)
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(pic, LinearLayout.LayoutParams(240, 240))
            addView(TextView(context).apply { text = "${profile.fname} ${profile.lname}" })
            addView(TextView(context).apply { text = getMobile(context) })
            addView(TextView(context).apply { text = "${profile.score} ${getString(R.string.score)}" })
            addView(Button(context).apply {
                text = "✎"
                // Only posts the editProfile request. Navigation is left to whoever subscribes to
                // PushEvent.
                setOnClickListener { EventBus.getDefault().post(PushEvent(AppSchema.getInstance().editProfile)) }
            })
            addView(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; accessList = this })
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // Runs after registering, so both fresh starts and later events refresh the same
        // container.
        initAccessList()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadAppEvent(event: LoadAppEvent) {
        // Other LoadAppEvent messages are ignored here.
        if (event.message == INIT_PROFILE_ACCESS_LIST) initAccessList()
    }

    /**
     * The groups are read on IO, and then the old buttons are cleared before the new ones are
     * added, so repeated refreshes do not pile up duplicates.
     */
    private fun initAccessList() = GlobalScope.launch(Dispatchers.Main) {
        val groups = withContext(Dispatchers.IO) { MApp.database!!.accessGroupsDao.getAccessGroups() }
        accessList.removeAllViews()
        groups.forEach { group ->
            accessList.addView(RadioButton(accessList.context).apply {
                text = group.title
                // A group counts as selected only when isSelected equals 1.
                isChecked = group.isSelected == 1
                setOnClickListener {
                    // The dialog opens before the sync starts. Nothing in this file closes it.
                    showWaitingDialog(requireActivity(), null, getString(R.string.please_wait), null, null)
                    loadAppData(accId = group.accessId)
                }
            })
        }
    }
}
