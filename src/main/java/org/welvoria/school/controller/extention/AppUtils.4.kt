package org.welvoria.school.controller.extention

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Utils
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.currentDate
import org.welvoria.school.controller.utils.currentDateByDayWeek
import org.welvoria.school.controller.utils.pCurrentDateByDayWeek
import org.welvoria.school.controller.utils.persianCurrentDate
import org.welvoria.school.model.Profile
import org.json.JSONObject

/**
 * Compute the SHA-256 digest of a string and return a 64-character lowercase hex digest.
 *
 * @receiver The input string to hash; returned digest uses MessageDigest with "SHA-256".
 *
 * @return The SHA-256 digest encoded as a 64-character lowercase hexadecimal string.
 */
fun String.SHA256(): String {
    // Kotlin's toByteArray() encodes as UTF-8, so the digest depends on the UTF-8 bytes of the
    // string.
    val bytes = this.toByteArray()
    val md = MessageDigest.getInstance("SHA-256")
    val digest = md.digest(bytes)
    return digest.joinToString("") {
        // Formatter adds 256 to a negative Byte, so every byte always gives exactly two hex
        // digits.
        String.format("%02x", it)
    }
}

/**
 * Builds a template API URL by replacing recognized placeholder tokens with corresponding values.
 *
 * Supported tokens include: {mobile}, {appid}, {id}, %7Bid%7D, {parentid}, {currentDate},
 * {pCurrentDate}, {deviceid}, {token}, {profilepic}, {day-N} and {pDay-N} (where N is a single
 * digit day offset). Further tokens are replaced from the stored result of the previous template
 * named in the event data and from the template reference data (a debug message is logged when
 * the event data JSON cannot be handled).
 *
 * @param templateApiAddress The template URL or string containing placeholder tokens to replace.
 * @param serverId The numeric identifier used for substituting ID-related placeholders.
 * @param eventData A JSON string containing event data; may include a "PrevTemplate" field
 *   used to locate previously stored template results for additional replacements.
 * @return The template string with all recognized placeholders replaced by their values.
 */
fun createTemplateApi(templateApiAddress: String, serverId: Int, eventData: String): String {
    val token =
        Utils.getInstance().encrypt(MApp.dataParser.appKey, MApp.applicationContext().getMobile())
    var string = templateApiAddress
    // An empty Profile stands in when none is stored, so "{profilepic}" becomes "" instead of
    // failing.
    val userProfile = if (AppSchema.getInstance().userProfile != null) {
        AppSchema.getInstance().userProfile as Profile
    } else {

        Profile()
    }
    if (string.isNotEmpty() && string.contains("{mobile}")) {
        string = string.replace("{mobile}", MApp.applicationContext().getMobile())
    }
    if (string.isNotEmpty() && string.contains("{appid}")) {
        string = string.replace("{appid}", AppSchema.getInstance().appId)
    }
    if (string.isNotEmpty() && string.contains("{id}")) {
        string = string.replace("{id}", serverId.toString())
    }
    // This is the percent-encoded form of "{id}", for templates that were URL-encoded before they
    // were stored.
    if (string.isNotEmpty() && string.contains("%7Bid%7D")) {
        string = string.replace("%7Bid%7D", serverId.toString())
    }
    if (string.isNotEmpty() && string.contains("{parentid}")) {
        string = string.replace("{parentid}", serverId.toString())
    }
    if (string.isNotEmpty() && string.contains("{currentDate}")) {
        string = string.replace("{currentDate}", currentDate())
    }
    if (string.isNotEmpty() && string.contains("{pCurrentDate}")) {
        string = string.replace("{pCurrentDate}", persianCurrentDate())
    }
    if (string.isNotEmpty() && string.contains("{deviceid}")) {
        string = string.replace("{deviceid}", Utils.getInstance().getDeviceID())
    }
    if (string.isNotEmpty() && string.contains("{token}")) {
        string = string.replace("{token}", token)
    }
    if (string.isNotEmpty() && string.contains("{profilepic}")) {
        string = string.replace(
            "{profilepic}",
            if (!userProfile.pic.isNullOrEmpty()) userProfile.pic!! else ""
        )
    }
    if (string.isNotEmpty() && string.contains("{day-")) {
        // Only the one character after the first "{day-" is read, so N must be a single digit;
        // "{day-3}" gives "3". A non-digit there throws NumberFormatException, which escapes
        // because this runs before the try.
        val stri = string.substring(string.indexOf("{day-") + 5, string.indexOf("{day-") + 6)
        val day = stri.toInt()
        // Every "{day-N}" with the same digit as the first token is replaced; tokens with another
        // digit stay unchanged.
        string = string.replace("{day-$day}", currentDateByDayWeek(day, "yyyy/MM/dd"))
    }
    if (string.isNotEmpty() && string.contains("{pDay-")) {
        // Same single-digit rule as "{day-", offset by the longer "{pDay-" prefix.
        val stri = string.substring(string.indexOf("{pDay-") + 6, string.indexOf("{pDay-") + 7)
        val day = stri.toInt()
        string = string.replace("{pDay-$day}", pCurrentDateByDayWeek(day, "yyyy/MM/dd", "/"))
    }
    try {
        // Gson returns null for empty event data, so has() throws and the catch returns the string
        // without any "ref_" or previous-template replacements.
        val eventDataJson = Gson().fromJson(eventData, JsonObject::class.java)
        if (eventDataJson.has("PrevTemplate")) {

            // A non-numeric "PrevTemplate" throws here and ends up in the same catch.
            val prevTemplateId = eventDataJson["PrevTemplate"].asInt


            if (AppSchema.getInstance().templateAdapterResult.containsKey(prevTemplateId)) {
                val tempStorage = AppSchema.getInstance().templateAdapterResult[prevTemplateId]
                string =
                    replaceJsonValuesInString(string, Gson().fromJson(tempStorage, JsonObject::class.java))
            } else {

                // This still runs with null so that the "{ref_...}" tokens are resolved even
                // without a stored result.
                string = replaceJsonValuesInString(string, null)
            }
        } else {

            string = replaceJsonValuesInString(string, null)
        }
    } catch (ex: Exception) {

        Log.d("templateApi Error", "event data json replace problem")
    }
    return string
}

/**
 * Replace values from a JSON-like object into a string using placeholder tokens and reference storage.
 *
 * - Replaces tokens of the form `{key}` with values from `jsonObj` (when provided).
 * - If `isPrev` is true, also replaces tokens `{prev_key}` with values from `jsonObj`.
 * - Replaces `ref_` placeholders of the form `{ref_database_key}` by looking up
 *   `AppSchema.getInstance().templateReferenceData[database]` and replacing with the stored value
 *   for `key` when present; if the value is empty or the key is missing, replaces the token with
 *   an empty string.
 *
 * @return The string with all recognized tokens replaced by available values.
 */
fun replaceJsonValuesInString(source: String, jsonObj: JsonObject? = null, isPrev: Boolean = false): String {
    var replacedString = source
    try {
        jsonObj?.let {
            // The Gson object is re-parsed as org.json so its keys can be iterated. String values
            // come out unquoted, and nested values come out as JSON text.
            val jsonObject = JSONObject(jsonObj.toString())
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (replacedString.contains("{$key}")) {
                    replacedString =
                        replacedString.replace("{$key}", jsonObject.get(key).toString())
                }
                if (isPrev) {
                    if (replacedString.contains("{prev_$key}")) {
                        replacedString =
                            replacedString.replace("{prev_$key}", jsonObject.get(key).toString())
                    }
                }
            }

        }


        if (replacedString.contains("ref_")) {
            // Each segment after a split holds a token's id up to its first "}". The leading
            // segment is searched too, but its id rarely matches a token.
            val spliterData = replacedString.split("{ref_")
            spliterData.forEach { dd ->
                try {
                    if (dd.isNotEmpty()) {
                        val id = dd.split("}")[0]
                        if (id.contains("_")) {
                            // The id is split on underscores, and only the first two parts are
                            // used. "{ref_users_first_name}" looks up "first" in "users" and
                            // replaces the whole token.
                            val database = id.split("_")[0]
                            val key = id.split("_")[1]

                            val templateReferenceData =
                                AppSchema.getInstance().templateReferenceData[database]

                            // An unknown database or unparsable stored text throws here. The inner
                            // catch then leaves this token in place and moves on to the next one.
                            if (JSONObject(templateReferenceData).has(key)) {
                                val value = JSONObject(templateReferenceData).get(key).toString()
                                if (value.isNotEmpty()) {
                                    replacedString = replacedString.replace("{ref_$id}", value)
                                } else {
                                    replacedString = replacedString.replace("{ref_$id}", "")
                                }
                            } else {
                                replacedString = replacedString.replace("{ref_$id}", "")
                            }
                        }
                    }
                } catch (ex: Exception) {

                }
            }

        }
    } catch (ex: Exception) {
        Log.d("replaceValueInString", ex.message.toString())

    }
    return replacedString
}

/**
 * Retrieve the previous template's server ID from the event data associated with a tile.
 *
 * @param serverId The server ID of the tile whose event data will be inspected.
 * @return The server ID of the previous template if present in the tile's event data, `0` if the key "PrevTemplate" is missing.
 */
suspend fun getPrevTemplateIdFromTile(serverId: Int): Int {
    var prevTemplateId = 0
    // The DAO read blocks, so it runs on the IO dispatcher. The !! throws if the database has not
    // been set up yet.
    withContext(Dispatchers.IO) {

        val db = MApp.database!!

        val tile = db.getFullTilesDao().get(serverId)
        // Empty or null event data makes fromJson return null. has() then throws, and here nothing
        // catches it before it reaches the caller.
        val eventDataJson = Gson().fromJson(tile.eventData, JsonObject::class.java)
        if (eventDataJson.has("PrevTemplate")) {
            prevTemplateId = eventDataJson["PrevTemplate"].asInt
        }
    }
    return prevTemplateId
}

/**
 * Native lookup of a value by key.
 *
 * @param key Identifier of the value to retrieve.
 * @return The value associated with `key`.
 */
external fun lookup(key: String): String

/**
 * Returns the server base URL from native code.
 */
external fun getServerBaseURL(): String

/**
 * Native check whether RTL (right-to-left) localization is available.
 */
external fun isRTLLocalizationCheck() : Boolean

/**
 * Returns the application's secret from native code.
 */
external fun getAppSecrete(): String
