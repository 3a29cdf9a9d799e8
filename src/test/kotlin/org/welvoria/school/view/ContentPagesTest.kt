/*
 * Robolectric tests that tap content tiles on the main screen and check the page each one opens or
 * the request it sends to the test backend. Each test starts the screen through MainScreen.start,
 * taps a tile read from the backend's content files with eventClick(tile(id)), and then runs the
 * main looper through waitFor until the expected fragment is current or the backend has logged the
 * request. Sent requests are read back from TestServer.backend.received through sent(). Shared
 * state such as the AppSchema singleton, MApp.dataParser's page histories and the Room database
 * carries the app's side of each flow, so the checks read from those as well as from views.
 */
package org.welvoria.school.view

import android.Manifest
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.gson.Gson
import com.google.gson.JsonParser
import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.checkFormElement
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.formElementFactory
import org.welvoria.school.controller.utils.insertTilesDataToDB
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.formBuilder.FormBuilderData
import org.welvoria.school.model.PageAdapterModel
import org.welvoria.school.view.MainScreen.tile
import org.welvoria.school.view.MainScreen.waitFor
import org.welvoria.school.view.fragment.content.ExamFragment
import org.welvoria.school.view.fragment.content.HtmlFragment
import org.welvoria.school.view.fragment.content.LiveStreamFragment
import org.welvoria.school.view.fragment.content.QrCodeFragment
import org.welvoria.school.view.fragment.content.ReservationFragment
import org.welvoria.school.view.fragment.content.VideoFragment
import org.welvoria.school.view.fragment.content.VirtualClassFragment
import org.welvoria.school.view.fragment.content.WebRTCFragment
import org.welvoria.school.view.fragment.content.SimpleLiveFragment
import org.welvoria.school.view.fragment.content.WebFragment

/** Web pages, exam, feedback, the simple live page. */
@RunWith(RobolectricTestRunner::class)
class ContentPagesTest {

    /** The sync that the test's main screen started ends here, not in the next test. */
    @After
    fun endSync() = TestServer.endSync()

    /**
     * Waits until the backend has logged a request of this kind, then returns the "fields" object
     * of the newest one. If none arrives within waitFor's 5 s, waitFor returns without failing,
     * and last then throws NoSuchElementException.
     */
    private fun sent(kind: String) = TestServer.backend.let { b ->
        waitFor { b.received.any { it["kind"].asString == kind } }
        // The newest matching record is used, so an earlier request of the same kind in the shared
        // log is not the one returned.
        b.received.last { it["kind"].asString == kind }["fields"].asJsonObject
    }

    @Test
    fun linkTileLoadsItsAddressInTheWebPage() {
        // Tile 52 is a link tile, and its page must become the current WebFragment before its
        // WebView is read.
        val a = MainScreen.start()
        eventClick(tile(52))
        waitFor { a.fragNavController.currentFrag is WebFragment }
        // The WebView is read from the AppSchema singleton's contentWebView rather than from the
        // fragment's view.
        val web = AppSchema.getInstance().contentWebView as WebView
        // The loaded address is also the assertion message, so a failure shows which address was
        // loaded.
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.startsWith("https://example.org/"))
    }

    @Test
    fun examSendsTheChosenAndTypedAnswersAndLeavesOutTheUnanswered() {
        val a = MainScreen.start()
        eventClick(tile(27))
        // The exam page has three children only after its questions are built: a title, the
        // question list and a send button. The wait needs those rows before any of them can be
        // touched.
        waitFor { ((a.fragNavController.currentFrag as? ExamFragment)?.view as? ViewGroup)?.childCount == 3 }
        val page = a.fragNavController.currentFrag!!.requireView() as ViewGroup // title, question rows, send
        val rows = page.getChildAt(1) as RecyclerView
        // An unmeasured RecyclerView binds no rows, and findViewHolderForAdapterPosition would
        // return null without this measure and layout.
        rows.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 3000)
        // The question at position 0 gets its first option, position 2 gets typed text, and
        // position 1 is left unanswered.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RadioGroup>(R.id.rg_question_options).getChildAt(0).performClick()
        rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<EditText>(R.id.et_question_answer).setText("Red")
        (page.getChildAt(page.childCount - 1) as Button).performClick()
        // The fields are parsed back from their string form so the "answers" value can be read as
        // a string.
        val answers = JsonParser.parseString(sent("addanswer").toString())
        // The "answers" field is itself a JSON string. Question 1 carries OptId 1 with empty Text,
        // question 3 carries the typed "Red" with OptId 0, and question 2 does not appear because
        // it was never answered.
        assertEquals("[{\"Text\":\"\",\"OptId\":1,\"QuestionId\":1},{\"Text\":\"Red\",\"OptId\":0,\"QuestionId\":3}]",
            answers.asJsonObject["answers"].asString)
    }

    @Test
    fun feedbackTileSendsTheText() {
        val a = MainScreen.start()
        eventClick(tile(45))
        // The feedback page needs no loaded data, so having a view is enough. Its first child is
        // the text box and its second is the send button.
        waitFor { a.fragNavController.currentFrag?.view != null }
        val page = a.fragNavController.currentFrag!!.requireView() as ViewGroup
        (page.getChildAt(0) as EditText).setText("More maps, please")
        (page.getChildAt(1) as Button).performClick()
        val fields = sent("addfeedback")
        assertEquals("More maps, please", fields["text"].asString)
        // The tile id goes out as the string "45", the same id as the tapped tile.
        assertEquals("45", fields["tileid"].asString)
    }

    @Test
    fun simpleLiveTileShowsTheLiveRowsFromTheBackend() {
        val a = MainScreen.start()
        val backend = TestServer.backend
        // a server error first: the loading view goes, as on a failure
        synchronized(backend) { backend.nextAnswer["GET newservice/request get_live"] = MockResponse().setResponseCode(500).setBody("{}") }
        eventClick(tile(29))
        // Both conditions are needed: the emptied map shows the canned 500 was taken, and the
        // hidden loading view shows the app has handled it.
        waitFor { synchronized(backend) { backend.nextAnswer.isEmpty() } && a.findViewById<View>(R.id.main_loading_view).visibility == View.GONE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.main_loading_view).visibility)
        // This second tap gets the backend's normal answer, so the live page opens.
        eventClick(tile(29))
        waitFor { a.fragNavController.currentFrag is SimpleLiveFragment }
        // The page built from the live answer is the newest entry of the parser's liveHistory.
        val page: PageAdapterModel = MApp.dataParser.liveHistory!!.last()
        // Two 49% tiles close one row, whose tiles the app keeps right to left (as on the home page).
        assertEquals(listOf(listOf("Live: science", "Live: maths")), page.rows.map { r -> r.items.map { it.title } })
    }

    @Test
    fun formSavesTheTypedFieldOnCloseAndReturnsToTheOpeningPage() {
        val a = MainScreen.start()
        // The opening fragment instance is kept so the end of the test can check that closing the
        // form returns to that same instance.
        val opening = a.fragNavController.currentFrag
        eventClick(tile(51))
        waitFor { a.fragNavController.currentFrag !== opening }
        // Tile 511 is the form's text element, and 512 is the tile that closes the form.
        val element = tile(511)
        // Reads the stored value of the "name" element of form 1 from Room. It runs on the IO
        // dispatcher because the DAO call is suspending.
        val stored = { runBlocking(Dispatchers.IO) { MApp.getDatabase()!!.formBuilderDao.getFormElement(1, "name") } }
        checkFormElement(element, FullTiles()) // as the form page's rows are built
        // The element's row must exist in Room before typing, since the test then waits for that
        // row's value to change.
        waitFor { stored() != null }
        val box = RelativeLayout(a)
        // The element's view is built into a standalone RelativeLayout using the form data held in
        // AppSchema, so typing into it goes through the app's own save path.
        formElementFactory(a, box, element, Gson().fromJson(AppSchema.instance.formBuilderData, FormBuilderData::class.java))
        (box.getChildAt(0) as EditText).setText("Sara")
        // The save happens on text change, so the wait ends once Room holds "Sara".
        waitFor { stored()?.fieldValue == "Sara" }
        eventClick(tile(512))
        waitFor { TestServer.backend.forms.isNotEmpty() }
        // The newest submitted form carries the typed name in its fields.
        assertEquals("Sara", TestServer.backend.forms.values.last()["fields"].asJsonObject["name"].asString)
        // assertSame checks object identity, so a new copy of the opening page would fail this
        // check.
        assertSame(opening, a.fragNavController.currentFrag)
    }
    @Test
    fun eachWebTileShowsItsEventDataInItsOwnScreen() {
        val a = MainScreen.start()
        // A lambda, so each call reads the WebView of whichever page is current at that moment.
        val web = { shadowOf(a.fragNavController.currentFrag!!.requireView() as WebView) }
        // The html tile as the sync stores it (the page reads its text back from Room).
        runBlocking(Dispatchers.IO) { insertTilesDataToDB(listOf(Gson().fromJson(Gson().toJson(tile(53)), FullTiles::class.java))) }
        eventClick(tile(53))
        // An html tile loads its text through loadDataWithBaseURL, not through a URL. The wait
        // needs that call recorded as well as the right fragment.
        waitFor { a.fragNavController.currentFrag is HtmlFragment && web().lastLoadDataWithBaseURL != null }
        assertEquals("<p>School opens at eight.</p>", web().lastLoadDataWithBaseURL.data)
        eventClick(tile(55))
        waitFor { a.fragNavController.currentFrag is ReservationFragment }
        assertEquals("https://example.org/reserve", web().lastLoadedUrl)
        eventClick(tile(65))
        waitFor { a.fragNavController.currentFrag is VirtualClassFragment }
        // The virtual class and video call addresses both end with the tapped tile's id (65 and
        // 66).
        assertEquals("https://example.org/virtualclass/65", web().lastLoadedUrl)
        eventClick(tile(66))
        waitFor { a.fragNavController.currentFrag is WebRTCFragment }
        assertEquals("https://example.org/VideoCall/66", web().lastLoadedUrl)
        eventClick(tile(30))
        waitFor { a.fragNavController.currentFrag is LiveStreamFragment }
        // The player field is declared on VideoFragment, so Field.get succeeds only because the
        // current LiveStreamFragment is a VideoFragment.
        val player = VideoFragment::class.java.getDeclaredField("player").apply { isAccessible = true }
            .get(a.fragNavController.currentFrag) as SimpleExoPlayer
        // The stream address is the backend's file base with the tile's file name appended.
        assertEquals(ApiService.file + "clip.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())
        eventClick(tile(54))
        waitFor { a.fragNavController.currentFrag is QrCodeFragment }
        // Camera permission is granted before the QR route is taken.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        eventClick(tile(25)) // priced: the buy dialog, whose QR choice opens the QR page for this tile
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.qrcode) != null }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.qrcode).performClick()
        // A QR page is already current from tile 54, so the wait keys on the new page's serverId
        // argument of "25" to see the one opened for tile 25.
        waitFor { a.fragNavController.currentFrag?.arguments?.getString("serverId") == "25" }
        assertTrue(a.fragNavController.currentFrag is QrCodeFragment)
    }

    @Test
    fun backStepsThroughTheWebHistoryThenLeavesThePage() {
        // The home fragment instance is kept so the second back press can be checked against it.
        val a = MainScreen.start()
        val home = a.fragNavController.currentFrag
        eventClick(tile(52))
        waitFor { a.fragNavController.currentFrag is WebFragment }
        val web = AppSchema.getInstance().contentWebView as WebView
        // Two history entries let canGoBack be true on the first back press.
        shadowOf(web).pushEntryToHistory("https://example.org/") // the page, then a link followed inside it
        shadowOf(web).pushEntryToHistory("https://example.org/next")
        // The first back press steps the WebView back (one goBack call) and keeps the page and its
        // single pageHistory entry.
        a.onBackPressed()
        assertTrue(a.fragNavController.currentFrag is WebFragment)
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertEquals(1, MApp.dataParser.pageHistory!!.size)
        // With no web history left to step through, this back press leaves the page. That empties
        // pageHistory and sets homeId back to "0".
        a.onBackPressed()
        waitFor { a.fragNavController.currentFrag === home }
        assertSame(home, a.fragNavController.currentFrag)
        assertTrue(MApp.dataParser.pageHistory!!.isEmpty())
        assertEquals("0", AppSchema.getInstance().homeId)
    }
}
