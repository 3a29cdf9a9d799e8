/*
 * Stand-in for the app's backend (no server of it can be had): one small in-process HTTP server on
 * 127.0.0.1 (OkHttp's MockWebServer, a Dispatcher routing by path) that serves the REST endpoints
 * the app calls, the file downloads, the password-protected base-data zip and the SignalR hub
 * AppuserHub (see Hub.kt). Its content is the data folder beside it; what the app posts is kept in
 * memory and is what it later reads back.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import net.lingala.zip4j.io.outputstream.ZipOutputStream
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer

class Backend(val appKey: String, val contentDir: File = File("stubs/backend/content")) {

    private val server = MockWebServer()
    internal val gson = Gson()
    internal val hub = Hub(this)

    /** The school: sync data, the tiles of every page (packed into the base-data zip), surveys. */
    internal val school: JsonObject = readJson("school.json").asJsonObject
    internal val tiles: List<JsonObject> = File(contentDir, "tiles").listFiles()!!.sortedBy { it.name }
        .flatMap { JsonParser.parseString(it.readText()).asJsonArray.map { t -> t.asJsonObject } }
        .onEach { if (!it.has("id")) it.addProperty("id", it["serverId"].asInt) } // the row key of the app's tile table
    internal val surveys: List<JsonObject> = readJson("surveys.json").asJsonArray.map { it.asJsonObject }

    // In-memory state, keyed by user (the mobile number the token carries) where it is per user.
    internal val likes = HashMap<Int, MutableSet<String>>()
    internal val views = HashMap<Int, Int>()
    internal val bookmarks = HashMap<String, MutableSet<Int>>()
    internal val comments = HashMap<String, MutableList<JsonObject>>()
    internal val forum = HashMap<Int, MutableList<JsonObject>>()
    internal val profiles = HashMap<String, JsonObject>()
    internal val codes = HashMap<String, String>()
    internal val votes = HashMap<String, MutableMap<Int, Int>>()
    internal val forms = LinkedHashMap<Int, JsonObject>()
    internal val uploads = HashMap<String, ByteArray>()
    private val paid = HashMap<String, MutableSet<Int>>()
    private val loggedOut = HashSet<String>()
    /** Everything else the app sends (logs, rates, feedback, answers, invites, requests...), in order. */
    val received = ArrayList<JsonObject>()
    /** A test's answer for the next request of a method to a path ("POST newservice/request"), or to a path and service method ("GET newservice/request get_live"), in place of its route's: a server error, an empty body. */
    val nextAnswer = HashMap<String, MockResponse>()
    /** Paths (lower case) whose requests lose their connection before any answer, as on a dropped network, while listed. */
    val dropped = HashSet<String>()
    private var nextId = 1000

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = try {
                handle(request)
            } catch (e: Exception) {
                json(obj("result" to 0, "msg" to (e.message ?: e.toString())), 500)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    fun shutdown() {
        hub.close()
        server.shutdown()
    }

    /** The one way a tile becomes paid: an explicit call (the bank portal stand-in never pays). */
    @Synchronized
    fun markPaid(mobile: String, tileId: Int) {
        paid.getOrPut(mobile) { HashSet() }.add(tileId)
    }

    /** The server ends this user's session: their next api/sync answers status -2 (forced logout). */
    @Synchronized
    fun forceLogout(mobile: String) {
        loggedOut.add(mobile)
    }

    /** The login code "sent by SMS" to this mobile number, for a runner that plays the user. */
    @Synchronized
    fun codeFor(mobile: String): String? = codes[mobile]

    /** Sends a server-side hub event (sync, tilesArray, tileClick, showMessage, showVideo, closeApp...) to every client. */
    fun sendToAll(method: String, payload: Any) = hub.sendToAll(method, gson.toJsonTree(payload))

    private fun handle(req: RecordedRequest): MockResponse {
        val url = req.requestUrl!!
        val path = url.encodedPath.trim('/').let { URLDecoder.decode(it, "UTF-8") }
        if (path.startsWith("AppuserHub", true)) return hub.handle(req)
        val key = "${req.method} ${path.lowercase()}"
        synchronized(this) { nextAnswer.remove(key) ?: url.queryParameter("data")?.let { nextAnswer.remove("$key ${methodOf(it).first}") } }?.let { return it }
        if (synchronized(this) { path.lowercase() in dropped }) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        val body = Buffer().also { req.body.copyTo(it) }
        val parts = parts(req, body)
        val user = userOf(req)
        synchronized(this) {
            return route(req.method ?: "GET", path, parts, user, url.queryParameter("data"), url.queryParameter("voteid"), body)
        }
    }

    private fun route(method: String, path: String, p: Parts, user: String, data: String?, voteId: String?, body: Buffer): MockResponse {
        val lower = path.lowercase()
        when {
            lower.startsWith("api/download/getbasedata/") -> return baseDataZip(path.substringAfterLast('/'), user)
            lower.startsWith("api/download/get/") -> return download(path.substringAfter("get/", path.substringAfterLast('/')))
            lower.startsWith("bank/req/") -> return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><p>پرداخت انجام نشد (unpaid)</p></body></html>")
            lower.startsWith("api/template/") -> return json(readJson("template/${path.substringAfterLast('/')}.json")
                .let { if (method == "POST") ok(it) else it })
        }
        return json(when (lower) {
            "api/login" -> login(method, user, p)
            "newservice/submitcode_2" -> register(user, JsonParser.parseString(body.readUtf8()).asJsonObject)
            "api/editprofile" -> {
                val prof = profile(user)
                prof.addProperty("fname", p["firstname"]); prof.addProperty("lname", p["lastname"])
                p.files["avatar"]?.let { prof.addProperty("pic", server.url("/api/download/get/" + saveUpload(it.first, it.second)).toString()) }
                ok(prof)
            }
            "api/sync" -> if (loggedOut.remove(user)) obj("result" to -2, "msg" to "logout") else sync(user, p["AccessId"]?.toIntOrNull(), p["DbVersion"])
            "newservice/request" -> if (method == "GET") newService(user, data ?: "") else record(user, "request", p, data)
            "api/contentstudied" -> {
                val id = p["id"]!!.toInt()
                views[id] = (views[id] ?: 0) + 1
                ok(obj("Updates" to listOf(social(id, user))))
            }
            "api/setlike" -> {
                val id = p["id"]!!.toInt()
                val set = likes.getOrPut(id) { HashSet() }
                if (p["liked"] == "true") set.add(user) else set.remove(user)
                ok(social(id, user))
            }
            "api/setbookmark" -> {
                val set = bookmarks.getOrPut(user) { LinkedHashSet() }
                val id = p["bookmarkid"]!!.toInt()
                if (p["bookstate"] == "true" || p["bookstate"] == "1") set.add(id) else set.remove(id)
                ok(obj("bookmarks" to set))
            }
            "api/buycontent" -> buy(user, p["id"]!!.toInt())
            "api/createinvoice" -> obj("result" to "0", "msg" to "unpaid: no payment was made")
            "api/getcomments", "api/externalfilecomment" -> commentsOf(p["id"] ?: "ex" + p["fileId"], user)
            "api/addcomment", "api/addexfilecomment" -> {
                val key = p["id"] ?: "ex" + p["fileId"]
                comments.getOrPut(key) { ArrayList() }.add(obj("id" to ++nextId, "commentId" to key,
                    "userAuthor" to name(user), "content" to (p["comment"] ?: p["text"]), "parentId" to key,
                    "date" to now(), "user" to user))
                commentsOf(key, user)
            }
            "api/getforums" -> {
                val lastId = p["lastid"]?.toIntOrNull() ?: 0
                obj("result" to "1", "comments" to forumOf(p["id"]!!.toInt()).filter { it["id"].asInt > lastId }.map { hub.asComment(it, user) })
            }
            "api/sendmessageforum", "api/addforumdtl" -> {
                val msg = hub.postForum(user, p["forumid"]!!.toInt(), p["text"] ?: "", p["reply"]?.toIntOrNull() ?: 0, 0, null)
                val lastId = p["lastid"]?.toIntOrNull() ?: 0
                obj("result" to msg["id"].asString, "param_1" to (p["localid"] ?: ""), "param_2" to msg["date"].asString,
                    "comments" to forumOf(msg["forumId"].asInt).filter { it["id"].asInt > lastId }.map { hub.asComment(it, user) })
            }
            "api/uploadfile" -> {
                val f = p.files.values.first()
                obj("result" to "1", "fileId" to saveUpload(f.first, f.second), "fileTitle" to p["fileTitle"])
            }
            "api/vote" -> obj("result" to "1", "data" to hub.survey(voteId!!.toInt(), user))
            "api/saveformdata" -> {
                val id = ++nextId
                forms[id] = obj("id" to id, "formId" to p["id"]!!.toInt(), "fields" to p.fields - "id", "user" to user)
                ok(obj("id" to id))
            }
            "api/getexam" -> ok(readJson("exam.json"))
            "api/firebase", "api/setlog", "api/setrate", "api/addfeedback", "api/addanswer", "api/invite",
            "api/call", "api/requestcheck", "newservice/requestcode", "api/setexfilelike" ->
                record(user, lower.substringAfter('/'), p, body.readUtf8().ifEmpty { null })
            else -> return json(obj("result" to 0, "msg" to "not found: $path"), 404)
        })
    }

    // ---- the method carried in Newservice/Request?data= (Utils.getMethode in its plain form) ----

    /**
     * Reads the method name and its parameters from the plain `data` parameter: "name&Key=v&..."
     * or "method=name&Key=v&...". Kept in one place so it can follow Utils.getMethode.
     */
    internal fun methodOf(data: String): Pair<String, Map<String, String>> {
        val pairs = data.split('&').filter { it.isNotEmpty() }.map { it.substringBefore('=') to it.substringAfter('=', "") }
        val params = pairs.toMap()
        val name = params["method"] ?: pairs.firstOrNull()?.first ?: ""
        return name to params
    }

    /**
     * The user the request's token names (Utils.getuserToken in its plain form: the mobile number),
     * sent as the header "token" on REST calls and as the query "token" on the hub's URL.
     */
    internal fun userOf(req: RecordedRequest): String =
        req.getHeader("token") ?: req.requestUrl!!.queryParameter("token") ?: "guest"

    private fun newService(user: String, data: String): JsonObject {
        val (name, params) = methodOf(data)
        val tileId = params["TileId"]?.toIntOrNull() ?: 0
        return when (name) {
            "get_child_likes" -> ok(JsonArray().also { a -> tiles.filter { it["parentId"].asInt == tileId }.forEach { a.add(social(it["serverId"].asInt, user)) } })
            "get_live" -> ok(JsonArray().also { a -> childTiles(tileId, user).forEach { a.add(it) } }).also { it.addProperty("param_2", "") }
            "request_check", "upload" -> record(user, name, Parts(params.toMutableMap(), HashMap()), data)
            else -> sync(user, null).also { s ->  // the sync-like methods: profile, score, messages, update info
                val d = s["data"].asJsonObject
                d.addProperty("Remaining", d["remaining"].asLong)
                d.addProperty("Pic", d["pic"].asString)
                d.add("rolets", school["rolets"])
                d.add("Messages", school["messages"]) // the school office's messages to its users
            }
        }
    }

    // ---- login, profile, sync ----

    private fun login(method: String, user: String, p: Parts): JsonObject {
        if (method == "GET") {
            codes[user] = (10000..99999).random().toString()
            return obj("result" to 1, "msg" to "code sent", "data" to obj("registered" to profiles.containsKey(user)))
        }
        if (p["vCode"] != codes[user]) return obj("result" to 0, "msg" to "wrong code")
        val prof = profile(user)
        p["fname"]?.takeIf { it.isNotEmpty() }?.let { prof.addProperty("fname", it) }
        p["lname"]?.takeIf { it.isNotEmpty() }?.let { prof.addProperty("lname", it) }
        return ok(prof)
    }

    private fun register(user: String, sent: JsonObject): JsonObject {
        val prof = profile(user)
        sent.entrySet().forEach { (k, v) -> prof.add(k, v) }
        return ok(prof)
    }

    internal fun profile(user: String): JsonObject = profiles.getOrPut(user) {
        obj("mobile" to user, "fname" to "", "lname" to "", "pic" to "", "score" to school["score"].asInt,
            "accessId" to school["access"].asJsonArray[0].asJsonObject["id"].asInt)
    }

    internal fun name(user: String) = profile(user).let { "${it["fname"].asString} ${it["lname"].asString}".trim().ifEmpty { user } }

    private fun sync(user: String, accessId: Int?, dbVersion: String? = null): JsonObject {
        val prof = profile(user)
        if (accessId != null && accessId != 0) prof.addProperty("accessId", accessId)
        val d = JsonObject()
        listOf("fileName", "folder", "setting", "menus", "access", "template", "rows", "childes", "versionCode", "forceUpgrade", "updateTips")
            .forEach { d.add(it, school[it]) }
        listOf("fname", "lname", "pic", "score", "accessId").forEach { k -> prof[k]?.let { d.add(k, it) } } // a profile without a picture answers no pic
        d.addProperty("remaining", prof["score"].asLong)
        d.addProperty("dbUpdate", dbVersion != school["updateTips"].asString) // the base data changed since the app's copy
        val mine = paid[user] ?: emptySet<Int>()
        // The tiles this user has paid for (the app zeroes their price) and whose prerequisite the
        // server has lifted for this user (none: the app opens prerequisites from its own click logs).
        d.add("price", gson.toJsonTree(mine))
        d.add("preRequest", gson.toJsonTree(emptyList<Int>()))
        d.add("bookmarks", gson.toJsonTree(bookmarks[user] ?: emptySet<Int>()))
        d.add("favs", gson.toJsonTree(likes.filter { user in it.value }.keys))
        return obj("result" to 1, "msg" to prof["score"].asInt, "data" to d)
    }

    private fun buy(user: String, tileId: Int): JsonObject {
        val tile = tiles.first { it["serverId"].asInt == tileId }
        val isPaid = paid[user]?.contains(tileId) == true
        val tr = if (isPaid) listOf(obj("tileId" to tileId, "price" to tile["price"].asLong, "dateTime" to now())) else emptyList()
        return obj("result" to (if (isPaid) 1 else -1), "msg" to (if (isPaid) "paid" else "unpaid: no payment was made"),
            "data" to obj("Remaining" to profile(user)["score"].asLong, "Transactions" to tr))
    }

    // ---- likes, comments, forum ----

    internal fun social(tileId: Int, user: String) = obj("TileId" to tileId, "serverId" to tileId,
        "LikeCnt" to (likes[tileId]?.size ?: 0), "Liked" to (likes[tileId]?.contains(user) == true),
        "CmCount" to (comments[tileId.toString()]?.size ?: 0), "ViewCount" to (views[tileId] ?: 0))

    /** A tile as the app imports it, with the social counts as they stand now and "{files}" in its eventData as this server's file address. */
    private fun tileNow(t: JsonObject, user: String): JsonObject = t.deepCopy().also {
        it.addProperty("eventData", t["eventData"].asString.replace("{files}", server.url("/api/download/get/").toString()))
        val s = social(t["serverId"].asInt, user)
        it.add("likeCount", s["LikeCnt"]); it.add("liked", s["Liked"]); it.add("cmCount", s["CmCount"]); it.add("viewCount", s["ViewCount"])
    }

    private fun childTiles(parentId: Int, user: String) = tiles.filter { it["parentId"].asInt == parentId }.map { tileNow(it, user) }

    private fun commentsOf(key: String, user: String) = obj("result" to "1", "comments" to (comments[key] ?: emptyList<JsonObject>())
        .map { c -> c.deepCopy().also { it.addProperty("isMyMessage", it.remove("user").asString == user) } })

    internal fun forumOf(forumId: Int) = forum.getOrPut(forumId) { ArrayList() }

    internal fun newId() = ++nextId

    // ---- files ----

    private fun saveUpload(name: String, bytes: ByteArray): String {
        val stored = "${++nextId}_" + name.substringAfterLast('/')
        uploads[stored] = bytes
        return stored
    }

    private fun download(name: String): MockResponse {
        val bytes = uploads[name] ?: File(contentDir, "files/$name").takeIf { it.isFile && !name.contains("..") }?.readBytes()
            ?: return json(obj("result" to 0, "msg" to "no file $name"), 404)
        return MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(bytes))
    }

    /**
     * The base data packed with the app key as password: "<prefix>_BaseData.txt" (the sync data)
     * and one JSON array of tiles a page, for a request named "<prefix>_Small.zip" or
     * "<prefix>_Splited.zip".
     */
    private fun baseDataZip(name: String, user: String): MockResponse {
        val prefix = name.substringBefore('_').removeSuffix(".zip")
        val out = ByteArrayOutputStream()
        ZipOutputStream(out, appKey.toCharArray()).use { zip ->
            fun put(entry: String, text: String) {
                zip.putNextEntry(ZipParameters().apply {
                    fileNameInZip = entry; isEncryptFiles = true; encryptionMethod = EncryptionMethod.ZIP_STANDARD
                })
                zip.write(text.toByteArray()); zip.closeEntry()
            }
            put("${prefix}_BaseData.txt", sync(user, null)["data"].toString())
            tiles.groupBy { it["parentId"].asInt }.forEach { (page, list) ->
                put("tiles_$page.json", gson.toJson(list.map { tileNow(it, user) }))
            }
        }
        return MockResponse().setHeader("Content-Type", "application/zip").setBody(Buffer().write(out.toByteArray()))
    }

    // ---- helpers ----

    private fun record(user: String, kind: String, p: Parts, raw: String?): JsonObject {
        val entry = obj("kind" to kind, "user" to user, "date" to now(), "fields" to p.fields, "files" to p.files.mapValues { saveUpload(it.value.first, it.value.second) })
        raw?.let { entry.addProperty("raw", it) }
        received.add(entry)
        return obj("result" to 1, "msg" to "received", "message" to "received", "data" to obj("id" to newId()))
    }

    internal fun readJson(name: String): JsonElement = JsonParser.parseString(File(contentDir, name).readText())

    internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
        JsonObject().also { o -> pairs.forEach { (k, v) -> o.add(k, if (v is JsonElement) v else gson.toJsonTree(v)) } }

    private fun ok(data: Any) = obj("result" to 1, "msg" to "ok", "data" to data)

    internal fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun json(body: JsonElement, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    /** A request's fields: multipart parts (files apart), form fields, or query parameters. */
    class Parts(val fields: MutableMap<String, String>, val files: MutableMap<String, Pair<String, ByteArray>>) {
        operator fun get(name: String): String? = fields[name]
    }

    private fun parts(req: RecordedRequest, body: Buffer): Parts {
        val fields = HashMap<String, String>()
        val files = HashMap<String, Pair<String, ByteArray>>()
        val type = req.getHeader("Content-Type") ?: ""
        val url = req.requestUrl!!
        url.queryParameterNames.forEach { fields[it] = url.queryParameter(it) ?: "" }
        if (type.startsWith("multipart/")) {
            MultipartReader(body.clone(), type.substringAfter("boundary=").trim('"')).use { r ->
                while (true) {
                    val part = r.nextPart() ?: break
                    val cd = part.headers["Content-Disposition"] ?: ""
                    val name = Regex("name=\"([^\"]*)\"").find(cd)?.groupValues?.get(1) ?: continue
                    val fileName = Regex("filename=\"([^\"]*)\"").find(cd)?.groupValues?.get(1)
                    if (fileName != null) files[name] = fileName to part.body.readByteArray() else fields[name] = part.body.readUtf8()
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            body.clone().readUtf8().split('&').filter { it.isNotEmpty() }.forEach {
                fields[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        }
        return Parts(fields, files)
    }
}
