/*
 * Builds a tile tree for a template from a set of JSON data records, stores it as a serialized
 * result and refreshes any adapters waiting on it. For each record, processTemplateData makes one
 * template tile that holds a tile per template row, and each row tile holds a cell per row child.
 * Cell values and event data are filled from the record, and sizes are turned from percentages
 * into pixels. Template tiles are packed into row tiles by width, with pointerWidth and rowCarts
 * carrying the partly filled row across records. The finished tree is stored under templateApi
 * plus serverId, the service status is set, and matching entries in dynamicApiAdapters are
 * reloaded on the UI thread; an exception anywhere in the build sets the status to Failure
 * instead.
 */
package org.welvoria.school.controller.extention

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.werb.library.MoreAdapter
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.TemplateServiceStatus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.ExFileTypeEnum
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.model.themeBuilder.PositionMode
import org.welvoria.school.model.themeBuilder.ScrollMode
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateData
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows
import org.welvoria.school.model.themeBuilder.ThemeEventData
import org.jetbrains.anko.runOnUiThread

/**
 * The Ref parameters are in-out state: prevTemplateId is overwritten from the tile lookup, while
 * pointerWidth and rowCarts hold the width already used in the current row and the row itself. The
 * caller sees both as they stand when the function ends.
 */
internal suspend fun processTemplateData(
    templateId: Int,
    prevTemplateId: Ref.IntRef,
    serverId: Int,
    templateChildesData: Array<JsonObject>,
    parentTileTitle: String,
    themeEventData: ThemeEventData,
    pointerWidth: Ref.IntRef,
    result: ArrayList<TileAdapterModel>,
    rowCarts: Ref.ObjectRef<TileAdapterModel>,
    parentTile: TileAdapterModel,
    templateApi: String,
    templateNoDataCover: String
) {
    var templateItem: Template? = Template()
    var rows: List<TemplateRows>? = null

    // All three lookups run on the IO dispatcher, so the caller's thread is not blocked.
    // prevTemplateId is written through its Ref, so the caller can read it later.
    withContext(Dispatchers.IO) {
        templateItem = getTemplateById(templateId)
        rows = getTemplateRowsById(templateId)
        val prevTemplateIdFromTile = getPrevTemplateIdFromTile(serverId)
        prevTemplateId.element = prevTemplateIdFromTile
    }

    // در صورتی که داده‌ی قالب نامعتبر باشد، عملی انجام نشده و از تابع خارج می‌شویم.
    val template = templateItem
    if (template == null) {
        return
    }

    try {
        for (childData in templateChildesData) {
            // The template width is a percentage of the display width, for example 50 on a 1080
            // pixel display gives 1080.0 * 50 / 100 = 540 pixels.
            val itemWidth = ((displayWidth * template.width / 100).toDouble()).toInt()
            val rockItemTemplate = TileAdapterModel().apply {
                title = parentTileTitle
                tileImageWidth = itemWidth
                // valueOf throws for a name that is not a PositionMode constant. That exception is
                // caught by the outer catch and reported as a failure. Linear templates get height
                // 0, and the others get a percentage of the display width.
                tileImageHeight = if (PositionMode.valueOf(template.positionMode) == PositionMode.Linear) {
                    0
                } else {
                    ((displayWidth * template.height / 100).toDouble()).toInt()
                }
                coverUrl = template.bg
            }
            // A null row list throws here, and the outer catch handles it as a failure for the
            // whole template.
            for (index in rows!!) {
                val rowTemplate = TileAdapterModel().apply { title = parentTileTitle }
                var rowChildes: List<TemplateChildes>? = null
                withContext(Dispatchers.IO) {
                    rowChildes = getRowChildesById(index.id)
                }
                for (item in rowChildes!!) {
                    val cellTemplate = TileAdapterModel().apply {
                        title = if (item.title.isNullOrEmpty()) {
                            parentTileTitle
                        } else {
                            "$parentTileTitle/${item.title}"
                        }
                        event = item.event
                        val itemName = item.name
                        if (!itemName.isNullOrEmpty()) {
                            var replacedName = itemName
                            // A name holding "{" is first passed through
                            // replaceJsonValuesInString. The result is then used as a key into the
                            // record: if the record has that key, the cell takes the record's
                            // value; otherwise it takes the resolved name itself.
                            if (replacedName.contains("{")) {
                                // فراخوانی تابع پردازش رشته
                                replacedName = replaceJsonValuesInString(replacedName, null)
                            }
                            if (!replacedName.isNullOrEmpty()) {
                                if (childData.has(replacedName)) {
                                    // This line is outside the inner try, so a value that cannot
                                    // be read as a string ends the whole build through the outer
                                    // catch.
                                    item.value = childData[replacedName].asString
                                } else {
                                    item.value = replacedName
                                }
                            } else {
                                item.value = ""
                            }
                        }
                        try {
                            // Cells whose event equals the disabled marker skip all event data
                            // processing, so their eventData is never filled from the record.
                            if (event != AppSchema.instance.disabled) {
                                // فراخوانی تابع پردازش رشته برای eventData
                                eventData = replaceJsonValuesInString(
                                    item.eventData,
                                    Gson().fromJson(childData.toString(), JsonObject::class.java)
                                )
                                // A second substitution pass uses the stored result of the
                                // previous template, which is looked up with the prevTemplateId
                                // that was read at the start. It runs only when a result is stored
                                // under that id.
                                if (AppSchema.instance.templateAdapterResult.containsKey(prevTemplateId.element)) {
                                    // فراخوانی تابع پردازش رشته برای eventData
                                    eventData = replaceJsonValuesInString(
                                        eventData,
                                        Gson().fromJson(AppSchema.instance.templateAdapterResult[prevTemplateId.element], JsonObject::class.java),
                                        true
                                    )
                                }
                                // For external file events, the resolved event data is replaced by
                                // a JSON object with the full url and file type. Videos also get a
                                // portrait orientation.
                                if (event == AppSchema.instance.exFile) {
                                    val jsonObj = JsonObject().apply {
                                        addProperty("url", getFullUrl(eventData))
                                        addProperty("type", getExFileType(eventData).value)
                                        if (getExFileType(eventData).value == ExFileTypeEnum.VIDEO.value) {
                                            addProperty("orientation", AppSchema.instance.portrait)
                                        }
                                    }
                                    eventData = jsonObj.toString()
                                }
                                if (event == AppSchema.instance.simple) {
                                    item.templateData = childData.toString()
                                    // Simple events must hold a numeric tile id. If they do not,
                                    // toInt throws, and the inner catch logs the error while the
                                    // cell is still built.
                                    this.serverId = eventData.toInt()
                                    withContext(Dispatchers.IO) {
                                        resolveSimpleEvent(this@apply)
                                    }
                                } else {
                                    this.serverId = 0
                                }
                            }
                        } catch (ex: Exception) {
                            Log.e("checkTemplate", "replaceValueinString$ex")
                            Log.e("checkTemplate", "replaceValueinString" + ex.message)
                        }
                        // Cell sizes and margins are percentages of the template tile width. For
                        // example, a width of 20 on a 540 pixel tile becomes 20 * 540 / 100 = 108.
                        // A width or height of 0 or less is left as it is.
                        if (item.width > 0) {
                            item.width = item.width * itemWidth / 100
                        }
                        if (item.height > 0) {
                            item.height = item.height * itemWidth / 100
                        }
                        item.marginLeft = item.marginLeft * itemWidth / 100
                        item.marginTop = item.marginTop * itemWidth / 100
                        item.serverId = serverId
                        item.keyReference = themeEventData.templateKey
                        // The cell's description is the JSON of the item after its value, sizes
                        // and references were set, so these assignments must come before this
                        // line.
                        description = Gson().toJson(item).toString()
                    }
                    rowTemplate.childs!!.add(cellTemplate)
                }
                rockItemTemplate.childs!!.add(rowTemplate)
            }
            rockItemTemplate.description = Gson().toJson(template).toString()
            // A template tile starts a new row if the current one is more than 96 percent full or
            // if the tile would overflow 100 percent. For example, a pointer of 60 plus a width of
            // 50 makes 110, so the current row is added to result and the pointer restarts at 50.
            if (pointerWidth.element > 96 || pointerWidth.element + template.width > 100) {
                result.add(rowCarts.element)
                rowCarts.element = TileAdapterModel().apply { title = parentTileTitle }
                rowCarts.element.childs!!.add(rockItemTemplate)
                pointerWidth.element = 0
                pointerWidth.element += template.width
            } else {
                rowCarts.element.childs!!.add(rockItemTemplate)
                pointerWidth.element += template.width
            }
        }

        // The last row is added only if it holds at least one template tile. Rows that were never
        // flushed would otherwise be lost.
        if (rowCarts.element.childs!!.size > 0) {
            result.add(rowCarts.element)
        }
        parentTile.childs = result
        val dataRow = DynamicApiResult().apply {
            // The storage key is templateApi followed by the digits of serverId. The same key is
            // used for the status map and for the adapter lookup below.
            apiAddress = templateApi + serverId
            this.result = Gson().toJson(parentTile)
        }

        withContext(Dispatchers.IO) {
            processTemplateResult(dataRow)
        }

        AppSchema.instance.dynamicWebServices[templateApi + serverId] = TemplateServiceStatus.Success
        val templateData = TemplateData(themeEventData, templateApi, serverId, parentTileTitle, templateNoDataCover)

        // Iteration runs over a copy, so removing a matched adapter inside the loop does not
        // disturb it.
        for (index in AppSchema.instance.dynamicApiAdapters.toList()) {
            if (index.name == templateApi + serverId) {
                val couponsAdapter = index.value as MoreAdapter
                try {
                    var dynamicApiResult: DynamicApiResult? = DynamicApiResult()
                    withContext(Dispatchers.IO) {
                        dynamicApiResult = getDynamicApiResultbyId(templateApi + serverId)
                    }
                    if (dynamicApiResult != null && dynamicApiResult!!.result != null) {
                        val parseTileAdapterModel =
                            Gson().fromJson(dynamicApiResult!!.result, TileAdapterModel::class.java)
                        if (parseTileAdapterModel != null && parseTileAdapterModel.childs != null && parseTileAdapterModel.childs!!.isNotEmpty()) {
                            // In horizontal scroll mode, the template tiles from every row are
                            // flattened into one row tile, which is marked with the horizontal
                            // scroll description.
                            if (themeEventData.scrollMode != null && themeEventData.scrollMode == ScrollMode.Horizontal.value) {
                                val childes = parseTileAdapterModel.childs
                                val rowTile = TileAdapterModel().apply { title = parentTileTitle }
                                for (child in childes!!.toList()) {
                                    rowTile.childs!!.addAll(child.childs!!)
                                }
                                rowTile.description = AppSchema.instance.scrollHorizontal
                                // Adapter updates are posted to the UI thread, because this
                                // coroutine may be on any dispatcher.
                                MApp.applicationContext().runOnUiThread(
                                    TemplateAdapterReset(couponsAdapter, rowTile)
                                )
                            } else {
                                MApp.applicationContext().runOnUiThread(
                                    ChildTilesLoader(couponsAdapter, parseTileAdapterModel, templateData)
                                )
                            }
                        } else {
                            // A stored result with no children still goes to TemplateTileLoader.
                            // This includes a result that Gson parsed as null.
                            MApp.applicationContext().runOnUiThread(
                                TemplateTileLoader(couponsAdapter, parseTileAdapterModel, templateData)
                            )
                        }
                    }
                    // The adapter is removed only when no exception occurred, so an adapter that
                    // failed to reload stays registered.
                    AppSchema.instance.dynamicApiAdapters.remove(index)
                } catch (ex: Exception) {
                    Log.e("checkTemplate", "Adapter Reload Problem {$ex}")
                    Log.e("checkTemplate", "Adapter Reload Problem" + ex.message)
                }
            }
        }
    } catch (ex: Exception) {
        // Any exception from the build or storage steps above lands here, except the ones caught
        // by the inner try blocks.
        AppSchema.instance.dynamicWebServices[templateApi + serverId] = TemplateServiceStatus.Failure
        callTemplateFailed(templateApi, serverId, themeEventData, parentTileTitle, templateNoDataCover)
    }
}

/** The display width in pixels, which template sizes are percentages of. */
val displayWidth: Double
    get() = getDisplayWidth()

/** A template cell whose event opens a tile takes that tile's event, data and gates. */
suspend fun resolveSimpleEvent(cell: TileAdapterModel) {
    // If no tile has that id, the cell keeps its current event and data.
    getTileById(cell.serverId)?.let {
        cell.event = it.event
        cell.eventData = it.eventData
        cell.price = it.price
        cell.preReqId = it.preReqId
    }
}

/**
 * The lookup key is the same templateApi plus serverId string used when the result was stored.
 */
suspend fun getDynamicApiResultbyId(key: String): DynamicApiResult? =
    MApp.database!!.templateBuilderDao.getResult(key)

/**
 * This adapts the call to processTemplateData. childIndex becomes the initial prevTemplateId,
 * dataIndex the initial pointerWidth and templateChild the current row, and a new empty result
 * list is passed. Because the Refs are created here, their final values are not returned to the
 * caller.
 */
suspend fun templateDataProcessJob(
    templateId: Int, dataIndex: Int, serverId: Int, templateChildesData: Array<JsonObject>, parentTileTitle: String,
    themeEventData: ThemeEventData, childIndex: Int, templateChildesList: ArrayList<TemplateData>, templateChild: TileAdapterModel,
    parentTile: TileAdapterModel, templateApi: String, templateNoDataCover: String
) = processTemplateData(
    templateId, Ref.IntRef().apply { element = childIndex }, serverId, templateChildesData, parentTileTitle, themeEventData,
    Ref.IntRef().apply { element = dataIndex }, ArrayList(), Ref.ObjectRef<TileAdapterModel>().apply { element = templateChild },
    parentTile, templateApi, templateNoDataCover
)
