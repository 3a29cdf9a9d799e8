/*
 * Data holder for id, link and title, each with a default.
 */
package org.welvoria.school.model.signalr

data class SignalRExFileData (
    var id: Int = 0,
    var link: String = "",
    var title: String = "",
)
