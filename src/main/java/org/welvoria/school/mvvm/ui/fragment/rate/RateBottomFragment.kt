/*
 * Shows a bottom sheet where the user rates one tile with stars and an optional comment. The tile
 * comes from the fragment arguments. Its server id, the comment text and the star value go to
 * RateViewModel.setRate when Send is pressed. The fragment then observes rateResponse: Loading
 * marks the form as sending, Success shows a toast and closes the sheet, and Error clears the
 * sending flag and shows the error message. While the sheet is started, EventBus events switch the
 * host's soft input mode, and the mode is restored when the sheet stops.
 */
package org.welvoria.school.mvvm.ui.fragment.rate

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.databinding.DialogRatingBinding
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.repository.rate.RateRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource
import org.greenrobot.eventbus.EventBus

class RateBottomFragment : BottomSheetDialogFragment() {

    lateinit var rateViewModel: RateViewModel
    lateinit var mBinding: DialogRatingBinding
    private var args: Bundle? = null
    private var tile: TileAdapterModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Arguments are optional, so tile stays null when there is no bundle or the bundle has no
        // "tileData" entry.
        args = arguments
        if (args != null) {
            if (args!!.containsKey("tileData")) {
                tile = args!!.getSerializable("tileData") as TileAdapterModel
            }
        }

        val rateRepository = RateRepository()
        val viewModelFactory = BaseViewModelFactory(MApp.applicationContext() as Application, rateRepository)
        // The view model is built by calling the factory directly each time the view is created,
        // using the application context and a new repository.
        rateViewModel = viewModelFactory.create(RateViewModel::class.java)

        mBinding = DialogRatingBinding.inflate(inflater,container,false)
        return mBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here in onCreate, before the dialog is built, or it has no effect
        // on the sheet.
        setStyle(STYLE_NORMAL, R.style.MyBottomDialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mBinding.apply {
            // The form starts idle, and tileData gives the layout the tile being rated.
            isSending = false
            tileData = tile
            btnSendRate.setOnClickListener {
                // Without the optional tile there is nothing to rate, and nothing is sent.
                val tileId = tileData?.serverId ?: return@setOnClickListener
                val comment = edRateCommentTxt.text.toString()
                // The star value is sent as text, so a rating of 4.5 is passed as "4.5".
                val rate = rbRateStar.rating.toString()
                rateViewModel.setRate(tileId,comment,rate)
            }
            btnCancelDialog.setOnClickListener {
                dismiss()
            }
            // Applies the binding variables now instead of on the next frame.
            executePendingBindings()
        }

        // Observing with viewLifecycleOwner ties the observer to the view, so a recreated view
        // does not stack observers.
        rateViewModel.rateResponse.observe(viewLifecycleOwner, Observer<Resource<BaseResponses>> { response ->
            when (response) {
                is Resource.Loading -> {
                    mBinding.apply {
                        isSending = true
                        executePendingBindings()
                    }
                }
                is Resource.Success -> {
                    Toast.makeText(MApp.applicationContext(),getString(R.string.rate_send_successful),Toast.LENGTH_SHORT).show()
                    dismiss()
                }
                is Resource.Error -> {
                    // Clearing the flag puts the form back in its idle state so the user can send
                    // again.
                    mBinding.isSending = false
                    Toast.makeText(MApp.applicationContext(),response.message,Toast.LENGTH_SHORT).show()
                }
            }
        })

    }

    override fun onStart() {
        super.onStart()
        // Tells the host to stop resizing or panning for the keyboard while the sheet is visible.
        EventBus.getDefault()
            .post(PushEvent("SET_SOFT_INPUT_ADJUST_NOTHING"))
    }
    override fun onStop() {
        // Restores panning before super.onStop, the reverse of the onStart event.
        EventBus.getDefault()
            .post(PushEvent("SET_SOFT_INPUT_ADJUST_PAN"))
        super.onStop()
    }
}
