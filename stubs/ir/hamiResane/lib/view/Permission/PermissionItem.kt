// Replacement for the unserved ir.hamiResane.lib.view.Permission.PermissionItem, written from the app's callers.
package ir.hamiResane.lib.view.Permission

import androidx.annotation.DrawableRes

/** A permission to ask for, the name shown for it and its icon. */
class PermissionItem(val permission: String, val name: String, @DrawableRes val icon: Int)
