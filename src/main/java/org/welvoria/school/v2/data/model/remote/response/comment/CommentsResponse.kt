/*
 * A base server answer that may also hold a list of Comments, null when absent.
 */
package org.welvoria.school.v2.data.model.remote.response.comment

import org.welvoria.school.mvvm.data.models.local.commnet.Comments
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

class CommentsResponse(val comments: List<Comments>? = null) : BaseResponses()
