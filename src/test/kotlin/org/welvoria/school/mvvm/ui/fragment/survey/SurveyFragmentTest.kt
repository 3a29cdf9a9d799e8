/*
 * Checks the survey sheet against TestServer in two cases. The first connects the SignalR hub with
 * the signed-in user's token, shows the sheet, votes for the first answer and waits for the rows
 * to show the new percentages. The second drops the api/vote path and reads the fragment's view
 * model to see the load fail. Both build the sheet from a TileAdapterModel passed under the
 * itemEvent key, and both use waitFor because the list, the hub and the backend answer
 * asynchronously.
 */
package org.welvoria.school.mvvm.ui.fragment.survey

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import ir.hamiResane.lib.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.TestServer.waitFor
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

/** The survey: shown from the backend, a vote sent over the hub, the updated percentages shown. */
@RunWith(RobolectricTestRunner::class)
class SurveyFragmentTest {

    @Test
    fun voteShowsTheUpdatedPercentages() {
        val me = "09120000031"
        TestServer.signIn(me)
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        SignalRWebSocket.instance(ctx).connectToHub(Utils.getInstance().getuserToken(me, MApp.dataParser.appKey))
        // The vote goes over the hub, so the test waits for the connection before it shows the
        // sheet.
        waitFor { SignalRWebSocket.appToServerHubConnection?.isConnected == true }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = SurveyFragment().apply { arguments = Bundle().apply { putSerializable("itemEvent", TileAdapterModel().apply { eventData = "1" }) } }
        sheet.show(activity.supportFragmentManager, "survey")
        // The answers are bound asynchronously, and the rest of the test assumes exactly two rows.
        waitFor { sheet.view?.findViewById<RecyclerView>(R.id.rv_survey_answers)?.childCount == 2 }
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_survey_answers)
        list.getChildAt(0).findViewById<TextView>(R.id.cb_answer_select).performClick()
        // With one vote on the first of two answers, the expected split is 100 % and 0 %; the
        // childCount check keeps the wait from reading rows while the list is being rebound.
        waitFor { list.childCount == 2 && list.getChildAt(0).findViewById<TextView>(R.id.tv_ans_progress).text.toString() == "100 %" }
        assertEquals("0 %", list.getChildAt(1).findViewById<TextView>(R.id.tv_ans_progress).text.toString())
    }

    @Test
    fun connectionLostDuringTheRequestIsANetworkError() {
        val backend = TestServer.signIn("09120000032")
        synchronized(backend) { backend.dropped.add("api/vote") }
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val sheet = SurveyFragment().apply { arguments = Bundle().apply { putSerializable("itemEvent", TileAdapterModel().apply { eventData = "1" }) } }
            sheet.show(activity.supportFragmentManager, "survey")
            shadowOf(Looper.getMainLooper()).idle()
            // Reads the private surveyViewModel field by reflection, so renaming that field breaks
            // this test.
            val model = SurveyFragment::class.java.getDeclaredField("surveyViewModel").apply { isAccessible = true }.get(sheet) as SurveyViewModel
            waitFor { model.survey.value is Resource.Error }
            assertEquals(ErrorType.NETWORK_ERROR, (model.survey.value as Resource.Error).errorType)
        } finally {
            // Undone in finally so that later tests can reach api/vote again.
            synchronized(backend) { backend.dropped.remove("api/vote") }
        }
    }
}
