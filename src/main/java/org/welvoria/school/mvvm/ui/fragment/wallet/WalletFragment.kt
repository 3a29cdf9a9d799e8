/*
 * Builds the wallet screen. It inflates fragment_wallet, opens WalletChargingBottomFragment as a
 * child dialog when the charge button is tapped, and attaches a vertical list backed by
 * WalletHistoryAdapter. The adapter is created with the fragment instance, so it outlives a
 * destroyed view and is attached again to each new RecyclerView in onViewCreated.
 */
package org.welvoria.school.mvvm.ui.fragment.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.model.Settings

class WalletFragment : BaseFragment() {
    lateinit var bottomSheet: BottomSheetBehavior<View>
    /**
     * Held as a field so its differ keeps the submitted history list while this fragment instance
     * exists, including across view recreation.
     */
    var adapter = WalletHistoryAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        GlobalScope.launch (Dispatchers.Main){
            var setting: Settings? = null
            withContext(Dispatchers.IO) {
                setting = getSettings()
            }

        }
        requireView().findViewById<FloatingActionButton>(R.id.btn_charge_wallet)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The sheet is shown through childFragmentManager, so it belongs to this
                    // fragment. A new instance is created on every tap, and the tag only names it
                    // for later lookup.
                    WalletChargingBottomFragment().show(
                        childFragmentManager,
                        "walletChargingFragment"
                    )
                }
            })

        // With default arguments this manager lays rows out vertically, top to bottom.
        val linearLayoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rc_wallet_history).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rc_wallet_history).adapter = adapter


    }


    /**
     * The non-null assertion throws NullPointerException if the database, the DAO or the returned
     * settings is null.
     */
    private suspend fun getSettings(): Settings {
        return MApp.database?.getAppDao()?.getSettings()!!
    }
}
