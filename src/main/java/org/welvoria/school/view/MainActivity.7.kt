package org.welvoria.school.view

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.google.gson.Gson
import com.werb.library.MoreAdapter
import dagger.android.HasAndroidInjector
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.view.MTextView
import java.io.File
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.SearchViewUtils
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.enums.ExamType
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventDataModels.FileEventData
import org.welvoria.school.model.eventDataModels.FragmentEventData
import org.welvoria.school.mvvm.ui.fragment.discuss.DiscussFragment
import org.welvoria.school.mvvm.ui.fragment.invitation.InvitationBottomSheetFragment
import org.welvoria.school.mvvm.ui.fragment.rate.RateBottomFragment
import org.welvoria.school.mvvm.ui.fragment.shop.cart.ShoppingCartFragment
import org.welvoria.school.mvvm.ui.fragment.shop.factors.ShoppingFactorsFragment
import org.welvoria.school.mvvm.ui.fragment.shop.receipt.ReceiptCartFragment
import org.welvoria.school.mvvm.ui.fragment.survey.SurveyFragment
import org.welvoria.school.mvvm.ui.fragment.wallet.WalletFragment
import org.welvoria.school.v2.ui.feedback.FeedbackFragment
import org.welvoria.school.view.fragment.HomeFragment
import org.welvoria.school.view.fragment.content.BookFragment
import org.welvoria.school.view.fragment.content.ExamFragment
import org.welvoria.school.view.fragment.content.HtmlFragment
import org.welvoria.school.view.fragment.content.LiveStreamFragment
import org.welvoria.school.view.fragment.content.PdfRenderFragment
import org.welvoria.school.view.fragment.content.QrCodeFragment
import org.welvoria.school.view.fragment.content.ReservationFragment
import org.welvoria.school.view.fragment.content.VideoFragment
import org.welvoria.school.view.fragment.content.VirtualClassFragment
import org.welvoria.school.view.fragment.content.WebFragment
import org.welvoria.school.view.fragment.content.WebRTCFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("NAME_SHADOWING")
class MainActivity : AppCompatActivity(), BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation,
    HasAndroidInjector {

    var searchAdapter = MoreAdapter()

    private var mediaPlayer: MediaPlayer? = null
    private var fileName: File? = null

    companion object {
        private var instance: MainActivity? = null
        fun applicationContext(): MainActivity {
            // Throws NullPointerException if called while instance is null.
            return instance!!
        }
    }

    private lateinit var fragNavController: FragNavController

    // Routes each tile action to its screen, dialog or player.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventOnClick(event: Event) {
        // The previous position is saved before the reset, so it still holds the value from before
        // this event.
        AppSchema.instance.prevPosition = AppSchema.instance.currentPosition
        AppSchema.instance.currentPosition = 0
        val item = event.item
        val text = event.message.toString()
        // If event.contents is nullable, toString() turns null into the string "null" rather than
        // throwing.
        val contents = event.contents.toString()
        when {
            text == AppSchema.instance.simple -> consume(openSimpleTile(this, item))
            text == AppSchema.instance.disabled -> {
            }
            text == "Fragment" -> consume {
                try {
                    // Only the first entry is read. Empty or malformed eventData, and a null
                    // profile or settings in the Shopping branch, throw into the empty catch
                    // below, so the tap does nothing.
                    val fragmentEventData = Gson().fromJson(item.eventData, Array<FragmentEventData>::class.java).toList()
                    // An unrecognised frgName matches no branch, so the tap changes nothing.
                    when (fragmentEventData[0].frgName) {
                        "Invite" -> InvitationBottomSheetFragment().show(supportFragmentManager, "")
                        "Wallet" -> {
                            // Screen-opening branches follow the same order: header, homeId, a
                            // history entry, then push. closeForm later reads homeId and the
                            // header title back from the tail of pageHistory.
                            setHeaderTitle(item.title)
                            AppSchema.instance.homeId = item.serverId.toString()
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                            fragNavController.pushFragmentSaveCurrent(WalletFragment())
                        }
                        "ShoppingFactors" -> {
                            setHeaderTitle(item.title)
                            AppSchema.instance.homeId = item.serverId.toString()
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                            fragNavController.pushFragmentSaveCurrent(ShoppingFactorsFragment())
                        }
                        "ReceiptCart" -> {
                            setHeaderTitle(item.title)
                            AppSchema.instance.homeId = item.serverId.toString()
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                            fragNavController.pushFragmentSaveCurrent(ReceiptCartFragment())
                        }
                        "Shopping" -> {
                            setHeaderTitle(item.title)
                            AppSchema.instance.homeId = item.serverId.toString()
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                            fragNavController.pushFragmentSaveCurrent(
                                ShoppingCartFragment.newInstance(
                                    "",
                                    appDetails.profile!!,
                                    appDetails.settings!!
                                )
                            )
                        }
                        "AddToShopping" -> InvitationBottomSheetFragment().show(supportFragmentManager, "")
                    }
                } catch (e: Exception) {
                }
            }
            text == AppSchema.instance.formBuilder ->
                consume {
                    AppSchema.instance.lastParentId = item.serverId
                    // This is recorded before the form's own entry is appended, so it points at
                    // the entry below the form. closeForm trims the history back to this index.
                    AppSchema.instance.pageHistoryLastIndex = MApp.dataParser.pageHistory!!.lastIndex
                    setHeaderTitle(item.title)
                    AppSchema.instance.homeId = item.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                    fragNavController.pushFragmentSaveCurrent(HomeFragment.newInstance(appDetails))
                }
            text == AppSchema.instance.closeForm -> {
                // The count starts at 1 for the current fragment and gains one per history entry
                // removed. With a saved index of 2 and a lastIndex of 5, three entries are
                // removed, the count reaches 4, and 4 fragments are popped.
                var counterCloseForm = 1
                // A saved index of -1 or 0 stops the loop at once, so only the current fragment is
                // popped.
                while (AppSchema.instance.pageHistoryLastIndex != MApp.dataParser.pageHistory!!.lastIndex
                    && AppSchema.instance.pageHistoryLastIndex != -1
                    && AppSchema.instance.pageHistoryLastIndex != 0
                ) {
                    MApp.dataParser.pageHistory!!.remove(MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex])
                    counterCloseForm++
                }
                // With the history empty, the app returns to the home state: homeId "0" and the
                // app name as title.
                if (MApp.dataParser.pageHistory!!.size == 0) {
                    AppSchema.instance.homeId = "0"
                    setHeaderTitle(getString(R.string.app_name))
                    fragNavController.popFragments(counterCloseForm)//1 -> remove current fragment
                } else {
                    // Only the last entry's serverId becomes homeId, and only when more than one
                    // entry remains. A single remaining entry is treated as home.
                    if (MApp.dataParser.pageHistory!!.size > 1) {
                        MApp.dataParser.pageHistory!!.apply {
                            AppSchema.instance.homeId = MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].serverId.toString()
                        }
                    } else {
                        AppSchema.instance.homeId = "0"
                    }
                    fragNavController.popFragments(counterCloseForm)//1 -> remove current fragment
                    // homeId must hold an integer string, because toInt() throws
                    // NumberFormatException otherwise.
                    if (MApp.dataParser.pageHistory!!.size == 0 || AppSchema.instance.homeId.toInt() == 0) {
                        setHeaderTitle(getString(R.string.app_name))
                    } else {
                        setHeaderTitle(MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].title)
                    }
                }
            }
            text == AppSchema.instance.rate -> consume {
                val bundle = Bundle()
                bundle.putSerializable("tileData", item)
                val fragment = RateBottomFragment()
                fragment.arguments = bundle
                // This dialog goes through fragNavController's dialog manager, while Invite and
                // Surveys use supportFragmentManager.
                fragment.show(fragNavController.fragmentManagerForDialog, "rateBottomDialogFragment")
            }
            text == AppSchema.instance.liveRate -> consume {
                showRateDialog(item)
            }
            text == AppSchema.instance.invitation -> {
            }
            text == AppSchema.instance.searchClose -> consume {
                // Results are cleared before the toolbar is switched back.
                searchAdapter.removeAllData()
                SearchViewUtils.handleToolBar(
                    applicationContext,
                    findViewById(R.id.cardView_search),
                    findViewById(R.id.et_search),
                    findViewById(R.id.imv_main_notificaion)
                )
            }
            text == AppSchema.instance.reservation -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(ReservationFragment.newInstance(item.eventData))
            }
            text == AppSchema.instance.question -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(
                    ExamFragment.newInstance(
                        item.eventData,
                        ExamType.EXAM,
                        contents
                    )
                )
            }
            text == AppSchema.instance.practice -> {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(
                    ExamFragment.newInstance(
                        item.eventData,
                        ExamType.PRACTICE,
                        contents
                    )
                )
            }
            text == AppSchema.instance.qRCode -> {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(QrCodeFragment.newInstance(item.serverId.toString()))
            }
            text == AppSchema.instance.html -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(HtmlFragment.newInstance(item.serverId.toString()))
            }
            text == AppSchema.instance.stream -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(
                    LiveStreamFragment.newInstance(
                        item,
                        item.eventData
                    )
                )
            }
            text == AppSchema.instance.videoExtension -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", item)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                fragNavController.pushFragmentSaveCurrent(fragment)
                // The pre-roll starts after the VideoFragment is pushed, and only when beforeVideo
                // is non-null and non-empty.
                if (item.beforeVideo != null && item.beforeVideo!!.isNotEmpty()) {
                    runBeforeVideo(item)
                }
            }
            text == AppSchema.instance.videoFromWebView -> consume {
                // The header shows a fixed video label, but the history entry still records
                // item.title.
                setHeaderTitle(resources.getString(R.string.video_name))
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", item)
                bundle.putString("videoUrl", item.eventData)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                fragNavController.pushFragmentSaveCurrent(fragment)
            }
            // Unlike the other screen branches, this one leaves homeId unchanged.
            text == AppSchema.instance.videoFromSignalR -> {
                setHeaderTitle(resources.getString(R.string.video_name))
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", item)
                bundle.putString("videoUrl", item.eventData)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                fragNavController.pushFragmentSaveCurrent(fragment)
            }
            text == AppSchema.instance.audioExtension -> consume {
                val fileEventData = Gson().fromJson(item.eventData, Array<FileEventData>::class.java).toList()
                // The old player is reset and released before a new track loads. Setting it to
                // null keeps later checks from touching a released player.
                if (mediaPlayer != null) {
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
                // Only the first file entry is played. An empty array throws here, and this branch
                // has no catch.
                val temp = fileEventData[0].fileName
                findViewById<MTextView>(R.id.tv_audio_name).text = item.title
                loadMusicDetail(item.serverId.toString(), ApiService.file + temp, item.share)
            }
            text == AppSchema.instance.audioFromWebView -> consume {
                if (mediaPlayer != null) {
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
                // share must be non-null here, since !! throws NullPointerException; the
                // audioExtension branch passes it through unchecked.
                loadMusicDetail(item.serverId.toString(), item.eventData, item.share!!)
            }
            text == AppSchema.instance.pdfExtension -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(PdfRenderFragment.newInstance(item, contents))
            }
            text == AppSchema.instance.exFile -> consume(openExFile(this, item))
            text == AppSchema.instance.formExtension -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))

            }
            text == AppSchema.instance.showFavorites -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                // Favorites reuse the exam screen in PRACTICE mode and pass no contents.
                fragNavController.pushFragmentSaveCurrent(
                    ExamFragment.newInstance(
                        item.eventData,
                        ExamType.PRACTICE
                    )
                )
            }
            text == AppSchema.instance.showBookmarks -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(BookFragment.newInstance(item))
            }
            text == AppSchema.instance.link -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                // The expanded value is written back onto item, so the chosen fragment and any
                // later holder of item see the rewritten eventData.
                item.eventData = createTemplateApi(item.eventData, item.serverId, "")
                // The checks are case-sensitive substring matches tried in order: "VideoCall" wins
                // over "virtualclass", and anything else opens a plain WebFragment.
                if (item.eventData.contains("VideoCall")) {
                    fragNavController.pushFragmentSaveCurrent(WebRTCFragment.newInstance(item))
                }else if(item.eventData.contains("virtualclass")){
                    fragNavController.pushFragmentSaveCurrent(VirtualClassFragment.newInstance(item))
                } else {
                    fragNavController.pushFragmentSaveCurrent(WebFragment.newInstance(item))
                }
            }
            text == AppSchema.instance.gallery -> consume(openGallery(this, item))
            text == AppSchema.instance.feedBack -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(FeedbackFragment.newInstance(item,contents))
            }
            text == AppSchema.instance.buy -> consume {
                setHeaderTitle(item.title)
                // Whether the price is positive is passed as a flag, alongside the price as text.
                showBuyDialog(this, item.price > 0, item.serverId.toString(), item.price.toString())
            }
            text == AppSchema.instance.forum -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(DiscussFragment.newInstance(item,contents))
            }
            text == AppSchema.instance.request -> consume {
                showLoading(
                    findViewById(R.id.main_loading_view),
                    findViewById(R.id.anim_loading)
                )
                // The loading view is shown before the request starts.
                requestCheck(item.serverId.toString(), item.eventData)
            }
            text == AppSchema.instance.upload -> consume { ShowUploadDialog(item.eventData, item.serverId) }
            text == AppSchema.instance.simpleLive -> consume {
                // The loading view is shown before getLive runs.
                showLoading(findViewById(R.id.main_loading_view), findViewById(R.id.anim_loading))
                getLive(item)
            }
            text == AppSchema.instance.showBookIcon -> consume {
                // The container is made visible first, so the icon chosen below is actually shown.
                findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.VISIBLE
                // Only the exact string "fill" shows the filled icon. Any other value, including
                // "null", shows the outlined one.
                if (contents == "fill") {
                    findViewById<AppCompatImageView>(R.id.imv_main_book).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.imv_main_book_border).visibility = View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.imv_main_book).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.imv_main_book_border).visibility = View.VISIBLE
                }
            }
            text == AppSchema.instance.hideBookIcon -> consume {
                findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.GONE
            }
            text == AppSchema.instance.showWifiSetting -> consume {
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
            text == AppSchema.instance.showMobileSetting -> consume {
                startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
            }
            text == "Surveys" -> {
                val bottomSheetFragment = SurveyFragment()
                val bundle = Bundle()
                bundle.putSerializable("itemEvent", item)
                bottomSheetFragment.arguments = bundle
                bottomSheetFragment.show(supportFragmentManager, "")
            }
        }
        // This runs after every branch, including the empty disabled and invitation ones and text
        // that matches nothing.
        setActionBarState()
    }
}
