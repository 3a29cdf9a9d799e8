package org.welvoria.school.mvvm.ui.fragment.discuss

/** A picture or video of the phone's gallery, by its file path. */
data class GalleryPics(val path: String)
