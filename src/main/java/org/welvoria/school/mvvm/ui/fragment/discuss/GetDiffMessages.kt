package org.welvoria.school.mvvm.ui.fragment.discuss

import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments

/** The argument of the hub method getDiffMessage: the forum, its last known id and the unsent messages. */
class GetDiffMessages(val forumId: Int, val lastId: Int, val pending: ArrayList<DiscussComments> = ArrayList())
