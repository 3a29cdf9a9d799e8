package org.welvoria.school.view

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.werb.library.MoreAdapter
import com.werb.library.link.RegisterItem
import dagger.android.HasAndroidInjector

import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Core.StatusBarUtil
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.view.CircleImageView
import ir.hamiResane.lib.view.MTextView
import ir.hamiResane.lib.view.MTextViewBold
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.DrawerAdapter
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.createPicProfileRand
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.versionCode
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.Settings
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.view.fragment.content.VideoFragment
import org.greenrobot.eventbus.EventBus

class MainActivity : AppCompatActivity(),
    BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation,
    HasAndroidInjector{

    private var frgManager: FragmentManager? = null
    private var adapter: MoreAdapter = MoreAdapter()
    var drawerList: MutableList<Drawer> = ArrayList()
    lateinit var fragNavController: FragNavController
    private var beforeVideoTag: String? = null

    private lateinit var drawerClickListener: DrawerClickListener

    companion object {

        /**
         * Throws NullPointerException while instance is null.
         */
        fun applicationContext() = instance!!
    }

    private fun initActionBar(settings: Settings) {

        val barColor = settings.barColor
        // Any barColor containing "trans" gets the same dark status bar and glass background as a
        // missing color.
        val isTransparent = barColor != null && barColor.contains("trans") == true

        if (barColor.isNullOrEmpty() || isTransparent) {

            StatusBarUtil.setColor(this, Color.parseColor("#000000"), 20)
            findViewById<RelativeLayout>(R.id.rl_toolbar_back)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.glass_shadow))
        } else {

            // Only a "#"-prefixed barColor is used. Any other non-empty value falls back to white.
            var color = "#ffffff"
            if (!barColor.isNullOrEmpty() && barColor.startsWith("#"))
                color = barColor

            StatusBarUtil.setColor(this, Color.parseColor(color), 20)
            findViewById<RelativeLayout>(R.id.rl_toolbar_back).setBackgroundColor(Color.parseColor(color))

            // Only the opaque branch places rl_master below ll_header. In the transparent branch
            // its layout params are left as they are.
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            params.addRule(RelativeLayout.BELOW, R.id.ll_header)
            findViewById<RelativeLayout>(R.id.rl_master).layoutParams = params
        }

        findViewById<AppCompatImageView>(R.id.imv_main_notificaion).visibility =
            if (settings.showMessageIcon) View.VISIBLE else View.GONE

        // Unlike the message and search icons, the bookmark container is only ever hidden here,
        // never made visible.
        if (!settings.showBookIcon)
            findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.GONE

        findViewById<AppCompatImageView>(R.id.imv_main_search).visibility =
            if (settings.showSearchIcon) View.VISIBLE else View.GONE
    }

    suspend fun filterTiles(query: String?): List<FullTiles> {

        var queryResult: List<FullTiles> = emptyList()
        // A null query throws here. The lowercased text is wrapped in % wildcards as a contains
        // pattern, so "Math" is sent as "%math%".
        val q = query!!.lowercase(Locale.getDefault())
        Log.d("query string",q)
        try {
            // Any failure, including a null database, leaves the result as the empty list rather
            // than propagating.
            queryResult = MApp.database!!.getFullTilesDao().filter("%${q}%")
        } catch (ex: Exception) {
            // on failure the empty result is returned
        }

        // Logging runs in its own try so it cannot change what is returned.
        try {
            for (result in queryResult)
                Log.d("Tiles Result", result.title)

        } catch (ex: Exception) {
        }

        return queryResult
    }

    override fun pushFragmentSaveCurrent(fragment: Fragment) {
        fragNavController.pushFragmentSaveCurrent(fragment)
    }

    override fun pushFragment(fragment: Fragment) {
        fragNavController.pushFragment(fragment)
    }

    override fun popFragment() {
        fragNavController.popFragment()
    }

    /**
     * Dialog navigation uses the same fragNavController as regular fragments, so both share one
     * back stack.
     */
    override fun dialogPushFragment(fragment: Fragment) {
        fragNavController.pushFragment(fragment)
    }

    override fun dialogPushFragmentSaveCurrent(fragment: Fragment) {
        fragNavController.pushFragmentSaveCurrent(fragment)
    }

    override fun dialogPopFragment() {
        fragNavController.popFragment()
    }

    private fun destroyVideo() {

        // The event is posted before the lookup, so it goes out even when no video fragment
        // exists.
        EventBus.getDefault().post(LoadAppEvent("PLAY_VIDEO"))

        val fragment = frgManager!!.findFragmentByTag(beforeVideoTag)

        frgManager!!.run {
            val trans = beginTransaction()

            // The transaction is committed only when the tagged fragment is a VideoFragment, and
            // only after its player is stopped. Otherwise nothing is removed.
            if (fragment != null) {

                if (fragment is VideoFragment) {
                    fragment.stopPlayer()
                    trans.remove(fragment)
                    trans.commit()
                }
            }
        }
    }

    private fun initDrawer(app: AppDetails) {

        findViewById<MTextViewBold>(R.id.tv_drawer_user_name).text = "${app.profile?.fname} ${app.profile?.lname}"

        val picStr = app.profile?.pic ?: ""
        val profileUrl = createPicProfileRand(picStr)

        findViewById<CircleImageView>(R.id.imv_drawer_user_pic).loadImage(this, profileUrl, null, false, {
            findViewById<ImageView>(R.id.imv_profile_avatar).visibility = View.GONE
        }, null)

        findViewById<MTextView>(R.id.tv_drawer_score).text = "${app.profile?.score} ${getString(R.string.score)}"

        findViewById<RecyclerView>(R.id.rc_main_drawer).layoutManager = LinearLayoutManager(this)
        adapter.apply {
            register(
                RegisterItem(
                    R.layout.row_drawer,
                    DrawerAdapter::class.java,
                    drawerClickListener
                )
            )

            startAnimPosition(1)

            // A null drawerList throws here. The same list then replaces the drawerList field.
            loadData(app.drawerList!!)
        }

        adapter.attachTo(findViewById<RecyclerView>(R.id.rc_main_drawer))

        drawerList = app.drawerList!!

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(DrawerLayoutListener())

        findViewById<LinearLayout>(R.id.ll_app_info).setOnLongClickListener {

            // A long press shows the app id and version code, e.g. "42 : 7".
            Toast.makeText(this, "${AppSchema.getInstance().getAppId()} : $versionCode", Toast.LENGTH_SHORT).show()
            true
        }
    }

    private fun initProfileDetails() {

        val callback = ProfileDetailsBlock(this)

        // The block runs on the main dispatcher in GlobalScope, so it is not cancelled with this
        // activity.
        GlobalScope.launch(Dispatchers.Main, block = callback)
    }
}
