/*
 * Runs a registration screen that collects a name, a family name and, when enabled, a referral
 * code, and shows the access groups from the local database as a radio list. onCreateView inflates
 * the layout. onViewCreated then reads the referral flag from shared preferences and wires the
 * submit and edit-mobile clicks. It also starts a coroutine that loads the groups on IO and
 * inflates one row per group. Picking a row checks only that row and passes its id to
 * checkAccessGroup, while validate saves the trimmed fields and posts login step "1"; the
 * edit-mobile row posts "0".
 */
package org.welvoria.school.view.fragment.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.view.MButton
import ir.hamiResane.lib.view.MEditText

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.utils.checkAccessGroup
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.eventBus.Event
import org.greenrobot.eventbus.EventBus

class RegisterFragment : Fragment() {

    /**
     * Stays empty until getAccessItems replaces it; an empty list means no radio rows are built.
     */
    var accessList: List<AccessGroups>  = ArrayList()
    /**
     * Maps each group's accessId to its inflated row so the click handler can uncheck every other
     * row; a later group with the same accessId replaces the earlier entry.
     */
    var radioItems = HashMap<Int, View>()
    /**
     * When false, the referral card is hidden and validate skips the referral-code check.
     */
    private var refCodeStatus : Boolean = false
    companion object {
        private var SOLUTION = "soloution"
        /**
         * Stores the type as a Serializable under SOLUTION in the fragment arguments.
         */
        fun newInstance(type: String): RegisterFragment {
            val args = Bundle()
            args.putSerializable(SOLUTION, type)
            val fragment=RegisterFragment()
            fragment.arguments=args
            return fragment
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {

            requireArguments().getInt(SOLUTION,0)

            // Defaults to false when the preference was never written.
            refCodeStatus = MSharePk.getBoolean(requireActivity(),
                AppSchema.getInstance().refCodeStatus,false)

            if ( !refCodeStatus ) isShow(false, requireView().findViewById<CardView>(R.id.cv_register_refcode))
            requireView().findViewById<MButton>(R.id.btn_register_submit).setOnClickListener {
                validate()
            }

            requireView().findViewById<LinearLayout>(R.id.ll_edit_mobile_register)
                .setOnClickListener {
                EventBus.getDefault().post(Event(AppSchema.getInstance().loginStep, "0"))
            }


            // Tied to the view lifecycle, so the coroutine is cancelled when the view is destroyed
            // and requireView inside it refers to the live view.
            viewLifecycleOwner.lifecycleScope.launch (Dispatchers.Main){

                withContext(IO){
                    getAccessItems()
                }
                if (accessList.isEmpty()) return@launch

                val inflater = LayoutInflater.from(requireContext())
                var index = 0
                for (item in accessList) {

                    val view = inflater.inflate(R.layout.partial_access_group_radio_item, null)
                    // The row id is the group's accessId, which the click handler compares against
                    // the map keys.
                    view.id = item.accessId
                    requireView().findViewById<LinearLayout>(R.id.ll_container_inflater)
                        .addView(view)

                    val radioText = view.findViewById<TextView>(R.id.radio_item_txt)
                    val radio = view.findViewById<RadioButton>(R.id.radio_item)
                    // the first group starts selected
                    radio.isChecked = index == 0
                    if (index == 0)
                        // Applies the first group once on IO, so one group is active before the
                        // user taps anything.
                        withContext(IO) { checkAccessGroup(accessList, item.accessId) }
                    radioText.text = item.title
                    radioItems[item.accessId] = view
                    view.setOnClickListener {

                        // select only the clicked item and apply its group
                        for (i in radioItems) {
                            val radioButton = i.value.findViewById<RadioButton>(R.id.radio_item)
                            // For rows with ids 3, 5 and 7, a tap on row 5 leaves only row 5
                            // checked.
                            radioButton.isChecked = (it.id == i.key)
                            for (access in accessList) {
                                if (access.accessId == i.key && radioButton.isChecked)
                                    // Launched in GlobalScope, so this work is not cancelled with
                                    // the fragment's view.
                                    GlobalScope.launch { withContext(IO) { checkAccessGroup(accessList, access.accessId) } }
                            }
                        }
                    }
                    index ++
                }
            }

        }  catch (e: Exception) { }

    }


    private fun validate() {
        // Checks run in order (name, family, referral), and the first failing field shows its
        // message and stops validation.
        if (requireView().findViewById<MEditText>(R.id.et_register_name).text!!.length == 0 ) {
            showMessage(requireActivity(),null, requireActivity().getString(R.string.error_name), requireActivity().getString(R.string.yes), null, null)
            return
        }
        if (requireView().findViewById<MEditText>(R.id.et_register_family).text!!.length == 0 ) {
            showMessage(requireActivity(),null, requireActivity().getString(R.string.error_family),requireActivity().getString(R.string.yes), null, null)
            return
        }
        // The length < 6 test already covers the empty case: a 5-character code fails and a
        // 6-character code passes.
        if ( refCodeStatus && ( requireView().findViewById<MEditText>(R.id.et_register_refcode)
                .text!!.length == 0  ||
            requireView().findViewById<MEditText>(R.id.et_register_refcode).text!!.length  < 6 ) ) {
            showMessage(requireActivity(),null, getString(R.string.error_refcode),getString(R.string.yes), null, null)
            return
        }

        MSharePk.putString(requireActivity(), AppSchema.getInstance().name,requireView().findViewById<MEditText>(R.id.et_register_name)
            .text.toString().trim())
        MSharePk.putString(requireActivity(), AppSchema.getInstance().family,requireView().findViewById<MEditText>(R.id.et_register_family)
            .text.toString().trim())
        // Saved even when the referral code is disabled, in which case the field may be empty.
        MSharePk.putString(requireActivity(), AppSchema.getInstance().refCode,requireView().findViewById<MEditText>(R.id.et_register_refcode)
            .text.toString().trim())

        // Posted only after all three fields are stored, so the next login step can read them.
        EventBus.getDefault().post(Event(AppSchema.getInstance().loginStep, "1"))
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frg_register, container, false)
    }


    suspend fun getAccessItems(){
        // Replaces accessList with the DAO result; the caller runs this on IO.
        accessList = MApp.database!!.getAccessGroupsDao().getAccessGroups()
    }

}
