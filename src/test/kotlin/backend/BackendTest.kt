package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import net.lingala.zip4j.ZipFile
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class BackendTest {

    private val backend = Backend("test-key")
    private lateinit var base: String
    private val http = OkHttpClient()

    @Before
    fun start() {
        base = backend.start()
    }

    @After
    fun stop() = backend.shutdown()

    private fun post(path: String, vararg parts: Pair<String, String>): JsonObject {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        parts.forEach { body.addFormDataPart(it.first, it.second) }
        val req = Request.Builder().url(base + path).header("mobile", "09120000001").post(body.build()).build()
        return http.newCall(req).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    private fun hub(mobile: String, events: LinkedBlockingQueue<Pair<String, JsonElement>>): HubConnection {
        val hub = HubConnectionBuilder.create(base + "AppuserHub?mobile=$mobile").build()
        hub.on("MessageReceived", { name: String, data: JsonElement -> events.add(name to data) }, String::class.java, JsonElement::class.java)
        hub.start().blockingAwait(10, TimeUnit.SECONDS)
        hub.invoke("setPosition", mapOf("position" to 1, "value" to 41)).blockingAwait(10, TimeUnit.SECONDS)
        return hub
    }

    @Test
    fun syncLikeCommentForumAndBaseData() {
        val sync = post("api/sync", "DbVersion" to "0", "AppVersion" to "1", "AccessId" to "0")
        assertEquals(1, sync["result"].asInt)
        assertEquals("school.zip", sync["data"].asJsonObject["fileName"].asString)
        assertEquals(0, sync["data"].asJsonObject["price"].asJsonArray.size())
        backend.markPaid("09120000001", 25)
        val paid = post("api/sync", "DbVersion" to "0", "AppVersion" to "1", "AccessId" to "0")
        assertEquals(listOf(25), paid["data"].asJsonObject["price"].asJsonArray.map { it.asInt })

        post("api/SetLike", "id" to "21", "liked" to "true")
        val studied = post("api/ContentStudied", "id" to "21")["data"].asJsonObject["Updates"].asJsonArray[0].asJsonObject
        assertEquals(1, studied["LikeCnt"].asInt)
        assertTrue(studied["Liked"].asBoolean)

        post("api/AddComment", "id" to "21", "comment" to "Nice lesson")
        val comment = post("api/GetComments", "id" to "21")["comments"].asJsonArray[0].asJsonObject
        assertEquals("Nice lesson", comment["content"].asString)

        val mine = LinkedBlockingQueue<Pair<String, JsonElement>>()
        val theirs = LinkedBlockingQueue<Pair<String, JsonElement>>()
        val sender = hub("09120000001", mine)
        val other = hub("09120000002", theirs)
        sender.send("sendForumMessage", mapOf("text" to "Hello class", "forumId" to 41, "localId" to 7))
        val delivered = generateSequence { mine.poll(10, TimeUnit.SECONDS) }.first { it.first == "deliverForumMessage" }
        assertEquals("7", delivered.second.asJsonObject["param_1"].asString)
        val added = generateSequence { theirs.poll(10, TimeUnit.SECONDS) }.first { it.first == "discussAddMessage" }
        assertEquals("Hello class", added.second.asJsonObject["comment"].asString)
        sender.stop().blockingAwait()
        other.stop().blockingAwait()

        val dir = Files.createTempDirectory("basedata").toFile()
        val zip = File(dir, "school.zip")
        http.newCall(Request.Builder().url(base + "api/download/GetBaseData/school_Small.zip").build()).execute()
            .use { zip.writeBytes(it.body!!.bytes()) }
        ZipFile(zip, "test-key".toCharArray()).extractAll(File(dir, "CpData").path)
        assertTrue(File(dir, "CpData/school_BaseData.txt").isFile)
        val home = JsonParser.parseString(File(dir, "CpData/tiles_0.json").readText()).asJsonArray
        assertEquals("slider", home[0].asJsonObject["event"].asString)
        dir.deleteRecursively()
    }
}
