/*
 * A single shared click listener whose onClick ignores every click.
 */
package org.welvoria.school.controller.extention

import android.view.View

object PermissionMessageClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }//this is empty
}
