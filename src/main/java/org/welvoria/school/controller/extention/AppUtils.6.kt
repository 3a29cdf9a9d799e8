package org.welvoria.school.controller.extention

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import androidx.work.workDataOf
import com.google.gson.JsonObject
import ir.hamiResane.lib.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.model.LogTiles
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun openDialer(context: Context, tel: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    // NEW_TASK is needed because the context may not be an Activity, such as the application
    // context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.data = Uri.parse("tel:$tel")
    context.startActivity(intent)
}
fun setLogs(id: String) {
    val data = workDataOf("LOG_TITLE" to "", "LOG_TITLE" to "")
    val tiles = LogTiles()
    // A non-numeric id throws here, before either the local write or the request happens.
    tiles.tileId = id.toInt()
    tiles.type = "click"
    // The database write runs on IO so the main thread is not blocked.
    GlobalScope.launch(Dispatchers.Main) {
        withContext(Dispatchers.IO) {
            MApp.database!!.logDao.insertAndUpdate(tiles)
        }
    }
    val tileID = RequestBody.create(MediaType.parse("text/plain"), id)
    ApiService.getApiInterface().setLog(
            Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.getAppKey()),
            tileID
    ).enqueue(object : Callback<JsonObject?> {
        override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
            if (response.isSuccessful && response.body() != null) {
                try {
                    Log.d("Tile_Likes", response.body()!!["data"].asJsonObject.getAsJsonArray("Updates").toString())
                    val fullTilesDao = MApp.database!!.fullTilesDao
                    val updates = response.body()!!["data"].asJsonObject.getAsJsonArray("Updates")
                    // An empty Updates array ends handling without touching the tile table.
                    if (updates.size() <= 0) return
                    // Apply the server's counters to each local tile; a bad entry is skipped
                    for (i in 0 until updates.size()) {
                        try {
                            val LikeCmvCntm = updates[i].asJsonObject["LikeCnt"].asInt
                            val CmCount = updates[i].asJsonObject["CmCount"].asInt
                            val ViewCount = updates[i].asJsonObject["ViewCount"].asInt
                            val Liked = updates[i].asJsonObject["Liked"].asBoolean
                            val TileId = updates[i].asJsonObject["TileId"].asInt
                            Log.d("TileObject", TileId.toString())
                            // All five fields are read before launching, so an entry missing any
                            // of them throws here and only that entry is skipped.
                            GlobalScope.launch(Dispatchers.Main) { updateTile(updates, i, fullTilesDao, TileId, LikeCmvCntm, CmCount, ViewCount, Liked) }
                        } catch (e: Exception) {
                        }
                    }
                } catch (ignore: Exception) {
                }
            }
        }

        override fun onFailure(call: Call<JsonObject?>, t: Throwable) {}
    })
}
fun setLike(id: String) {
    try {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val dao = MApp.database!!.fullTilesDao
                val tile = dao[id.toInt()]
                tile.setLiked(true)
                // The local tile is changed before the request is sent and is never rolled back,
                // so the like shows at once even if the call fails.
                tile.likeCount = (tile.likeCount + 1)
                dao.updateTile(tile)
            }
        }
    } catch (ignore: Exception) {
    }
    ApiService.getApiInterface().setLike(
            Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.getAppKey()),
            RequestBody.create(MediaType.parse("text/plain"), id),
            RequestBody.create(MediaType.parse("text/plain"), "true")
    ).enqueue(object : Callback<JsonObject?> {
        override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
            if (response.isSuccessful) {
                response.body()
            }
        }

        override fun onFailure(call: Call<JsonObject?>, t: Throwable) {}
    })
}
fun setUnLike(id: String) {
    try {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val dao = MApp.database!!.fullTilesDao
                val tile = dao[id.toInt()]
                tile.setLiked(false)
                // The count is clamped at zero, so unliking a tile whose count is already 0 only
                // clears the flag.
                if (tile.likeCount > 0) tile.likeCount = (tile.likeCount - 1)
                dao.updateTile(tile)
            }
        }
    } catch (ignore: Exception) {
    }
    // This is the same endpoint as setLike; only the "false" flag tells the server it is an
    // unlike.
    ApiService.getApiInterface().setLike(
            Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.getAppKey()),
            RequestBody.create(MediaType.parse("text/plain"), id),
            RequestBody.create(MediaType.parse("text/plain"), "false")
    ).enqueue(object : Callback<JsonObject?> {
        override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
            if (response.isSuccessful) {
                response.body()
            }
        }

        override fun onFailure(call: Call<JsonObject?>, t: Throwable) {}
    })
}
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    // The network info is null when there is no default network, and a network that is still
    // connecting counts as available.
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
}
