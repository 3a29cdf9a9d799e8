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
import kotlin.jvm.internal.Ref
import retrofit2.Response

// Stores the loaded app data in the database; price and pre-request ids are
// written in batches of 90.
suspend fun saveLoadedAppData(
    accessId: Ref.IntRef,
    favTilesArray: java.util.ArrayList<FavTiles>,
    bookTilesArray: java.util.ArrayList<BookmarkTiles>,
    accessGroups: Ref.ObjectRef<List<AccessGroups>>,
    response: Response<JsonObject>,
    drawers: List<Drawer>,
    settingModel: Settings,
    profileModel: Profile,
    selectedTemplate: Ref.ObjectRef<List<Template>?>,
    selectedTemplateRows: Ref.ObjectRef<List<TemplateRows>?>,
    selectedTemplateChild: Ref.ObjectRef<List<TemplateChildes>?>
) {
    val tilesDao: FullTilesDao = MApp.database!!.fullTilesDao
    val appDao: AppDetailsDao = MApp.database!!.appDao
    val prof: ProfileDao = MApp.database!!.profileDao
    val accessDao: AccessGroupDao = MApp.database!!.accessGroupsDao
    // Old favorites are deleted only when new ones arrive, so an empty list keeps the stored ones.
    // The same applies to bookmarks and access groups below.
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
    if (accessGroups.element.isNotEmpty()) {
        withContext(Dispatchers.IO) {
            accessDao.deleteAndInsertAccess(accessGroups.element)
        }
    }
    // After the groups are stored, so the new list keeps the selection; zero leaves it unchanged.
    if (accessId.element != 0)
        setSelectedAccess(accessId.element)
    // A null body throws here. "data" must be a JSON object, or the asJsonObject calls below
    // throw.
    val data: JsonElement = response.body()!!.get("data")
    if (data.asJsonObject.has("price")) {
        val priceArray: JsonArray = response.body()!!.get("data").asJsonObject.get("price").asJsonArray
        val updatePriceList = arrayListOf<Int>()
        priceArray.forEach {
            updatePriceList.add(it.asInt)
            // The listed tiles are paid for, so their price is zeroed, in batches of 90 and then
            // the remainder. For example, 200 ids give two calls of 90 and one of 20. The list is
            // cleared only after the call returns.
            if (updatePriceList.size >= 90) {
                withContext(Dispatchers.IO) { tilesDao.updatePriceToZero(updatePriceList) }
                updatePriceList.clear()
            }
        }
        if (updatePriceList.size > 0) {
            withContext(Dispatchers.IO) { tilesDao.updatePriceToZero(updatePriceList) }
        }
    }
    if (data.asJsonObject.has("preRequest")) {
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
    // Drawers, settings and profile are written on every call, unlike the conditional blocks
    // above.
    withContext(Dispatchers.IO) {
        appDao.deleteAndInsertDrawers(drawers)
        appDao.deleteAndInsertSettings(settingModel)
        prof.insertAndUpdate(profileModel)
    }
    withContext(Dispatchers.IO) {
        val templatesDao: TemplateBuilderDao = MApp.database!!.templateBuilderDao
        // A null or empty list leaves the stored templates, rows or children as they are.
        if (!selectedTemplate.element.isNullOrEmpty()) {
            templatesDao.deleteAndUpdateTemplates(selectedTemplate.element!!)
        }
        if (!selectedTemplateRows.element.isNullOrEmpty()) {
            templatesDao.deleteAndUpdateTemplateRows(selectedTemplateRows.element!!)
        }
        if (!selectedTemplateChild.element.isNullOrEmpty()) {
            templatesDao.deleteAndUpdateTemplateChildes(selectedTemplateChild.element!!)
        }
    }
}
