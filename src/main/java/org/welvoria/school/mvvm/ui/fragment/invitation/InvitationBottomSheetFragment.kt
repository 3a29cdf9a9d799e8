/*
 * Bottom sheet for sending an invitation, with two panels switched by two buttons: one shows an
 * invite text, the other takes a mobile number and has a send button. onViewCreated sets up the
 * panel switching, creates an InvitationViewModel through BaseViewModelFactory, observes its
 * inviteText and invite LiveData and then asks for the invite text. A send passes the typed number
 * to the view model, and the sheet reacts to the Loading, Success and Error states the view model
 * posts back. The view model is assigned before anything observes or calls it, and the order of
 * steps in onViewCreated keeps it that way.
 */
package org.welvoria.school.mvvm.ui.fragment.invitation

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource

class InvitationBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Assigned only in onViewCreated; reading it any earlier throws.
     */
    lateinit var invitationViewModel: InvitationViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the code button highlights it and shows the code panel instead of the mobile panel.
        requireView().findViewById<AppCompatButton>(R.id.btn_code_invite).setOnClickListener {
            // The first button gets the selected colors and the second the unselected ones.
            viewSelected(requireView().findViewById(R.id.btn_code_invite), requireView().findViewById(R.id.btn_mobile_invite))
            requireView().findViewById<FrameLayout>(R.id.ll_invite_code_view).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.ll_invite_mobile_view).visibility = View.GONE
        }
        // Tapping the mobile button does the reverse: it shows the mobile panel and hides the code
        // panel.
        requireView().findViewById<AppCompatButton>(R.id.btn_mobile_invite).setOnClickListener {
            viewSelected(requireView().findViewById(R.id.btn_mobile_invite), requireView().findViewById(R.id.btn_code_invite))
            requireView().findViewById<FrameLayout>(R.id.ll_invite_code_view).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.ll_invite_mobile_view).visibility = View.VISIBLE
        }

        // The code panel shows the settings' invite text; the mobile panel sends the entered number (api/Invite).
        invitationViewModel = BaseViewModelFactory(MApp.applicationContext() as Application, InvitationRepository(MApp.database!!))
            .create(InvitationViewModel::class.java)
        // Writes the text whenever the view model posts a value. It uses the view parameter, the
        // same root that requireView returns here.
        invitationViewModel.inviteText.observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.tv_invite_text).text = it }
        invitationViewModel.getInviteText()
        val send = view.findViewById<AppCompatButton>(R.id.btn_send_invite)
        // The number is read at tap time exactly as typed, with no trimming or checks here, so an
        // empty field is sent as an empty string.
        send.setOnClickListener { invitationViewModel.sendInvitationMessage(view.findViewById<EditText>(R.id.et_invite_mobile).text.toString()) }
        // Loading disables sending and Success closes the sheet; after an Error the user can send again.
        invitationViewModel.invite.observe(viewLifecycleOwner) { response ->
            when (response) {
                is Resource.Loading -> send.isEnabled = false
                is Resource.Success -> {
                    // The toast uses the application context, so it stays on screen after dismiss
                    // closes the sheet.
                    Toast.makeText(MApp.applicationContext(), getString(R.string.send_successfully), Toast.LENGTH_SHORT).show()
                    dismiss()
                }
                is Resource.Error -> {
                    send.isEnabled = true
                    // The message comes from the view model, for example the network_error string
                    // or the text getMessage takes from the server response.
                    Toast.makeText(MApp.applicationContext(), response.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    /**
     * Swaps the two color schemes. The selected button gets a colorSecondary background with white
     * text, and the other gets the reverse. Null-safe calls skip any button that is missing.
     */
    private fun viewSelected(viewSelected: AppCompatButton?, viewDiscard: AppCompatButton?) {
        viewSelected?.setBackgroundColor(resources.getColor(R.color.colorSecondary))
        viewSelected?.setTextColor(resources.getColor(R.color.white))
        viewDiscard?.setBackgroundColor(resources.getColor(R.color.white))
        viewDiscard?.setTextColor(resources.getColor(R.color.colorSecondary))
    }

}
