/*
 * Applies an app-data response from a Retrofit call. On the success status it parses the "data"
 * object into a profile, settings, menu drawers, favourite and bookmark ids, access groups and
 * template tables. These are stored on an IO coroutine, while the calling thread checks for an app
 * update and then either fetches a zip or ends loading. accessId and fileName are fields that the
 * response overrides, and getZip and the failure log later read them. Every path that starts
 * neither a download nor a forced logout clears the access-switch process, the loading flag and
 * refreshing.
 */
package org.welvoria.school.controller.extention

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject

import ir.hamiResane.lib.AppSchema

import kotlin.system.exitProcess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.BookmarkTiles
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.FavTiles
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.Update
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows
import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback that applies the app-data response. accessId and fileName start from the
 * request's values and take the ones the response gives.
 */
class LoadAppDataCallback(private var accessId: Int, private var fileName: String) : Callback<JsonObject> {

    /**
     * Only a successful response with a non-null body is handled; any other response ends loading
     * as an unknown status does.
     */
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful && response.body() != null) {
            try {
                // The status result selects the branch: AppSchema's one value applies the data, -2
                // forces a logout, and any other value only ends loading.
                if (getStatus(response.body()!!).result == AppSchema.getInstance().one) {
                    resetSchemaData()
                    // The parsed Update supplies versionCode and dbUpdate, which are checked after
                    // the coroutine is launched.
                    val app = Gson().fromJson(response.body()!!.get("data").asJsonObject, Update::class.java)
                    // "remaining" is required here: if the key is missing, get returns null and
                    // asLong throws, so control drops to the catch block and loading ends with
                    // nothing saved.
                    MSharePk.putLong(MApp.applicationContext(), AppSchema.getInstance().remain, response.body()!!.get("data").asJsonObject.get("remaining").asLong)
                    // The picture is optional: when it is missing or null, the stored picture is kept.
                    val mAvatarUrl = if (response.body()!!.get("data").asJsonObject.get("pic")?.isJsonNull == false) setAvatarPicUrl(response.body()!!.get("data").asJsonObject.get("pic").asString)
                        else MSharePk.getString(MApp.applicationContext(), AppSchema.getInstance().picFile, "")
                    if (response.body()!!.get("data").asJsonObject.has("accessId")) {
                        // toString on a numeric JSON value gives its plain digits, for example 7
                        // becomes "7"; a quoted value would fail toInt and fall into the catch.
                        accessId = response.body()!!.get("data").asJsonObject.get("accessId").toString().toInt()
                    }
                    // The picture is written back only when the key exists. When "pic" is JSON
                    // null, mAvatarUrl already holds the stored value, so the same value is
                    // written again.
                    if (response.body()!!.get("data").asJsonObject.has("pic")) {
                        MSharePk.putString(MApp.applicationContext(), AppSchema.getInstance().picFile, mAvatarUrl)
                    }
                    val fName = response.body()!!.get("data").asJsonObject.get("fname").toString()
                    val lName = response.body()!!.get("data").asJsonObject.get("lname").toString()
                    val score = response.body()!!.get("data").asJsonObject.get("score").toString().toInt()
                    // toString on a JSON string keeps its quotes, so "\"x\"" becomes x after the
                    // quotes are removed here.
                    val fn = fName.replace("\"", "")
                    val ln = lName.replace("\"", "")
                    val profile = Profile(fn, ln, mAvatarUrl, score)
                    AppSchema.getInstance().setUserProfile(profile)
                    // The new fileName is what getZip receives below and what onFailure would log.
                    fileName = response.body()!!.get("data").asJsonObject.get("fileName").asString
                    val folder = response.body()!!.get("data").asJsonObject.get("folder").asString
                    val gson = Gson()
                    // These Drawer objects are shared with the coroutine, which sets their
                    // actionType before they are saved.
                    val list: List<Drawer> = gson.fromJson(response.body()!!.get("data").asJsonObject.get("menus").toString(), Array<Drawer>::class.java).toList()
                    val settings = gson.fromJson(response.body()!!.get("data").asJsonObject.get("setting").toString(), Settings::class.java)
                    // An empty or missing coin name falls back to the app's score string resource.
                    if (settings.coinName.isNullOrEmpty())
                        settings.coinName = MApp.applicationContext().getString(R.string.score)
                    AppSchema.getInstance().setDbVersion(response.body()!!.get("data").asJsonObject.get("updateTips").asString)
                    // favs and bookmarks are optional arrays of integer ids; each id becomes one
                    // tile, and a missing key leaves the list empty.
                    val favs: MutableList<FavTiles> = ArrayList()
                    if (response.body()!!.get("data").asJsonObject.has("favs")) {
                        for (item in response.body()!!.get("data").asJsonObject.get("favs").asJsonArray) {
                            favs.add(FavTiles(item.asInt))
                        }
                    }
                    val bookmarks: MutableList<BookmarkTiles> = ArrayList()
                    if (response.body()!!.get("data").asJsonObject.has("bookmarks")) {
                        for (item in response.body()!!.get("data").asJsonObject.get("bookmarks").asJsonArray) {
                            bookmarks.add(BookmarkTiles(item.asInt))
                        }
                    }
                    /*---for tile builder--*/
                    var template: List<Template> = mutableListOf()
                    // template, rows, childes and access are optional too, and each defaults to an
                    // empty list.
                    if (response.body()!!.get("data").asJsonObject.has("template")) {
                        template = gson.fromJson(response.body()!!.get("data").asJsonObject.get("template").asJsonArray, Array<Template>::class.java).toList()
                    }

                    var rows: List<TemplateRows> = mutableListOf()
                    if (response.body()!!.get("data").asJsonObject.has("rows")) {
                        rows = gson.fromJson(response.body()!!.get("data").asJsonObject.get("rows").asJsonArray, Array<TemplateRows>::class.java).toList()
                    }

                    var childes: List<TemplateChildes> = mutableListOf()
                    if (response.body()!!.get("data").asJsonObject.has("childes")) {
                        childes = gson.fromJson(response.body()!!.get("data").asJsonObject.get("childes").asJsonArray, Array<TemplateChildes>::class.java).toList()
                    }

                    var access: List<AccessGroups> = mutableListOf()
                    if (response.body()!!.get("data").asJsonObject.has("access")) {
                        access = gson.fromJson(response.body()!!.get("data").asJsonObject.get("access").asJsonArray, Array<AccessGroups>::class.java).toList()
                    }

                    // The launch returns at once, so the update check and the download or stop
                    // below can run before the data is saved.
                    GlobalScope.launch(Dispatchers.IO) {
                        favs.forEach {
                            val favToMatch: FavTiles = it
                            list.forEach {
                                val drawerToMatch: Drawer = it
                                if (drawerToMatch.id == favToMatch.server_Id) {
                                    drawerToMatch.actionType = AppSchema.getInstance().fav
                                    // return@forEach leaves only the current inner lambda call, so
                                    // the scan goes on and every drawer with a matching id is
                                    // marked.
                                    return@forEach
                                }
                            }
                        }

                        // This pass runs after the favourites pass, so a drawer id listed in both
                        // favs and bookmarks ends up with the bookmark actionType.
                        bookmarks.forEach {
                            val bookmarkToMatch: BookmarkTiles = it
                            list.forEach {
                                val drawerToMatch: Drawer = it
                                if (drawerToMatch.id == bookmarkToMatch.server_Id) {
                                    drawerToMatch.actionType = AppSchema.getInstance().bookmark
                                    return@forEach
                                }
                            }
                        }

                        // Drawers (with the actionType set above), settings, profile, favourites,
                        // bookmarks, access groups, price and prerequisite lists and the template
                        // tables are stored through Room.
                        saveLoadedAppData(
                            accessId, ArrayList(favs), ArrayList(bookmarks),
                            access,
                            response, list, settings, profile,
                            template,
                            rows,
                            childes
                        )
                    }

                    // For example, a server versionCode of 42 against a local 40 stores the update
                    // and posts the checkUpgrade event. Loading then continues either way.
                    if (app.versionCode > getVersionCode()) {
                        AppSchema.getInstance().setAppUpdate(app)
                        EventBus.getDefault().post(LoadAppEvent(AppSchema.getInstance().checkUpgrade))
                    }
                    // A zip is fetched only when the server asks for a database update and a
                    // network is available. In that branch the loading flag and refreshing are
                    // left for the download path to handle.
                    if (app.dbUpdate && isNetworkAvailable(MApp.applicationContext())) {
                        Log.d("HomeLogs", "نیاز به دانلود  ")
                        getZip(fileName, folder, true, accessId)
                    } else {
                        // With no download needed, loading finishes here.
                        stopAccessSwitchProcess()
                        Log.d("HomeLogs", "نیاز به ثبت فایل های باقیمانده ")
                        AppSchema.getInstance().setLoadingHomeData(false)
                        disableRefreshing()
                    }

                } else if (getStatus(response.body()!!).result == -2) {
                    // A -2 status posts the force-logout push and leaves the loading state
                    // untouched.
                    val eventBus = EventBus.getDefault()
                    val event = PushEvent(AppSchema.getInstance().getForceLogOut())
                    eventBus.post(event)
                } else {
                    // Any other status ends loading without applying data.
                    stopAccessSwitchProcess()
                    AppSchema.getInstance().setLoadingHomeData(false)
                    disableRefreshing()
                }

            } catch (e: Exception) {
                // Any exception while parsing, such as a missing key or a value of the wrong type,
                // ends loading the same way as an unknown status.
                stopAccessSwitchProcess()
                AppSchema.getInstance().setLoadingHomeData(false)
                disableRefreshing()
            }
        } else {
            // An unsuccessful HTTP response or an empty body also ends loading.
            stopAccessSwitchProcess()
            AppSchema.getInstance().setLoadingHomeData(false)
            disableRefreshing()
        }
    }

    /**
     * Called when the request itself fails, for example on a network error, rather than on a bad
     * response.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        stopAccessSwitchProcess()
        Log.d("HomeLogs", "خطا در دانلود " + fileName)
        setHeaderTitle("خطا در دریافت اطلاعات")
        // The exit is posted to the main looper 2000 ms later, so the header text stays visible
        // and the flag updates below run first.
        Handler(Looper.getMainLooper()).postDelayed({ exitProcess(0) }, 2000.toLong())
        AppSchema.getInstance().setLoadingHomeData(false)
        disableRefreshing()
    }

}
