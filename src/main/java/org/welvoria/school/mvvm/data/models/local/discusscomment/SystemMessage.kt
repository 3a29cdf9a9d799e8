package org.welvoria.school.mvvm.data.models.local.discusscomment

/**
 * A forum system notice pushed over SignalR ("systemMessage"); body is the text shown.
 */
data class SystemMessage(var body: String = "")
