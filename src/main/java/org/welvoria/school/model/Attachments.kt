/*
 * Plain holder for an attachment's ids, file path and title; it is not a Room entity.
 */
package org.welvoria.school.model

data class Attachments(var id: Int = 0, var attachmentId: Int = 0, var filePath: String = "", var title: String = "")
