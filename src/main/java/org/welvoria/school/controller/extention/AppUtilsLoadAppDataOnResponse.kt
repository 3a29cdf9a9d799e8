package org.welvoria.school.controller.extention

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.setSelectedAccess
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.DrawersModel
import org.welvoria.school.model.FullTilesModel
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.TemplateBuilderChildesModel
import org.welvoria.school.model.TemplateBuilderModel
import org.welvoria.school.model.TemplateBuilderRowsModel
import org.welvoria.school.model.dao.AccessGroupDao
import org.welvoria.school.model.dao.AppDetailsDao
import org.welvoria.school.model.dao.FullTilesDao
import org.welvoria.school.model.dao.ProfileDao
import org.welvoria.school.model.dao.TemplateBuilderDao
import kotlin.jvm.internal.Ref
import retrofit2.Response

// Stores the loaded app data in the database; price and pre-request ids are
// written in batches of 90.
private suspend fun saveLoadedAppData(
    accessId: Ref.IntRef,
    favTilesArray: java.util.ArrayList<FullTilesModel>,
    bookTilesArray: java.util.ArrayList<FullTilesModel>,
    accessGroups: Ref.ObjectRef<List<AccessGroups>>,
    response: Response<JsonObject>,
    drawers: List<DrawersModel>,
    settingModel: Settings,
    profileModel: Profile,
    selectedTemplate: Ref.ObjectRef<List<TemplateBuilderModel>?>,
    selectedTemplateRows: Ref.ObjectRef<List<TemplateBuilderRowsModel>?>,
    selectedTemplateChild: Ref.ObjectRef<List<TemplateBuilderChildesModel>?>
) {
    val tilesDao: FullTilesDao = MApp.database!!.fullTilesDao
    val appDao: AppDetailsDao = MApp.database!!.appDao
    val prof: ProfileDao = MApp.database!!.profileDao
    val accessDao: AccessGroupDao = MApp.database!!.accessGroupsDao
    // Zero leaves the selected access unchanged.
    if (accessId.element != 0)
        setSelectedAccess(accessId.element)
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
    // A null body throws here. "data" must be a JSON object, or the asJsonObject calls below
    // throw.
    val data: JsonElement = response.body()!!.get("data")
    if (data.asJsonObject.has("price")) {
        val priceArray: JsonArray = response.body()!!.get("data").asJsonObject.get("price").asJsonArray
        val updatePriceList = arrayListOf<Int>()
        priceArray.forEach {
            updatePriceList.add(it.asInt)
            // Full batches of 90 go to updatePrice, and only the remainder goes to
            // updatePriceBack. For example, 200 ids give two updatePrice calls of 90 and one
            // updatePriceBack call of 20. 180 ids give two updatePrice calls and no
            // updatePriceBack. The list is cleared only after the call returns.
            if (updatePriceList.size >= 90) {
                withContext(Dispatchers.IO) { tilesDao.updatePrice(updatePriceList) }
                updatePriceList.clear()
            }
        }
        if (updatePriceList.size > 0) {
            withContext(Dispatchers.IO) { tilesDao.updatePriceBack(updatePriceList) }
        }
    }
    if (data.asJsonObject.has("preRequest")) {
        val priceArray: JsonArray = response.body()!!.get("data").asJsonObject.get("preRequest").asJsonArray
        val updatePriceList = arrayListOf<Int>()
        priceArray.forEach {
            updatePriceList.add(it.asInt)
            // Batching is the same as for price: full batches of 90 go to updatePreRequest, and
            // any remainder goes to updatePreRequestBack.
            if (updatePriceList.size >= 90) {
                withContext(Dispatchers.IO) { tilesDao.updatePreRequest(updatePriceList) }
                updatePriceList.clear()
            }
        }
        if (updatePriceList.size > 0) {
            withContext(Dispatchers.IO) { tilesDao.updatePreRequestBack(updatePriceList) }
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
