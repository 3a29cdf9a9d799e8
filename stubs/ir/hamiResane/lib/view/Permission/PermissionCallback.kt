// Replacement for the unserved ir.hamiResane.lib.view.Permission.PermissionCallback, written from the app's callers.
package ir.hamiResane.lib.view.Permission

/** MPermission's answer: per permission granted or denied, then finish (all granted) or close. */
interface PermissionCallback {
    fun onClose()
    fun onFinish()
    fun onDeny(permission: String, position: Int)
    fun onGuarantee(permission: String, position: Int)
}
