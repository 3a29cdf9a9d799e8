package org.welvoria.school.controller.extention

import com.google.gson.Gson
import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.formBuilder.FormBuilderData
import org.welvoria.school.model.formBuilder.FormElementData
import org.welvoria.school.model.formBuilder.FormFieldData
import org.greenrobot.eventbus.EventBus

fun checkFormElement(currentTile: TileAdapterModel, parentTile: FullTiles) {
    val formBuilderData: FormBuilderData =
        Gson().fromJson(
            AppSchema.getInstance().formBuilderData,
            FormBuilderData::class.java
        )
    val formElement =
        Gson().fromJson(currentTile.eventData, FormElementData::class.java)
    val dao = MApp.getDatabase()!!.formBuilderDao
    val defaultFormField = FormFieldData()
    defaultFormField.formId = formBuilderData.formId
    defaultFormField.fieldName = formElement.fieldName
    defaultFormField.fieldValue = formElement.fieldValue
    // Multi-send forms overwrite the stored field with the tile's value instead of keeping an
    // earlier one.
    if (formBuilderData.isMultiSend) {
        val formFun = FormFieldData()
        formFun.formId = formBuilderData.formId
        formFun.fieldName = formElement.fieldName
        formFun.fieldValue = formElement.fieldValue
        GlobalScope.launch(Dispatchers.IO) {
            dao.insertAndUpdateFormElement(formFun)
        }
    } else {
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                // The stored default is written only when the field has no row yet, so the read
                // below returns the existing saved or temporary value in preference to this tile's
                // default.
                dao.insertIfNotExist(defaultFormField)
            }
            val formFun =
                dao.getFormElement(formBuilderData.formId, formElement.fieldName)
            // Prefer the temporary value when one has been entered
            if (!formFun.tempFieldValue.isNullOrEmpty())
                formElement.fieldValue = formFun.tempFieldValue
            else
                formElement.fieldValue = formFun.fieldValue
            // This write happens on the IO coroutine, so currentTile.eventData may still hold the
            // old value after checkFormElement returns.
            currentTile.eventData = Gson().toJson(formElement)
        }
    }
    // This runs at once, before either coroutine finishes; the contains check keeps each field
    // name listed only once.
    if (!AppSchema.getInstance().formFields.contains(formElement.fieldName))
        AppSchema.getInstance().formFields.add(formElement.fieldName)
}

fun checkImgUrl(url: String): String {
    // "http" also matches "https"; any other value is treated as a path relative to
    // ApiService.file.
    return if (!url.startsWith("http"))
        ApiService.file + url
    else
        url
}

fun readyShortcutTiles(reload: Boolean = false) {
    GlobalScope.launch(Dispatchers.IO) {
        val dao = MApp.getDatabase()!!.fullTilesDao
        val tiles = dao.getTilesByEvent(
            AppSchema.getInstance().shortcut
        )
        for (tile in tiles) {
            if (tile.eventData.isNotEmpty()) {
                // eventData must be numeric here; a non-numeric value makes toInt throw and ends
                // the loop for the remaining tiles.
                tile.serverId = tile.eventData.toInt()
                val copiedTiles = withContext(Dispatchers.IO) {
                    dao.getTileForEdit(tile.serverId)
                }
                if (copiedTiles != null) {
                    tile.serverId = copiedTiles.serverId
                    tile.event = copiedTiles.event
                    tile.eventData = copiedTiles.eventData
                    tile.preReqId = copiedTiles.preReqId
                    tile.price = copiedTiles.price
                    tile.priceActive = copiedTiles.priceActive
                    tile.beforeVideo = copiedTiles.beforeVideo
                    tile.backgroundImage = copiedTiles.backgroundImage
                    tile.title = copiedTiles.title
                    // The shortcut marker is kept as the description, so the tile is still found
                    // by getTilesByEvent on the next run.
                    tile.description = AppSchema.getInstance().shortcut
                    tile.tags = copiedTiles.tags
                    withContext(Dispatchers.IO) {
                        dao.insertCopiedTile(tile)
                    }
                } else {
                    // The target tile was not found; an id of 0 becomes a simple tile, any other
                    // id is disabled.
                    tile.event =
                        if (tile.eventData.toInt() == 0) AppSchema.getInstance().simple else AppSchema.getInstance().disabled
                    tile.serverId = tile.eventData.toInt()
                    tile.description = AppSchema.getInstance().shortcut
                    tile.preReqId = 0
                    tile.price = 0
                    withContext(Dispatchers.IO) {
                        dao.insertAsFullTile(tile)
                    }
                }
            } else {
                tile.event = AppSchema.getInstance().disabled
                tile.preReqId = 0
                tile.price = 0
                withContext(Dispatchers.IO) {
                    dao.insertDisabledTile(tile)
                }
            }
        }
        // The reload event is posted only after every tile has been written.
        if (reload)
            EventBus.getDefault()
                .post(LoadAppEvent(AppSchema.getInstance().reloadPage))
    }
}
