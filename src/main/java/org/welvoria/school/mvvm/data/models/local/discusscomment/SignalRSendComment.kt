package org.welvoria.school.mvvm.data.models.local.discusscomment

/**
 * The argument of the hub method sendForumMessage: the same values api/SendMessageForum takes.
 */
data class SignalRSendComment(
    var text: String = "",
    var forumId: String = "",
    var lastId: Int = 0,
    var reply: Int = 0,
    var localId: Int = 0
)
