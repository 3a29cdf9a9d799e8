package org.welvoria.school.v2.data.model.remote.response.comment

import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/**
 * The answer of api/UploadFile: fileId names the stored file on the server.
 */
class MediaFileResponse(val fileId: String = "") : BaseResponses()
