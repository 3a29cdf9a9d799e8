package org.welvoria.school.controller.extention

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.werb.library.MoreAdapter
import com.willy.ratingbar.ScaleRatingBar
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.TemplateServiceStatus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.LogTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.TileCheckerType
import org.welvoria.school.model.TileStatus
import org.welvoria.school.model.rate.Rate
import org.welvoria.school.model.themeBuilder.ApiMethod
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.model.themeBuilder.TemplateData
import org.welvoria.school.model.themeBuilder.ThemeEventData
import org.jetbrains.anko.runOnUiThread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Builds adapter models for the stored children of tile id, in DAO order, recursing into
 * grandchildren when needChild is set; returns an empty list when the tile has no children.
 */
fun getChild(
    id: Int,
    needChild: Boolean,
    logs: List<LogTiles>,
    parent: TileAdapterModel
): ArrayList<TileAdapterModel> {
    val width = getDisplayWidth()
    val tempList = ArrayList<TileAdapterModel>()
    var list = emptyList<FullTiles>()
    list = MApp.database!!.fullTilesDao.findByParentId(id)
    val size = list.size
    if (size > 0) {
        for (i in 0 until size) {
            val item = list[i]
            val checker =
                tileStatus(item, logs)
            val tile = TileAdapterModel()
            // A percentWidth that does not parse as a number counts as 0.0, which sends the tile
            // down the branch without percentage sizing.
            val tileWidthPercent = try {
                item.percentWidth.toDouble()
            } catch (e: Exception) {
                0.0
            }
            if (tileWidthPercent > 0) {
                // Width is a share of the display and height keeps the source aspect ratio, e.g.
                // 50% of 1080 px gives 540, and a 1000x500 image gives scale 0.54 and height 270.
                tile.tileImageWidth = (tileWidthPercent * width / 100).toInt()
                val scale = tile.tileImageWidth.toDouble() / item.tileImageWidth.toDouble()
                tile.tileImageHeight = (scale * item.tileImageHeight.toDouble()).toInt()
            } else {
                val scaledWidth = (tile.tileImageWidth * 100) / 1080
                val scale = tile.tileImageWidth.toDouble() / item.tileImageWidth.toDouble()
                tile.tileImageHeight = (scale * item.tileImageHeight.toDouble()).toInt()
            }
            tile.serverId = item.serverId
            tile.parentId = item.parentId
            tile.order = item.order
            tile.title = item.title
            tile.description = item.description
            tile.coverUrl = item.coverUrl
            tile.coverJson = item.coverJson
            // Parsing through Double accepts values like "33.3"; the stored percent is truncated
            // toward zero, giving 33.
            tile.percentWidth = item.percentWidth.toDouble().toInt()
            tile.backgroundImage = item.backgroundImage
            tile.beforeVideo = item.beforeVideo
            tile.barColor = item.barColor
            tile.toolbarFontColor = item.barFontColor
            tile.price = item.price
            tile.priceActive = item.priceActive
            tile.event = item.event
            tile.preReqId = item.preReqId
            tile.liked = item.liked
            tile.comments = item.comments
            tile.likeCount = item.likeCount
            tile.share = item.share
            tile.cmCount = item.cmCount
            tile.viewCount = item.viewCount
            tile.eventData = item.eventData
            // The price is only kept when the checker reports a payment is due; any other status
            // shows the tile as free.
            if (checker.type == TileCheckerType.NeedPayment) {
                tile.price = item.price
            } else {
                tile.price = 0
            }
            // For a missing prerequisite the checker message replaces the description; otherwise
            // preReqId is cleared, so only NeedReq tiles keep a prerequisite.
            if (checker.type == TileCheckerType.NeedReq) {
                tile.description = checker.msg
            } else {
                tile.preReqId = 0
            }
            if (needChild) {
                // Each level reuses the same logs, so status checks for the whole subtree use one
                // snapshot.
                tile.childs = getChild(item.serverId, needChild, logs, tile)
            }
            tempList.add(tile)
        }
    }
    return tempList
}

/**
 * Marks the key Pending, then after three seconds stores a fixed Rate result and marks it Success.
 * The key is rateApi followed by serverId, e.g. "rate/" and 12 give "rate/12".
 */
fun callRateApi(serverId: Int, rateApi: String) {
    AppSchema.instance.dynamicWebServices[rateApi + serverId] = TemplateServiceStatus.Pending
    val data =
        Gson().fromJson("{\"rate\":\"4.7\",\"title\":\"Rate Test Title\"}", Rate::class.java)
    val templateResult = DynamicApiResult().apply {
        apiAddress = rateApi + serverId
        result = (Gson().toJson(data))
    }
    GlobalScope.launch(Dispatchers.IO) {
        withContext(Dispatchers.IO) {
            delay(3000)
            insertTemplateResult(templateResult)
        }
        AppSchema.instance.dynamicWebServices[rateApi + serverId] =
            TemplateServiceStatus.Success
        for (event in AppSchema.instance.dynamicApiAdapters) {
            // Matching uses the same concatenated key, so the adapter must be registered under
            // exactly that name; the cast assumes a ScaleRatingBar is stored there.
            if (event.name == (rateApi + serverId)) {
                (event.value as ScaleRatingBar).apply {
                    AppSchema.instance.dynamicApiAdapters.remove(event)
                    MApp.applicationContext().runOnUiThread { }
                }
            }
        }
    }
}

fun callTemplateApi(
    serverId: Int,
    themeEventData: ThemeEventData,
    templateMethod: String? = ApiMethod.Get.name,
    templateApi: String,
    templateId: Int,
    parentTileTitle: String = "",
    templateNoDataCover: String = ""
) {
    // The status goes to Pending before any request, so readers of dynamicWebServices see it as in
    // flight, and the matching lists switch to a loading row.
    AppSchema.instance.dynamicWebServices[templateApi + serverId] = TemplateServiceStatus.Pending

    callTemplatePending(templateApi, serverId)

    val parentTileModel = TileAdapterModel().apply { title = parentTileTitle }
    var templateChildesData = ArrayList<TemplateData>()

    // A missing or empty method is treated as GET
    when {
        // Only GET issues a request; for any other method the status stays Pending.
        templateMethod == ApiMethod.Get.name || templateMethod.isNullOrEmpty() -> {
            ApiService.apiInterface.getTemplateDataGet(templateApi).enqueue(object :
                Callback<JsonArray> {
                override fun onResponse(
                    call: Call<JsonArray>,
                    response: Response<JsonArray>
                ) {
                    // A null body or a non-object element throws here and is reported as Failure,
                    // the same as a network error.
                    try {
                        templateDataProcess(
                            serverId, themeEventData, templateApi, templateId,
                            Gson().fromJson(
                                response.body()!!.asJsonArray, Array<JsonObject>::class.java
                            ), parentTileTitle, templateNoDataCover
                        )
                    } catch (e: Exception) {
                        Log.d("CallTemplateApi", "Error in response : {$e}")
                        AppSchema.instance.dynamicWebServices[templateApi + serverId] =
                            TemplateServiceStatus.Failure
                        callTemplateFailed(templateApi, serverId, themeEventData, parentTileTitle, templateNoDataCover)
                    }
                }

                override fun onFailure(
                    call: Call<JsonArray>,
                    t: Throwable
                ) {
                    Log.d("TemplateApi", "onFailure")
                    AppSchema.instance.dynamicWebServices[templateApi + serverId] =
                        TemplateServiceStatus.Failure
                    callTemplateFailed(templateApi, serverId, themeEventData, parentTileTitle, templateNoDataCover)
                }

            })
        }

        else -> {}
    }
}

fun templateDataProcess(
    serverId: Int,
    themeEventData: ThemeEventData,
    templateApi: String,
    templateId: Int,
    templateChildesData: Array<JsonObject>,
    parentTileTitle: String = "",
    templateNoDataCover: String
) {
    var dataIndex = 0
    val parentTileModel = TileAdapterModel().apply { title = parentTileTitle }
    var templateChildesList = ArrayList<TemplateData>()
    try {


        var templateChild = TileAdapterModel().apply { title = parentTileTitle }
        var childIndex = 0
        // The work runs in a coroutine, so this catch only covers starting it, not errors thrown
        // inside templateDataProcessJob.
        GlobalScope.launch(Dispatchers.IO) {
            templateDataProcessJob(
                templateId, dataIndex, serverId,
                templateChildesData, parentTileTitle, themeEventData, childIndex, templateChildesList, templateChild, parentTileModel, templateApi, templateNoDataCover
            )

        }
    } catch (e: Exception) {
        Log.d("CallTemplateApi", "Error in response : {$e}")
        AppSchema.instance.dynamicWebServices[templateApi + serverId] =
            TemplateServiceStatus.Failure
        callTemplateFailed(templateApi, serverId, themeEventData, parentTileTitle, templateNoDataCover)
    }
}

/**
 * Replaces the contents of every adapter registered under the key with a single LOADING
 * placeholder.
 */
fun callTemplatePending(
    templateApi: String,
    serverId: Int
) {
    for (event in AppSchema.instance.dynamicApiAdapters) {
        if (event.name == (templateApi + serverId)) {
            (event.value as MoreAdapter).apply {
                MApp.applicationContext().runOnUiThread {
                    list.clear()
                    removeAllData()
                    loadData(TileAdapterModel().apply {
                        tileStatus = TileStatus.LOADING
                        description = AppSchema.instance.scrollVertical
                    })
                }

            }
        }
    }
}

/**
 * Replaces the adapter contents with one FAILURE placeholder. Its eventData is the serialized
 * TemplateData holding the event, URL, parent id, title and no-data cover.
 */
fun callTemplateFailed(
    templateApi: String,
    serverId: Int,
    themeEventData: ThemeEventData,
    parentTileTitle: String,
    templateNoDataCover: String
) {
    for (event in AppSchema.instance.dynamicApiAdapters) {
        if (event.name == (templateApi + serverId)) {
            (event.value as MoreAdapter).apply {
                // Adapter contents are changed on the UI thread, because this also runs from
                // request callbacks.
                MApp.applicationContext().runOnUiThread {
                    this@apply.list.clear()
                    this@apply.removeAllData()
                    var templateData = TemplateData(
                        event = themeEventData,
                        templateDataUrl = templateApi,
                        parentId = serverId,
                        title = parentTileTitle,
                        coverNoData = templateNoDataCover
                    )
                    loadData(TileAdapterModel().apply {
                        tileStatus = TileStatus.FAILURE
                        description = AppSchema.instance.scrollVertical
                        eventData = Gson().toJson(templateData)
                    })

                }
            }
        }
    }
}

/**
 * Only parameters whose key parses as an Int are stored, e.g. "5=abc" sets entry 5 to "abc" while
 * "page=2" is skipped.
 */
fun setQueryParamsAtTemplateResult(queryParam: String) {

    var queryParams = getParamsMapFromQueryString(queryParam)
    for (event in queryParams.entries) {

            event.key.toIntOrNull()?.let {
                AppSchema.instance.templateAdapterResult[it] = event.value
            }

    }
}
