/*
 * Shows the wallet-charging input as a bottom sheet styled with MyBottomDialogStyle, and puts
 * focus on its coin amount field once the view exists. The style is applied in onCreate, before
 * the dialog is built. The field lookup in onViewCreated relies on the layout inflated by
 * onCreateView.
 */
package org.welvoria.school.mvvm.ui.fragment.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.welvoria.school.R
import org.welvoria.school.controller.MApp

class WalletChargingBottomFragment : BottomSheetDialogFragment() {
    private var exchangePer: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_wallet_charging, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created in the fragment lifecycle, which is why
        // it sits in onCreate and not in onViewCreated.
        setStyle(STYLE_NORMAL, R.style.MyBottomDialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the view passed in, which at this point is the same layout that onCreateView
        // inflated.
        view.findViewById<EditText>(R.id.et_charge_coins).requestFocus()
    }

    private fun exchangeCalculation(): String {
        val etAmount = requireView().findViewById<EditText>(R.id.et_charge_coins)
        return (exchangePer * etAmount.text.toString().toFloat()).toString()
    }

    private suspend fun getCoin(): Int {
        return MApp.database?.getAppDao()?.getSettings()!!.scoreEquivalent!!
    }
}
