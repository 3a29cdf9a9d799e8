package org.welvoria.school.mvvm.data.models.local.discusscomment

/**
 * The argument of the hub method sendForumMessage: the same values api/SendMessageForum takes,
 * with the message's type and its uploaded file (eventData) for attachments.
 */
data class SignalRSendComment(
    var text: String = "",
    var forumId: String = "",
    var lastId: Int = 0,
    var reply: Int = 0,
    var localId: Int = 0,
    var messageType: Int = 0,
    var eventData: EventData? = null
)
