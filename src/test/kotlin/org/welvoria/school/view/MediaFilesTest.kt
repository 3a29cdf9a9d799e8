/*
 * Robolectric tests for audio, video, downloads, uploads and hub-pushed video. Each test starts
 * MainScreen, taps a tile, runs the main looper until a player, file, intent or backend record
 * shows the result, and then compares it with the backend's files or logs. ShadowMediaPlayer is
 * given media info up front, because the shadow player can only prepare sources it has info for.
 * Downloads land in AppSchema's download folder and are compared byte for byte with the files
 * under stubs/backend/content/files. Uploads and likes are read from TestServer.backend, which all
 * tests share, so the checks pick out their own records.
 */
package org.welvoria.school.view

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.view.LikeView.LikeView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.welvoria.school.R
import org.welvoria.school.TestServer
import ir.hamiResane.lib.Utils
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.view.MainScreen.tile
import org.welvoria.school.view.MainScreen.waitFor
import org.welvoria.school.view.activity.EpubReaderActivity
import org.welvoria.school.view.fragment.content.PdfRenderFragment
import org.welvoria.school.view.fragment.content.VideoFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import org.welvoria.school.controller.adapter.home.HomeBaseAdp
import org.welvoria.school.controller.utils.MusicPlay
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.greenrobot.eventbus.EventBus
import java.io.File
import okhttp3.mockwebserver.MockResponse
import java.time.Duration

/** The audio player, video and pre-roll, file download and open, upload. */
@RunWith(RobolectricTestRunner::class)
class MediaFilesTest {

    /** The sync that the test's main screen started ends here, not in the next test. */
    @After
    fun endSync() = TestServer.endSync()

    /**
     * The application context is used to grant permissions, to read started activities and to
     * reach the cache directory.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** Runs the main looper one task at a time (the player's progress reposts itself) until [done] holds, at most 5 s. */
    private fun step(done: () -> Boolean) {
        // The deadline is checked before each task. When time runs out the loop simply stops, and
        // the assertions that follow decide the result.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            Thread.sleep(5)
        }
    }

    @Test
    fun audioTileStreamsTheBackendFileAndSendsTheLike() {
        val a = MainScreen.start()
        val url = ApiService.file + "tone.mp3"
        // Gives the shadow player a 3000 ms duration and no preparation delay for this exact
        // address, so it can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3000, 0))
        eventClick(tile(22))
        // Stepping stops as soon as the player reports playing, which the progress updates alone
        // would never allow idle() to reach.
        step { a.mediaPlayer?.isPlaying == true }
        assertEquals(DataSource.toDataSource(url), shadowOf(a.mediaPlayer).dataSource)
        a.findViewById<LikeView>(R.id.imv_audio_social_like_sound).performClick()
        step { TestServer.backend.likes[22]?.isNotEmpty() == true }
        // The like is stored under tile 22 with exactly one user id.
        assertEquals(setOf("09120000001"), TestServer.backend.likes[22])
        a.findViewById<View>(R.id.imv_close_audio_player).performClick()
        // Closing the audio player clears the activity's mediaPlayer reference.
        assertNull(a.mediaPlayer)
    }

    @Test
    fun videoTilePlaysTheBackendFileAndThePreRollSheetClosesOnBack() {
        val a = MainScreen.start()
        // Setting beforeVideo makes the tap open a pre-roll as well. The pre-roll goes into
        // fl_main_media_container while the main video becomes the current page.
        eventClick(tile(23).apply { beforeVideo = ApiService.file + "clip.mp4?ad" })
        waitFor { a.supportFragmentManager.findFragmentById(R.id.fl_main_media_container) != null }
        assertEquals(ApiService.file + "clip.mp4", (a.fragNavController.currentFrag as VideoFragment).videoUrl())
        val preRoll = a.supportFragmentManager.findFragmentById(R.id.fl_main_media_container) as VideoFragment
        assertEquals(ApiService.file + "clip.mp4?ad", preRoll.videoUrl())
        // The back press removes only the pre-roll fragment, and the main video page stays
        // current.
        a.onBackPressed()
        waitFor { a.supportFragmentManager.findFragmentById(R.id.fl_main_media_container) == null }
        assertTrue(a.fragNavController.currentFrag is VideoFragment)
    }

    @Test
    fun fileTileDownloadsOnceThenOpensThroughTheFileProvider() {
        // Storage permission is granted before the screen starts, so the download is not held at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MainScreen.start()
        eventClick(tile(24))
        var intent: Intent? = null
        // Keeps the first activity the app starts, which is the file's viewer.
        waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        // The URI's authority is the package name plus ".provider", so the file is handed over
        // through a FileProvider URI.
        assertEquals("${app.packageName}.provider", intent!!.data!!.authority)
        val stored = AppSchema.instance.getDownloadDocFolderPath("blue.png")
        assertArrayEquals(File("stubs/backend/content/files/blue.png").readBytes(), stored.readBytes())
        // A modification time of 1000 marks the stored file. If the second tap wrote the file
        // again, the time would change.
        stored.setLastModified(1000)
        eventClick(tile(24))
        // The condition is always false, so this runs the full 5 s, keeping the newest started
        // activity or else the one from the first tap.
        waitFor { false.also { intent = shadowOf(app).nextStartedActivity ?: intent } }
        assertEquals(1000, stored.lastModified())
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
    }

    @Test
    fun pdfTileDownloadsIntoThePdfScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = MainScreen.start()
        eventClick(tile(21))
        waitFor { a.fragNavController.currentFrag is PdfRenderFragment }
        assertTrue(a.fragNavController.currentFrag is PdfRenderFragment)
        // The PDF page is current only after the file is in the download folder.
        assertTrue(AppSchema.instance.getDownloadDocFolderPath("lesson.pdf").exists())
    }

    @Test
    fun uploadTileSendsTheChosenFileAsMultipart() {
        val a = MainScreen.start()
        eventClick(tile(57))
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // The dialog's send uses a.fileName, so a three-byte file is set there before the positive
        // button is pressed.
        a.fileName = File(app.cacheDir, "homework.png").apply { writeBytes(byteArrayOf(1, 2, 3)) } // the picker's choice (camera stand-in)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val backend = TestServer.backend
        // this file's request (the last test's recording may reach the shared backend later)
        fun mine(r: com.google.gson.JsonObject) = r["kind"].asString == "request" && r["files"]?.asJsonObject?.get(AppSchema.instance.avatar)?.asString?.endsWith("homework.png") == true
        waitFor { synchronized(backend) { backend.received.any(::mine) } }
        val sent = synchronized(backend) { backend.received.last(::mine) }
        // The stored name the backend gave the file is the key to its saved bytes in
        // backend.uploads.
        val stored = sent["files"].asJsonObject[AppSchema.instance.avatar].asString
        // The request body starts with the upload action and the tile id 57.
        assertTrue(sent.toString(), sent["raw"].asString.startsWith("upload&TileId=57"))
        assertArrayEquals(byteArrayOf(1, 2, 3), backend.uploads[stored])
    }

    @Test
    fun anUploadTheServerAnswersWithAnErrorEndsTheLoadingWithTheError() {
        val a = MainScreen.start()
        eventClick(tile(57))
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        a.fileName = File(app.cacheDir, "homework.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val backend = TestServer.backend
        // Only the next POST to newservice/request gets a 500. The entry is removed once used,
        // which the wait below relies on.
        synchronized(backend) { backend.nextAnswer["POST newservice/request"] = MockResponse().setResponseCode(500).setBody("{}") }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { synchronized(backend) { backend.nextAnswer.isEmpty() } && a.findViewById<View>(R.id.main_loading_view).visibility == View.GONE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.main_loading_view).visibility)
        // A failed upload both hides the loading view and shows the server_error text as a toast.
        assertEquals(a.getString(R.string.server_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun epubTileDownloadsIntoTheReader() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MainScreen.start()
        // Tile 24 is reused with a one-element eventData list naming an .epub file. That routes
        // the tap to the reader activity instead of the file viewer.
        eventClick(tile(24).apply { eventData = "[{\"fileName\": \"book.epub\", \"contentType\": \"book.epub\"}]" })
        var intent: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(EpubReaderActivity::class.java.name, intent!!.component!!.className)
        val stored = AppSchema.instance.getDownloadDocFolderPath("book.epub")
        // The reader finds the book through AppSchema.epubFile, which must be the downloaded
        // file's path.
        assertEquals(stored.path, AppSchema.instance.epubFile)
        assertArrayEquals(File("stubs/backend/content/files/book.epub").readBytes(), stored.readBytes())
        // The reader is started with the exact intent the app sent.
        val reader = Robolectric.buildActivity(EpubReaderActivity::class.java, intent).setup().get()
        // The chapter WebView is the second child of the reader's root layout.
        val page = (reader.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as WebView
        // A loaded address ending in OEBPS/c1.xhtml shows that the book was unpacked under
        // epub/book and its first chapter opened.
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.endsWith("epub/book/OEBPS/c1.xhtml"))
    }

    @Test
    fun recordedVoiceIsUploadedAndAHubVideoOpensThePlayer() {
        val a = MainScreen.start()
        // A provider rather than one address, so whatever file the recording is written to can be
        // prepared by the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) } // the recording played back
        eventClick(tile(57))
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val choice = ShadowAlertDialog.getLatestAlertDialog()
        // Item 2 of the choice dialog is clicked twice. After that, a.fileName is the file the
        // positive button uploads.
        shadowOf(choice).clickOnItem(2)
        shadowOf(choice).clickOnItem(2)
        a.fileName!!.writeBytes(byteArrayOf(4, 5, 6)) // what the microphone stand-in took into the recording's file
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val backend = TestServer.backend
        waitFor { backend.received.any { it["kind"].asString == "request" } }
        val sent = backend.received.last { it["kind"].asString == "request" }
        // The uploaded bytes are exactly the three written into the recording's file.
        assertArrayEquals(byteArrayOf(4, 5, 6), backend.uploads[sent["files"].asJsonObject[AppSchema.instance.avatar].asString])

        // The hub token is built from the signed-in number and the parser's app key, and the
        // connection must be up before the backend broadcasts.
        SignalRWebSocket.instance(app).connectToHub(Utils.getInstance().getuserToken("09120000001", MApp.dataParser.appKey))
        waitFor { SignalRWebSocket.appToServerHubConnection?.isConnected == true }
        // The showVideo message carries the file address, and the app opens a video page for it.
        backend.sendToAll("showVideo", mapOf("msg" to ApiService.file + "clip.mp4"))
        waitFor { a.fragNavController.currentFrag is VideoFragment }
        assertEquals(ApiService.file + "clip.mp4", (a.fragNavController.currentFrag as VideoFragment).videoUrl())
        // A web page's video (nothing in the app posts this event; it is posted here as its sender would).
        EventBus.getDefault().post(Event(AppSchema.instance.videoFromWebView, tile(32)))
        // The event sets homeId to the tile's id, which marks that its video page has been shown.
        waitFor { AppSchema.instance.homeId == "32" }
        // The address is the bare file name, with no ApiService.file prefix, unlike the hub and
        // tile routes above.
        assertEquals("clip.mp4", (a.fragNavController.currentFrag as VideoFragment).videoUrl())
    }

    @Test
    fun flashCardSoundPlaysTheBackendFileThroughTheCache() {
        val a = MainScreen.start()
        // The row list is built and attached here by the test, so the flash card is drawn outside
        // any app page.
        val rv = RecyclerView(a).apply { layoutManager = LinearLayoutManager(a) }
        a.addContentView(rv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val card = TileAdapterModel().apply { eventData = "{\"frontTitle\": \"Cat\", \"frontVoice\": \"tone.mp3\"}" }
        // One FlashCard tile with an image size and a single child card, whose front voice is
        // tone.mp3.
        HomeBaseAdp.SimpleAdapter().initAdapter(rv).loadData(listOf(TileAdapterModel().apply {
            event = "FlashCard"; tileImageWidth = 300; tileImageHeight = 200; childs = arrayListOf(card) }))
        waitFor { rv.findViewById<View>(R.id.fab_flash_play_sound)?.isShown == true }
        rv.findViewById<View>(R.id.fab_flash_play_sound).performClick()
        // MusicPlay's exoPlayer is private, so it is read by reflection from the shared player
        // instance.
        val player = MusicPlay::class.java.getDeclaredField("exoPlayer").apply { isAccessible = true }.get(MusicPlay.playerInstance()) as SimpleExoPlayer
        // The bytes read from position 0 (all, or what the player read before it dropped the track no decoder here takes).
        fun cached() = File(app.cacheDir, "media").walk().firstOrNull { it.name.endsWith(".exo") && it.name.split('.')[1] == "0" && it.length() > 0 }
        val end = System.currentTimeMillis() + 10000 // the player's clock moves only as the main looper's does
        // The loop needs both the ended state and a cached file, and gives up after 10 s.
        while ((player.playbackState != Player.STATE_ENDED || cached() == null) && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock forward 20 ms each pass, which is what lets the
            // player advance to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // The card's bare voice name is resolved against the backend's file base.
        assertEquals(ApiService.file + "tone.mp3", player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(player.playWhenReady)
        assertEquals(Player.STATE_ENDED, player.playbackState)
        val bytes = cached()!!.readBytes()
        // Only the prefix the player cached is compared: copyOf trims the source file to the
        // cached length.
        assertArrayEquals(File("stubs/backend/content/files/tone.mp3").readBytes().copyOf(bytes.size), bytes)
    }
}
