/*
 * Writes one server response's app data into the local database. Favorites, bookmarks and access
 * groups are replaced, and the selected access is then set. Tiles whose ids are listed under the
 * response's data are then freed of price or prerequisite. Drawers, settings, profile and
 * templates are stored last. Each database write runs on the IO dispatcher, so the function
 * suspends and must be called from a coroutine.
 */
package org.welvoria.school.controller.extention

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.setSelectedAccess
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.BookmarkTiles
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.FavTiles
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.dao.AccessGroupDao
import org.welvoria.school.model.dao.AppDetailsDao
import org.welvoria.school.model.dao.FullTilesDao
import org.welvoria.school.model.dao.ProfileDao
import org.welvoria.school.model.dao.TemplateBuilderDao
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows
import retrofit2.Response

// Stores the loaded app data in the database; price and pre-request ids are
// written in batches of 90.
suspend fun saveLoadedAppData(
    accessId: Int,
    favTilesArray: ArrayList<FavTiles>,
    bookTilesArray: ArrayList<BookmarkTiles>,
    accessGroups: List<AccessGroups>,
    response: Response<JsonObject>,
    drawers: List<Drawer>,
    settingModel: Settings,
    profileModel: Profile,
    selectedTemplate: List<Template>?,
    selectedTemplateRows: List<TemplateRows>?,
    selectedTemplateChild: List<TemplateChildes>?
) {
    // MApp.database must be initialised before this runs, or the non-null assertion throws
    // NullPointerException.
    val tilesDao: FullTilesDao = MApp.database!!.fullTilesDao
    val appDao: AppDetailsDao = MApp.database!!.appDao
    val prof: ProfileDao = MApp.database!!.profileDao
    val accessDao: AccessGroupDao = MApp.database!!.accessGroupsDao
    // An empty list skips the delete as well, so the stored favorites stay as they were instead of
    // being cleared. The bookmark and access group blocks below follow the same rule.
    if (favTilesArray.isNotEmpty()) {
        withContext(Dispatchers.IO) {
            tilesDao.deleteAllFavoriteTiles()
            tilesDao.insertAllFavorites(favTilesArray)
        }
    }
    if (bookTilesArray.isNotEmpty()) {
        withContext(Dispatchers.IO) {
            tilesDao.deleteAllBookmarks()
            tilesDao.insertAllBookmarks(bookTilesArray)
        }
    }
    if (accessGroups.isNotEmpty()) {
        withContext(Dispatchers.IO) {
            accessDao.deleteAndInsertAccess(accessGroups)
        }
    }
    // After the groups are stored, so the new list keeps the selection; zero leaves it unchanged.
    if (accessId != 0)
        setSelectedAccess(accessId)
    // The body must be non-null and hold a "data" key. Otherwise the assertion, or assigning
    // Gson's null result to this non-null type, throws NullPointerException.
    val data: JsonElement = response.body()!!.get("data")
    if (data.asJsonObject.has("price")) {
        val priceArray: JsonArray = response.body()!!.get("data").asJsonObject.get("price").asJsonArray
        val updatePriceList = arrayListOf<Int>()
        priceArray.forEach {
            // Each array element must be numeric, or asInt throws and the remaining ids are not
            // written.
            updatePriceList.add(it.asInt)
            // The listed tiles are paid for, so their price is zeroed, in batches of 90 and then
            // the remainder. For example, 200 ids give two calls of 90 and one of 20. The list is
            // cleared only after the call returns.
            if (updatePriceList.size >= 90) {
                withContext(Dispatchers.IO) { tilesDao.updatePriceToZero(updatePriceList) }
                updatePriceList.clear()
            }
        }
        // This call sends whatever is left after the full batches. With exactly 90 ids, the loop
        // has already sent them and cleared the list, so no extra call is made.
        if (updatePriceList.size > 0) {
            withContext(Dispatchers.IO) { tilesDao.updatePriceToZero(updatePriceList) }
        }
    }
    if (data.asJsonObject.has("preRequest")) {
        // The ids are read from the "preRequest" array, even though the variable names are the
        // same as in the price block.
        val priceArray: JsonArray = response.body()!!.get("data").asJsonObject.get("preRequest").asJsonArray
        val updatePriceList = arrayListOf<Int>()
        priceArray.forEach {
            updatePriceList.add(it.asInt)
            // Batching is the same as for price: the listed tiles' prerequisite is lifted.
            if (updatePriceList.size >= 90) {
                withContext(Dispatchers.IO) { tilesDao.updatePreRequestIdToZero(updatePriceList) }
                updatePriceList.clear()
            }
        }
        if (updatePriceList.size > 0) {
            withContext(Dispatchers.IO) { tilesDao.updatePreRequestIdToZero(updatePriceList) }
        }
    }
    // Unlike the tile lists, drawers and settings are replaced with no emptiness check, so an
    // empty drawer list still goes to deleteAndInsertDrawers.
    withContext(Dispatchers.IO) {
        appDao.deleteAndInsertDrawers(drawers)
        appDao.deleteAndInsertSettings(settingModel)
        prof.insertAndUpdate(profileModel)
    }
    withContext(Dispatchers.IO) {
        val templatesDao: TemplateBuilderDao = MApp.database!!.templateBuilderDao
        // Each template kind is checked on its own. A null or empty list leaves that kind's stored
        // rows untouched, while the other kinds are still replaced.
        if (!selectedTemplate.isNullOrEmpty()) {
            templatesDao.deleteAndUpdateTemplates(selectedTemplate)
        }
        if (!selectedTemplateRows.isNullOrEmpty()) {
            templatesDao.deleteAndUpdateTemplateRows(selectedTemplateRows)
        }
        if (!selectedTemplateChild.isNullOrEmpty()) {
            templatesDao.deleteAndUpdateTemplateChildes(selectedTemplateChild)
        }
    }
}
