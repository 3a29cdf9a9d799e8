package org.welvoria.school.controller.utils

import org.welvoria.school.controller.MApp
import org.welvoria.school.model.AccessGroups

/** Marks the group with accessId as the selected one of the list and stores the list. */
suspend fun checkAccessGroup(list: List<AccessGroups>, accessId: Int) {
    list.forEach { it.isSelected = if (it.accessId == accessId) 1 else 0 }
    MApp.database!!.accessGroupsDao.deleteAndInsertAccess(list)
}

/** Selects the stored access group with this id. */
suspend fun setSelectedAccess(accessId: Int) =
    checkAccessGroup(MApp.database!!.accessGroupsDao.getAccessGroups(), accessId)

@JvmName("setSelectedAccessOf")
suspend fun Int.setSelectedAccess() = setSelectedAccess(this)
