/*
 * Stand-in for the backend's SignalR hub AppuserHub, part of the Backend stand-in: the JSON hub
 * protocol over a MockWebServer WebSocket (handshake, invocations type 1, completions type 3, pings
 * type 6); the app's client skips negotiate and opens the WebSocket straight away.
 * Every event goes to the client as an invocation of "MessageReceived" with the arguments
 * [event name, payload], e.g. ["deliverForumMessage", {...}].
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString

/**
 * Any first message is taken as the handshake and answered with an empty object, whatever protocol
 * it names, unlike an ASP.NET Core SignalR server, which checks the requested protocol and answers
 * one it does not support with an error.
 */
class Hub(private val b: Backend) {

    internal class Conn(val id: String, val user: String, val socket: WebSocket) {
        var handshaken = false
        var position = -1
        var value = 0
    }

    internal val conns = LinkedHashMap<WebSocket, Conn>()
    private val pinger = Executors.newSingleThreadScheduledExecutor { Thread(it, "hub-ping").apply { isDaemon = true } }

    init {
        pinger.scheduleAtFixedRate({ synchronized(b) { conns.values.filter { it.handshaken }.forEach { frame(it, JsonObject().apply { addProperty("type", 6) }) } } },
            10, 10, TimeUnit.SECONDS)
    }

    fun close() {
        pinger.shutdownNow()
        synchronized(b) { conns.keys.toList() }.forEach { it.close(1000, null) }
    }

    fun handle(req: RecordedRequest): MockResponse {
        val user = b.userOf(req)
        val id = req.requestUrl!!.queryParameter("id") ?: UUID.randomUUID().toString()
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(b) { conns[webSocket] = Conn(id, user, webSocket) }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                synchronized(b) {
                    val c = conns[webSocket] ?: return
                    try {
                        text.split('\u001e').filter { it.isNotBlank() }.forEach { receive(c, JsonParser.parseString(it).asJsonObject) }
                    } catch (e: Exception) {
                        // When a hub method throws, the catch only logs it and no completion frame
                        // follows, so a client awaiting that invocation gets no answer, unlike a
                        // SignalR server, which sends a completion carrying the error.
                        System.err.println("hub: cannot answer $text: $e")
                    }
                }
            }

            // the Java client sends its frames as binary
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(webSocket, bytes.utf8())

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                gone(webSocket)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                gone(webSocket)
            }
        })
    }

    private fun gone(webSocket: WebSocket) {
        synchronized(b) { conns.remove(webSocket)?.let { if (it.position == FORUM) others(it, it.value, LEFT, member(it)) } }
    }

    fun sendToAll(method: String, payload: JsonElement) = synchronized(b) { conns.values.forEach { send(it, method, payload) } }

    private fun receive(c: Conn, msg: JsonObject) {
        if (!c.handshaken) {
            c.handshaken = true
            c.socket.send("{}\u001e")
            return
        }
        when (msg["type"]?.asInt) {
            1 -> {
                val args = msg["arguments"]?.asJsonArray ?: JsonArray()
                invoke(c, msg["target"].asString, if (args.size() > 0) args[0] else JsonObject())
                msg["invocationId"]?.let { frame(c, b.obj("type" to 3, "invocationId" to it)) }
            }
            7 -> c.socket.close(1000, null)
        }
    }

    /** The hub methods the app invokes; the app's own acknowledgements of server events are kept in received. */
    private fun invoke(c: Conn, target: String, a: JsonElement) {
        when (target) {
            "setPosition" -> {
                val o = a.asJsonObject
                if (c.position == FORUM) others(c, c.value, LEFT, member(c))
                c.position = o["position"].asInt
                c.value = o["value"].asInt
                if (c.position == FORUM) others(c, c.value, JOIN, member(c))
            }
            "sendForumMessage" -> forumMessage(c, a.asJsonObject, c.value)
            "getDiffMessage" -> {
                val o = a.asJsonObject
                val forumId = o["forumId"].asInt
                o["pending"]?.asJsonArray?.forEach { forumMessage(c, it.asJsonObject, forumId) }
                val lastId = o["lastId"]?.asInt ?: 0
                send(c, "discussAddMessageArray", JsonArray().also { arr ->
                    b.forumOf(forumId).filter { it["id"].asInt > lastId && it["user"].asString != c.user }.forEach { arr.add(asComment(it, c.user)) }
                })
            }
            "askOnlineMembers" -> send(c, "OnlineForum", JsonArray().also { arr -> inForum(a.asInt).forEach { arr.add(member(it)) } })
            "deleteMessage" -> b.forum.values.forEach { list ->
                val m = list.firstOrNull { it["id"].asInt == a.asInt && it["user"].asString == c.user } ?: return@forEach
                list.remove(m)
                inForum(m["forumId"].asInt).forEach { send(it, "DeleteMsgForum", m["id"]) }
            }
            "RequestDeleteMsgForum" -> {
                b.received.add(b.obj("kind" to "RequestDeleteMsgForum", "user" to c.user, "date" to b.now(), "messageId" to a))
                send(c, "systemMessage", b.obj("body" to "درخواست حذف پیام ثبت شد"))
            }
            "SetSurveys" -> {
                val s = b.surveys.first { sv -> sv["items"].asJsonArray.any { it.asJsonObject["id"].asInt == a.asInt } }
                b.votes.getOrPut(c.user) { HashMap() }[s["id"].asInt] = a.asInt
                send(c, "SetSurveys", survey(s["id"].asInt, c.user)["items"])
            }
            else -> b.received.add(b.obj("kind" to target, "user" to c.user, "date" to b.now(), "raw" to a))
        }
    }

    /** Stores a forum message sent over the hub; the sender gets its delivery, the forum's others the message. */
    private fun forumMessage(c: Conn, o: JsonObject, defaultForum: Int) {
        val forumId = str(o, "forumId", "forumid", "commentId")?.toIntOrNull() ?: defaultForum
        val reply = o["reply"]?.let { if (it.isJsonObject) it.asJsonObject["id"]?.asInt else it.asInt } ?: 0
        val msg = postForum(c.user, forumId, str(o, "text", "comment", "message") ?: "", reply,
            (str(o, "messageType", "commentType") ?: "0").toInt(), o["eventData"]?.takeIf { it.isJsonObject }?.asJsonObject, c)
        send(c, "deliverForumMessage", b.obj("result" to msg["id"].asString, "param_1" to (str(o, "localId", "localid", "id") ?: "0"),
            "param_2" to msg["date"].asString))
    }

    /** Adds a forum message (from the hub or REST) and hands it to the forum's other members. */
    internal fun postForum(user: String, forumId: Int, text: String, reply: Int, type: Int, eventData: JsonObject?, from: Conn? = null): JsonObject {
        val list = b.forumOf(forumId)
        val msg = b.obj("id" to b.newId(), "forumId" to forumId, "user" to user, "name" to b.name(user), "pic" to b.profile(user)["pic"],
            "comment" to text, "date" to b.now(), "messageType" to type, "eventData" to (eventData ?: JsonObject()),
            "reply" to b.obj("id" to reply, "txt" to (list.firstOrNull { it["id"].asInt == reply }?.get("comment")?.asString ?: "")))
        list.add(msg)
        inForum(forumId).filter { it !== from && it.user != user }.forEach { send(it, "discussAddMessage", asComment(msg, it.user)) }
        return msg
    }

    /** A forum message in the shape the app's DiscussComments reads. */
    internal fun asComment(m: JsonObject, user: String) = b.obj("id" to m["id"], "name" to m["name"], "comment" to m["comment"],
        "date" to m["date"], "pic" to m["pic"], "own" to (m["user"].asString == user), "reply" to m["reply"],
        "messageType" to m["messageType"], "eventData" to m["eventData"])

    /** A survey with its answers' counts and percentages and this user's choice (the app's Survey shape). */
    internal fun survey(id: Int, user: String): JsonObject {
        val s = b.surveys.first { it["id"].asInt == id }.deepCopy()
        val chosen = b.votes.values.mapNotNull { it[id] }
        s["items"].asJsonArray.forEach {
            val item = it.asJsonObject
            val n = chosen.count { v -> v == item["id"].asInt }
            item.addProperty("appUserCnt", n.toString())
            item.addProperty("answersPercentage", if (chosen.isEmpty()) 0f else n * 100f / chosen.size)
            item.addProperty("isselected", b.votes[user]?.get(id) == item["id"].asInt)
        }
        return s
    }

    private fun member(c: Conn) = b.obj("Id" to c.user.hashCode(), "connectionId" to c.id, "lastName" to b.name(c.user),
        "forumId" to c.value.toString(), "pic" to b.profile(c.user)["pic"])

    /** The connections whose position is the forum [forumId]. */
    private fun inForum(forumId: Int) = conns.values.filter { it.position == FORUM && it.value == forumId }

    private fun others(c: Conn, forumId: Int, event: String, payload: JsonElement) =
        inForum(forumId).filter { it !== c }.forEach { send(it, event, payload) }

    private fun str(o: JsonObject, vararg keys: String) = keys.firstNotNullOfOrNull { k -> o[k]?.takeIf { it.isJsonPrimitive }?.asString }

    private fun send(c: Conn, method: String, payload: JsonElement) =
        frame(c, b.obj("type" to 1, "target" to "MessageReceived", "arguments" to JsonArray().apply { add(method); add(payload) }))

    private fun frame(c: Conn, o: JsonObject) {
        c.socket.send(o.toString() + "\u001e")
    }

    private companion object {
        const val FORUM = 1  // SignalRPositions.DISCUSS
        const val JOIN = "JoinForum"
        const val LEFT = "LeftForum"
    }
}
