package org.welvoria.school.mvvm.ui.fragment.invitation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.welvoria.school.R

/**
 * Neither panel's visibility is set until the first tap, so the layout's own defaults decide what
 * shows at first.
 */
class InvitationBottomSheetFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the code button highlights it and shows the code panel instead of the mobile panel.
        requireView().findViewById<AppCompatButton>(R.id.btn_code_invite).setOnClickListener {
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
    }


    /**
     * The first button gets a colorSecondary background with white text; the second gets the
     * inverse. Either may be null and is then skipped.
     */
    private fun viewSelected(viewSelected: AppCompatButton?, viewDiscard: AppCompatButton?) {
        viewSelected?.setBackgroundColor(resources.getColor(R.color.colorSecondary))
        viewSelected?.setTextColor(resources.getColor(R.color.white))
        viewDiscard?.setBackgroundColor(resources.getColor(R.color.white))
        viewDiscard?.setTextColor(resources.getColor(R.color.colorSecondary))
    }

}
