package org.welvoria.school.mvvm.ui.fragment.discuss

/** A message for the forum's list; alert plays the message sound. */
class DiscussMessage(val msg: String, val alert: Boolean)
