/*
 * Shows one page of the app's tiles as two stacked lists inside a pull-to-refresh layout. After
 * the view is created, the page id comes from AppSchema and a swipe is wired to loadAppData.
 * callBack then reads the tile logs, converts the shared appDetails into a PageAdapterModel on an
 * IO coroutine and hands it to initFrg on the main thread. initFrg applies the page background and
 * fills both lists. EventBus events, received between onStart and onStop, rerun callBack on a
 * reload or stop the refresh spinner; callBack itself posts bookmark-icon events.
 */
package org.welvoria.school.view.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.view.doOnPreDraw
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.werb.library.MoreAdapter
import com.werb.library.link.RegisterItem

import ir.hamiResane.lib.AppSchema

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.home.HomeBaseAdp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.checkImgUrl
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.getFileType
import org.welvoria.school.controller.extention.getTileLogs
import org.welvoria.school.controller.extention.initConvertTiles
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.controller.extention.loadJsonFileFromUrl
import org.welvoria.school.controller.extention.setHeaderTitle
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.BookmarkTiles
import org.welvoria.school.model.PageAdapterModel
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.enums.FileTypeEnum
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {

    companion object {
        /**
         * Shared by every HomeFragment instance (each caller passes the main screen's one app):
         * callBack reads it to build this page's tiles. A page the system restores in a new process
         * finds it unset until the main screen has read the app again, and waits for the reload.
         */
        var appDetails: AppDetails? = null

        /**
         * Stores app in the shared companion field, not in the arguments Bundle, so the bundle
         * stays empty and a later call replaces the app that every existing instance reads.
         */
        fun newInstance(app: AppDetails): HomeFragment {
            val args = Bundle()

            appDetails = app
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Set from AppSchema.instance.homeId in onViewCreated. A value of 0 selects the home-page
     * branches in callBack and initAndCallBack (app name as header, hide-bookmark event); any
     * other value selects the bookmark lookup.
     */
    var pageId: Int = 0
    /**
     * middleAdapter feeds rc_middle_home and adapter feeds rc_home. Both are emptied at the start
     * of every initFrg pass, so a reload replaces the rows rather than appending to them.
     */
    var middleAdapter: MoreAdapter = MoreAdapter()
    var adapter: MoreAdapter = MoreAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pageId = AppSchema.instance.homeId.toInt()
        // The enter transition is held until the parent view's first pre-draw plus 300 ms, which
        // gives the asynchronous tile load time to lay out rows before the page appears.
        postponeEnterTransition()

        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_home_page)
            .setColorSchemeResources(R.color.colorAccent)
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_home_page).setOnRefreshListener {
            // A swipe during a running load does not start a second one. The spinner stays on
            // until initFrg sees the load finished or a disableSwipeRefresher event arrives.
            if (!AppSchema.instance.loadingHomeData) {
                loadAppData()
            } else {
                this.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_home_page).isRefreshing =
                    true
            }
        }

        initAndCallBack()

        (view.parent as? View)?.doOnPreDraw {
            Handler().postDelayed({ startPostponedEnterTransition() }, 300)
        }

    }

    /**
     * For each dropDownList entry whose key also appears in the changed map, empties that entry's
     * MoreAdapter and refills it with freshly converted tiles for this page. Every matching
     * dropDownList value is cast to MoreAdapter, so a value of any other type throws.
     */
    private fun setLiveSimpleListener() {
        AppSchema.instance.liveSimpleAdapters.observe(viewLifecycleOwner, object : Observer<HashMap<Int, Any>> {
                override fun onChanged(liveSimpleAdp: HashMap<Int, Any>) {
                    val liveData = AppSchema.instance.dropDownList
                    if (liveData == null || liveData.isEmpty())
                        return

                    for ((key, value) in liveData.entries) {
                        if (liveSimpleAdp.containsKey(key)) {
                            value as MoreAdapter
                            value.list.clear()
                            GlobalScope.async {
                                // Without a shared app the coroutine ends here, and the adapter
                                // cleared above stays empty.
                                val app = appDetails ?: return@async
                                val logList =
                                    withContext(Dispatchers.IO) { getTileLogs() }
                                val result = withContext(Dispatchers.IO) {
                                    initConvertTiles(
                                        app, pageId, logList
                                    )
                                }

                                value.loadData(result)
                            }
                        }
                    }

            }

        })
    }

    private fun initAndCallBack() {
        //اگر برای صفحه تعریف شده باشد تابع تعریف عنوان تب ران می شود
        callBack()
        // Only the home page gets the app name. It is also stored in AppSchema.headerTitle, so
        // code reading the shared title sees the same text.
        if (pageId == 0) {
            setHeaderTitle(getString(R.string.app_name))
            AppSchema.instance.headerTitle = getString(R.string.app_name)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frg_home, container, false)
    }


    /**
     * Returns at once while AppSchema.insertTileFilesToDB is set, so no tiles are read during that
     * state. Otherwise it syncs the spinner with loadingHomeData, posts the bookmark-icon state
     * and starts the tile load. It is reentered from initFrg after a header error and from the
     * reloadPage event.
     */
    private fun callBack() {
        if (AppSchema.instance.insertTileFilesToDB) {
            return
        }

        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_home_page).isRefreshing =
            AppSchema.instance.loadingHomeData

        Log.d("HomeLogs", "شروع کال بک")

        // The home page always posts hideBookIcon. Any other page reads its bookmark and the
        // settings on IO and posts an event only when the settings enable the icon.
        if (pageId == 0) {
            EventBus.getDefault().post(
                Event(
                    AppSchema.instance.hideBookIcon,
                    ""
                )
            )

        } else {
            GlobalScope.launch(Dispatchers.Main) {
                var bookMark: BookmarkTiles? = null
                var showIcon = false

                withContext(Dispatchers.IO) {
                    val fullTilesDao = MApp.database!!.fullTilesDao
                    val appDao = MApp.database!!.appDao
                    bookMark = fullTilesDao.getBookmarkByID(pageId)
                    showIcon = appDao.getSettings().showBookIcon
                }

                if (showIcon) {
                    // A bookmark with server_Id 0 counts as absent. For example, server_Id 12
                    // posts showBookIcon with "fill", while server_Id 0 or no bookmark posts it
                    // with empty contents.
                    if (bookMark != null && bookMark!!.server_Id != 0) {
                        EventBus.getDefault().post(
                            Event(
                                AppSchema.instance.showBookIcon,
                                "fill"
                            )
                        )
                    } else
                        EventBus.getDefault().post(
                            Event(
                                AppSchema.instance.showBookIcon,
                                ""
                            )
                        )
                }
            }
        }

        try {
            // Launched in the view lifecycle's scope, so the load is cancelled when the view is
            // destroyed. viewLifecycleOwner throws when no view exists, and the surrounding try
            // absorbs that.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO)
            {
                var resultModel: PageAdapterModel?
                val logList = withContext(Dispatchers.IO) {
                    getTileLogs()
                }

                Log.d("HomeLogs", "شروع دریافت تایل های صفحه")
                // Returns before any UI work while appDetails is unset. The page then stays empty
                // until a reloadPage event runs callBack again.
                val app = appDetails ?: return@launch
                resultModel =
                    withContext(Dispatchers.IO) { initConvertTiles(app, pageId, logList) }
                Log.d("HomeLogs", "تعداد تایل های صفحه ${resultModel!!.rows.size}")

                // initFrg touches views, so it must run on the UI thread, not on the IO coroutine;
                // it does not run once the view is gone.
                withContext(Dispatchers.Main) {
                    initFrg(resultModel!!)
                }
            }
        }catch (e: Exception) { }
    }

    /**
     * Sorts rows by their items. A row with any MiddleImage or MiddleSlider item, wherever it
     * sits, goes to the middle list; every other row goes to the main list. For example, rows A
     * (slider), B (plain) and C (middle image) put A and C in rc_middle_home and B in rc_home,
     * each keeping its order.
     */
    fun initFrg(model: PageAdapterModel) {

        Log.d("HomeLogs", "شروع چیدمان صفحه")

        val upRows = ArrayList<RowAdapterModel>()
        val downRows = ArrayList<RowAdapterModel>()


        for (row in model.rows) {
            var haveImageSlider = false
            for (it in row.items) {
                if (it.event == "MiddleImage" || it.event == "MiddleSlider")
                    haveImageSlider = true
            }
            if (haveImageSlider)
                upRows.add(row)
            else downRows.add(row)
        }

        adapter.removeAllData()
        middleAdapter.removeAllData()

        //initHeader
        try {
            // A null color or image counts as none. A color string Color.parseColor rejects
            // throws; the catch block then reruns callBack and skips row setup for this pass.
            if (model.backgroundColor?.contains('#') == true)
                view!!.findViewById<RelativeLayout>(R.id.rl_page).setBackgroundColor(
                    Color.parseColor(
                        model.backgroundColor
                    )
                )

            // A backgroundImage longer than three characters counts as present. A JSON file plays
            // as a Lottie animation in lottie_bg_page; anything else passes through checkImgUrl
            // and is loaded by Glide into img_bg_page.
            if ((model.backgroundImage?.length ?: 0) > 3)
                if (getFileType(model.backgroundImage!!) == FileTypeEnum.JSON) {
                    loadJsonFileFromUrl(
                        model.backgroundImage!!,
                        null,
                        view!!.findViewById<LottieAnimationView>(R.id.lottie_bg_page),
                        null
                    )

                } else {
                    Glide.with(this).load(checkImgUrl(model.backgroundImage!!))
                        .into(view!!.findViewById<ImageView>(R.id.img_bg_page))

                }


        } catch (e: Exception) {
            Log.e("Init Frag Error", "Init Frag Error")
            e.printStackTrace()
            callBack()
            return
        }


        // تعریف اطلاعات در ردیف های صفحه
        try {
            // The spinner is stopped only when no home-data load is running. While a load
            // continues, the spinner stays on for the disableSwipeRefresher event or a later pass.
            if (!AppSchema.instance.loadingHomeData && view!!.findViewById<SwipeRefreshLayout>(
                    R.id.refresh_home_page
                )
                    .isRefreshing
            )
                view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_home_page).isRefreshing =
                    false

            // Publishes this page's SwipeRefreshLayout in AppSchema so other code can reach it.
            // Each initFrg pass overwrites it with the most recently laid-out page's layout.
            AppSchema.instance.homeSwipeRefresher =
                view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_home_page)

            view!!.findViewById<RecyclerView>(R.id.rc_home).layoutManager =
                object : LinearLayoutManager(
                    requireContext()
                ) {
                    // Auto-measure lets the RecyclerView measure its own height from its items
                    // when its size depends on its content.
                    override fun isAutoMeasureEnabled(): Boolean {
                        return true
                    }
                }
            // Setting the cache size to the row count keeps every row's view cached while
            // scrolling instead of rebinding it.
            view!!.findViewById<RecyclerView>(R.id.rc_home).setItemViewCacheSize(downRows.size)

            adapter.register(
                RegisterItem(
                    R.layout.row_home_cat, HomeBaseAdp::class.java
                )
            )
            adapter.loadData(downRows)
            adapter.attachTo(view!!.findViewById<RecyclerView>(R.id.rc_home))

            // rc_middle_home is configured only when at least one row qualifies. Otherwise it
            // shows nothing, because middleAdapter was emptied above.
            if (upRows.isNotEmpty()) {
                //region rc_middle_home
                view!!.findViewById<RecyclerView>(R.id.rc_middle_home).layoutManager =
                    object : LinearLayoutManager(requireContext()) {
                        override fun isAutoMeasureEnabled(): Boolean {
                            return true
                        }
                    }
                view!!.findViewById<RecyclerView>(R.id.rc_middle_home)
                    .setItemViewCacheSize(upRows.size)

                middleAdapter.register(
                    RegisterItem(
                        R.layout.row_home_cat, HomeBaseAdp::class.java
                    )
                )

                middleAdapter.loadData(upRows)
                middleAdapter.attachTo(view!!.findViewById<RecyclerView>(R.id.rc_middle_home))
                //endregion
            }

        } catch (e: Exception) {
        }


    }


    /**
     * Falls back from the activity to the fragment's context and finally to the application
     * context, so it returns a Context even when the fragment is detached.
     */
    private fun getFragmentContext(): Context {
        return try {
            requireActivity()
        } catch (e: Exception) {
            try {
                requireContext()
            } catch (ee: Exception) {
                try {
                    requireContext()
                } catch (eee: Exception) {
                    MApp.applicationContext()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so LoadAppEvent posts made while the fragment
        // is stopped are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Runs on the main thread. A reloadPage message reruns callBack inside consume; a
     * disableSwipeRefresher message stops the spinner, and the try absorbs a missing view. Other
     * messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEventCommands(loadAppEvent: LoadAppEvent) {


        val message = loadAppEvent.message
        val contents = loadAppEvent.contents
        if (message == AppSchema.instance.reloadPage) {
            consume {
                callBack()
            }
        } else if (message == AppSchema.instance.disableSwipeRefresher) {
            try {
                view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_home_page).isRefreshing =
                    false
            } catch (e: Exception) {
            }
        }
    }

}
