/*
 * Bottom sheet that lists the members online in one forum. onCreateView reads the required
 * "forumId" argument and builds a DiscussViewModel from BaseViewModelFactory, using a repository
 * over the app database. onViewCreated attaches the adapter to the RecyclerView and observes
 * getOnlineMembers(forumId), handing each emitted list to the adapter's differ. That order
 * matters, because onViewCreated uses the view model and forumId that onCreateView sets.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.data.repository.discuss.DiscussRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

class OnlineMembersDialog : BottomSheetDialogFragment() {
    lateinit var dialogViewModel: DiscussViewModel
    var adapter = OnlineMembersAdapter()
    var forumId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog exists, so the custom bottom dialog style applies to
        // it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyBottomDialogStyle)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.setCanceledOnTouchOutside(true);
        // The !! throws if the sheet is shown without a "forumId" string argument.
        forumId = arguments?.getString("forumId")!!



        val repository = DiscussRepository(MApp.database!!)
        // Calling the factory's create directly gives a new view model each time the view is
        // created, and nothing keeps it in a ViewModelStore.
        dialogViewModel = BaseViewModelFactory(MApp.applicationContext() as Application, repository).create(DiscussViewModel::class.java)

        return inflater.inflate(R.layout.dialog_online_members, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rc_online_members)?.apply {
            // Qualified with this@ because inside apply, a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@OnlineMembersDialog.adapter
            layoutManager = LinearLayoutManager(requireContext()).apply {
                isSmoothScrollbarEnabled = true
            }.also {
                it.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
            }
        }
        dialogViewModel.apply {
            // Observed with viewLifecycleOwner, so updates stop once the sheet's view is
            // destroyed.
            getOnlineMembers(forumId).observe(viewLifecycleOwner, {
                this@OnlineMembersDialog.adapter.differ.submitList(it)
                this@OnlineMembersDialog.adapter.notifyDataSetChanged()
            })
        }
    }
}
