package org.welvoria.school.controller.extention

import android.util.Log
import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.LogTiles
import org.welvoria.school.model.PageAdapterModel
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.TileChecker
import org.welvoria.school.model.TileCheckerType
import org.welvoria.school.model.Transactions

/**
 * Any failure, including a null database, yields an empty list.
 */
fun getTilesByParentId(id: Int): List<FullTiles> {
    var res = listOf<FullTiles>()
    try {
        res = MApp.database?.fullTilesDao!!.findByParentId(id)
    } catch (ex: Exception) {
    }
    return res
}


/**
 * Throws if the database has not been set.
 */
fun getTileLogs(): List<LogTiles> {
    return MApp.database?.logDao!!.findAll()
}

fun getTransaction(): List<Transactions> {
    return MApp.database?.appDao!!.findAllTransaction();
}

fun getTileById(id: Int): FullTiles? {
    return MApp.database?.fullTilesDao!!.get(id)
}

fun getCount(): Int {
    return MApp.database?.fullTilesDao!!.Count()
}

fun convertTilesToPageAdp(tiles: List<FullTiles>, parentTile: TileAdapterModel): PageAdapterModel {
    val displayWidth = getDisplayWidth()
    val model = PageAdapterModel()
    model.backgroundImage = parentTile.backgroundImage
    model.beforeVideo = parentTile.beforeVideo
    val rows = ArrayList<RowAdapterModel>()
    model.rows = rows
    return model
}


fun fullTileToTAM(CurrentTile: FullTiles): TileAdapterModel {
    var tilec: TileAdapterModel? = null
    val displayWidth = getDisplayWidth()
    // The logs are read on the IO dispatcher, and the model is filled on the main thread.
    GlobalScope.launch(Dispatchers.Main) {
        var logs: List<LogTiles> = withContext(Dispatchers.IO) {
            getTileLogs()
        }
        val appSt = MApp.database!!.appDao
        var cSetting = getSetting(getAppDetails())

        var TileIsActive = tileStatus(CurrentTile, logs)

        var model = TileAdapterModel()
        model.serverId = CurrentTile.serverId
        model.parentId = CurrentTile.parentId
        model.order = CurrentTile.order
        model.title = CurrentTile.title
        model.description = CurrentTile.description
        model.coverUrl = CurrentTile.coverUrl
        model.coverJson = CurrentTile.coverJson
        model.tileImageHeight = CurrentTile.tileImageHeight
        var percent = 0.0
        try {
            percent = CurrentTile.percentWidth.toDouble()
        } catch (ex: Exception) {
        }
        // A zero or unconvertible percent leaves the stored height and the default width.
        if (percent > 0) {
            val calWidth = (displayWidth * percent) / 100
            model.tileImageWidth = calWidth.toInt()

            model.tileImageHeight = ((model.tileImageWidth.toDouble() / CurrentTile.tileImageWidth.toDouble()) * CurrentTile.tileImageHeight.toDouble()).toInt()
        }
        // The fractional part is dropped, so 33.3 is stored as 33.
        model.percentWidth = CurrentTile.percentWidth.toDouble().toInt()
        model.backgroundImage = CurrentTile.backgroundImage
        model.beforeVideo = CurrentTile.beforeVideo
        model.barColor = CurrentTile.barColor
        model.toolbarFontColor = CurrentTile.barFontColor
        model.priceActive = CurrentTile.priceActive
        model.event = CurrentTile.event
        model.eventData = CurrentTile.eventData
        model.preReqId = CurrentTile.preReqId
        model.liked = CurrentTile.liked
        model.comments = CurrentTile.comments
        model.likeCount = CurrentTile.likeCount
        model.share = CurrentTile.share
        model.cmCount = CurrentTile.cmCount
        model.viewCount = CurrentTile.viewCount

        if (TileIsActive.type == TileCheckerType.NeedPayment) {
            model.price = CurrentTile.price
        } else {
            model.price = 0
        }
        if (TileIsActive.type == TileCheckerType.NeedReq) {
            model.description = TileIsActive.msg
        } else {
            model.preReqId = 0
        }

        if (TileIsActive.type == TileCheckerType.Clicked) {
            model.clicked = true
        } else {
            model.clicked = false
        }

        model.childs = getChild(CurrentTile.serverId, false, logs, model)
    }
    // The model is built asynchronously and never stored in tilec.
    return tilec!!
}

fun initConvertTiles(details: AppDetails, pageId: Int, logs: List<LogTiles>): PageAdapterModel {
    var fullTiles = MApp.database?.fullTilesDao!!.findByParentId(pageId)

    val displayWidth = getDisplayWidth()

    val model = PageAdapterModel()

    var currentTile = getTileById(pageId)

    // A pageId of 0 or less, or an unknown id, uses the first-page settings, and details.settings
    // must then be non-null.
    if (pageId > 0 && currentTile != null) {
        if (!currentTile.backgroundImage.isNullOrEmpty()) {
            model.backgroundImage = currentTile.backgroundImage
        }
        if (!currentTile.beforeVideo.isNullOrEmpty()) {
            model.beforeVideo = currentTile.beforeVideo
        }
    } else {
        if (!details.settings!!.firstPageBgImg.isNullOrEmpty()) {
            model.backgroundImage = details.settings!!.firstPageBgImg
        }
        model.beforeVideo = ""
    }


    val rows = ArrayList<RowAdapterModel>()
    var len: Int = fullTiles.size
    try {
        // If any width fails to convert, the exception is swallowed and len stays at the tile
        // count.
        var nRow = (fullTiles.map { it.percentWidth.toDouble() }.sum()) / 100
        // Double.toString always contains a dot, so this gives the integer part plus one. Widths
        // summing to 250 give 2.5 and 3 rows, and 200 gives "2.0" and also 3. Surplus rows add
        // nothing because of the size check at the top of the row loop.
        len = nRow.toString().let {
            if (it.split(".").size > 1) {
                it.toDouble().toInt() + 1
            } else {
                it.toDouble().toInt()
            }
        }
    } catch (ex: Exception) {
    }

    if (len == 0) {
        len = fullTiles.size
    }

    if (len > 0) {
        // Position of the next tile to place, shared across all rows
        var index = 0

        for (rowIndex in 0 until len) {
            try {
                var row = RowAdapterModel()
                var tiles = ArrayList<TileAdapterModel>()
                if (fullTiles.size > index) {
                    var sumWidthInRow = 0f
                    // At most 13 tiles are placed into one row.
                    for (i in 0..12) {
                        var tile: FullTiles?
                        var isActiveStatus: TileChecker
                        var model: TileAdapterModel
                        if (fullTiles.size > index) {
                            tile = fullTiles[index]
                            isActiveStatus = tileStatus(tile, logs)
                            model = TileAdapterModel()
                            model.id = tile.id
                            model.serverId = tile.serverId
                            model.parentId = tile.parentId
                            model.order = tile.order
                            model.title = tile.title
                            model.description = tile.description
                            model.tags = tile.tags
                            model.coverUrl = tile.coverUrl
                            model.coverJson = tile.coverJson
                            model.tileImageHeight = tile.tileImageHeight
                        } else {
                            row.items = tiles
                            rows.add(row)
                            break
                        }
                        var percent = 0.0
                        try {
                            percent = tile.percentWidth.toDouble()
                        } catch (ex: Exception) {
                        }
                        if (percent > 0) {
                            val calWidth = (displayWidth * percent) / 100
                            model.tileImageWidth = calWidth.toInt()

                            // The scale keeps the source aspect ratio. On a 1080 display, 50
                            // percent gives 540; a 300x200 source then scales by 1.8 to a height
                            // of 360.
                            val scale = model.tileImageWidth.toDouble() / tile.tileImageWidth.toDouble()

                            // Later tiles in a row copy the first tile's height instead of using
                            // their own ratio.
                            if (row.items.size > 0) { model.tileImageHeight = row.items[0].tileImageHeight }
                            else                   { model.tileImageHeight = (scale * tile.tileImageHeight.toDouble()).toInt() }
                        }
                        model.percentWidth = tile.percentWidth.toDouble().toInt()
                        model.backgroundImage = tile.backgroundImage

                        model.beforeVideo = tile.beforeVideo
                        model.barColor = tile.barColor
                        model.toolbarFontColor = tile.barFontColor
                        model.priceActive = tile.priceActive
                        model.event = tile.event
                        model.eventData = tile.eventData
                        model.preReqId = tile.preReqId
                        model.liked = tile.liked
                        model.comments = tile.comments
                        model.likeCount = tile.likeCount
                        model.cmCount = tile.cmCount
                        model.viewCount = tile.viewCount
                        model.share = tile.share

                        // A price is shown only when payment is required.
                        if (isActiveStatus.type == TileCheckerType.NeedPayment) {
                            model.price = tile.price
                        } else {
                            model.price = 0
                        }
                        // When a prerequisite blocks the tile, its description becomes the
                        // checker's message. Otherwise preReqId is cleared to 0.
                        if (isActiveStatus.type == TileCheckerType.NeedReq) {
                            model.description = isActiveStatus.msg
                        } else {
                            model.preReqId = 0
                        }

                        if (isActiveStatus.type == TileCheckerType.Clicked) {
                            model.clicked = true
                        } else {
                            model.clicked = false
                        }


                        // Template tiles get no children.
                        if (model.event != AppSchema.instance.template) {
                            model.childs = getChild(tile.serverId, false, logs, model)
                        }


                        if (model.event == AppSchema.instance.formElement) {
                            checkFormElement(model, currentTile)
                        }

                        tiles.add(model)
                        index++
                        if (percent > 0) {
                            // The percent is truncated before summing, so three tiles of 33.3
                            // count as 99.
                            sumWidthInRow += percent.toInt().toFloat()
                        }
                        // A row closes once its truncated widths reach 96 percent. Its tiles are
                        // then kept in reverse of placement order.
                        if (sumWidthInRow >= 96) {
                            tiles.reverse()

                            // The gap up to 99 is shared equally. For example, a sum of 96 over 3
                            // tiles adds 1 to each, and widths are recomputed from percentWidth
                            // plus that share.
                            if (sumWidthInRow < 99) {
                                val fixWidth = 99f - sumWidthInRow
                                var perFixWidth = (fixWidth / tiles.size)
                                for (k in 0 until tiles.size) {
                                    var item = fullTiles.find { it.serverId == tiles[k].serverId }
                                    val calWidth = ((tiles[k].percentWidth.toDouble() + perFixWidth) * displayWidth) / 100
                                    tiles[k].tileImageWidth = calWidth.toInt()
                                    if (item != null && tiles[k].tileImageWidth != item?.tileImageWidth) {
                                        val newK = 0
                                    }

                                    // set height
                                    if (k > 0) {
                                        // After the reverse, tiles[0] is the last tile placed, and
                                        // every other tile takes its height.
                                        tiles[k].tileImageHeight =   tiles[0].tileImageHeight
                                    }
                                }
                            }
                            row.items = tiles
                            // Heights are averaged. For example, 300 and 360 become 330.
                            if (row.items.size >= 2) {
                                setHeightInRow(row)
                            }
                            rows.add(row)
                            break

                        }

                    }
                }
            } catch (ex: Exception) {
                // A failure drops this row, but index has already moved past the tiles it
                // consumed.
                Log.d("initConverter", ex.message.toString())
            }

        }
    }
    model.rows = rows
    Log.d("Res", "End Init")
    return model
}

/**
 * Requires at least one item, since the average divides by the item count. Integer division
 * truncates, so 301 and 300 give 300.
 */
fun setHeightInRow(row: RowAdapterModel) {
    var total = 0
    row.items.forEach {
        total += it.tileImageHeight
    }
    var avg = total / row.items.size
    row.items.forEach {
        it.tileImageHeight = avg
    }
}


fun setWidthInRow(row: RowAdapterModel) {
    var displayWidth = getDisplayWidth().toInt()
    var totalWidth = 0
    row.items.forEach {
        totalWidth += it.tileImageWidth
    }
}
