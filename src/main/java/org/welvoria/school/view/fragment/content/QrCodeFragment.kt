package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import org.welvoria.school.R
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.view.MainActivity

/**
 * The QR code step of a tile (the camera is a stand-in here): the code read is typed in, and a
 * code holding an address opens that page.
 */
class QrCodeFragment : Fragment() {
    companion object {
        fun newInstance(serverId: String) = QrCodeFragment().apply { arguments = Bundle().apply { putString("serverId", serverId) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val code = EditText(requireContext())
        val open = Button(requireContext()).apply { setText(R.string.ok_btn) }
        open.setOnClickListener {
            val text = code.text.toString().trim()
            if (text.startsWith("http"))
                (requireActivity() as MainActivity).fragNavController.pushFragmentSaveCurrent(WebFragment.newInstance(TileAdapterModel(text)))
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(code)
            addView(open)
        }
    }
}
