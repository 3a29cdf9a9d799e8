package org.welvoria.school.model

/**
 * What the main screen is built from, gathered from the stored notifications, drawers, settings
 * and profile.
 */
class AppDetails(
    var notifications: List<Notification>?,
    var drawerList: MutableList<Drawer>?,
    var settings: Settings?,
    var profile: Profile?,
    var score: Int
)
