/*
 * A no-argument function object whose invoke does nothing.
 */
package org.welvoria.school.controller.extention

internal object EmptyLoadImageAction : Function0<Unit> {
    override fun invoke() {}
}
