/*
 * Fills four caller-owned Ref holders in turn from the app and profile DAOs, so a suspending
 * caller can read the settings, notifications, profile and drawers afterwards.
 */
package org.welvoria.school.view

import kotlin.jvm.internal.Ref
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.dao.AppDetailsDao
import org.welvoria.school.model.dao.ProfileDao

suspend fun loadAppDetails(settings: Ref.ObjectRef<Settings>, appDao: AppDetailsDao, notifications: Ref.ObjectRef<List<*>>, profile: Ref.ObjectRef<Profile>, profileDao: ProfileDao, drawers: Ref.ObjectRef<List<*>>) {
    // The holders are filled in order, so if a DAO call throws, the later holders keep their old
    // values.
    settings.element = appDao.getSettings()
    notifications.element = appDao.getNotifications()
    profile.element = profileDao.getProfile()
    drawers.element = appDao.getDrawers()
}
