package org.welvoria.school.mvvm.data.models.remote.response.discusscomment

import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/**
 * A forum answer: the messages, or for a sent message param_1 its local id (the text when sent
 * through api/SendMessageForum), param_2 its date and result its server id.
 */
class DiscussCommentResponse(
    val comments: List<DiscussComments>? = null,
    val param_1: String? = null,
    val param_2: String? = null
) : BaseResponses()
