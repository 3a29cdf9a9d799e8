/*
 * Shows one survey, chosen by the tile's eventData, in a bottom sheet and records the user's vote.
 * The stored survey restores clicked and then triggers getVoteInfo. A successful server vote is
 * saved with isDone taken from clicked, and getSurvey's result feeds the adapter. Choosing an
 * answer sends SET_SURVEYS over SignalR. The reply arrives as a sticky EventBus event while the
 * sheet is started; it stores the results and marks the survey done.
 */
package org.welvoria.school.mvvm.ui.fragment.survey

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.databinding.FragmentSurveyBinding
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.local.survey.Survey
import org.welvoria.school.mvvm.data.models.local.survey.SurveyAnswers
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SurveyFragment() : BottomSheetDialogFragment() {

    /**
     * Whether this user has voted. It is copied into isDone whenever a server vote is saved.
     */
    private var clicked: Boolean = false
    private lateinit var mBinding: FragmentSurveyBinding

    private fun onAnsweredClicked(id: Int) {
        signalRSetSurvey(id)
        clicked = true
    }

    private fun signalRSetSurvey(id: Int) {
        SignalRWebSocket.instance(requireContext()).invokeMethod(SignalMethods.SET_SURVEYS.value, id)
    }


    private lateinit var surveyViewModel: SurveyViewModel

    private var adapter = SurveyAdapter(this::onAnsweredClicked)
    private var survey: Survey = Survey()
    /**
     * Replaced in onCreateView. Its eventData, converted with toInt, is the survey id used by
     * every query here.
     */
    var item: TileAdapterModel = TileAdapterModel()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        dialog?.setCanceledOnTouchOutside(true)
        val repository = SurveyRepository(AppDatabase.instance(MApp.applicationContext()))
        val viewModelProviderFactory =
            BaseViewModelFactory(MApp.applicationContext() as Application, repository)
        // The caller must put a TileAdapterModel under "itemEvent"; without one, this non-null
        // cast throws.
        item = arguments?.getSerializable("itemEvent") as TileAdapterModel
        surveyViewModel = viewModelProviderFactory.create(SurveyViewModel::class.java)
        mBinding = FragmentSurveyBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the dialog, and its style with it, is created after onCreate but
        // before onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyBottomDialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.apply {
            rvSurveyAnswers.adapter = rvSurveyAnswers.adapter
            rvSurveyAnswers.layoutManager = LinearLayoutManager(requireContext())
            executePendingBindings()
        }

        GlobalScope.launch(Dispatchers.Main) {
        }

        observeSurveyResponse()
        observeSurvey()
        // the stored survey, then the server's (api/Vote) stored for observeSurvey
        observeStoredSurvey()
        surveyViewModel.getSurveyId(item.eventData.toInt())
    }

    fun observeStoredSurvey() {
        surveyViewModel.storedSurvey.observe(viewLifecycleOwner) {
            // A stored survey restores clicked only when its id matches this tile. In every case
            // the server's vote is requested next, so the saved copy is refreshed each time the
            // sheet opens.
            if (it != null) {
                if (it.id == item.eventData.toInt()) {
                    clicked = it.isDone
                    observeSurvey()
                } else {
                    clicked = false
                }
                surveyViewModel.getVoteInfo(item.eventData.toInt())

            } else {
                clicked = false
                surveyViewModel.getVoteInfo(item.eventData.toInt())
            }
        }
    }




    private fun observeSurvey() {
        // Each call adds another observer for this id. A null value keeps the last survey, which
        // starts as the empty Survey(). setClickState runs before submitList, and
        // notifyDataSetChanged forces a rebind, because a switch to results changes no item and so
        // gives DiffUtil nothing to redraw.
        surveyViewModel.getSurvey(item.eventData.toInt()).observe(viewLifecycleOwner) {
            if (it != null) {
                survey = it
            }
            adapter.setClickState(survey.isDone)
            adapter.submitList(survey.ansList)
            adapter.notifyDataSetChanged()
            mBinding.apply {
                rvSurveyAnswers.adapter = adapter
                rvSurveyAnswers.layoutManager = LinearLayoutManager(requireContext())
                questionTitle = survey.question
                executePendingBindings()
            }

        }
    }

    private fun observeSurveyResponse() {

        // Only Success is handled. The response's vote is saved with upsertSurvey, with isDone
        // taken from clicked. Nothing is drawn here; the screen reads the survey through
        // getSurvey.
        surveyViewModel.survey.observe(viewLifecycleOwner) {
            when (it) {

                is Resource.Loading -> {
                }
                is Resource.Success -> {
                    var survey: Survey? = null
                    it.data?.let {
                        survey = it.vote
                    }
                    if (survey != null) {
                        survey?.let { surveyItem ->
                            surveyItem.isDone = clicked
                            surveyViewModel.upsertSurvey(surveyItem)
                        }
                    }
                }
                is Resource.Error -> {
                }
                else -> {
                }
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // Registering delivers any sticky GenericEvent, so a SET_SURVEYS reply posted while the
        // sheet was stopped is handled at the next start.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getSurveys(genericEvent: GenericEvent) {
        // The sticky event is not removed here, so it is handled again on each registration. An
        // empty list is ignored. Otherwise the server's results replace the answers, the survey is
        // marked done so the adapter shows percentages, and it is saved with updateSurvey and
        // redrawn through observeSurvey.
        if (genericEvent.message == SignalMethods.SET_SURVEYS.value) {
            val data =
                genericEvent.dataModel as List<SurveyAnswers>
            if (data.isEmpty())
                return
            survey.ansList = data
            survey.isDone = true
            clicked = true
            surveyViewModel.updateSurvey(survey)
            observeSurvey()

        }
    }
}
