package org.welvoria.school.model

/**
 * A page of the home screen: its rows and the page background (a colour, an image or a Lottie
 * json) and the video played before it.
 */
class PageAdapterModel {
    var rows: ArrayList<RowAdapterModel> = ArrayList()
    var backgroundColor: String? = ""
    var backgroundImage: String? = ""
    var beforeVideo: String? = ""
}
