/*
 * Shorthands that set a view to GONE or VISIBLE.
 */
package org.welvoria.school.v2.utils

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}
