/*
 * Holds a no-argument callback that runs loadAppData when invoked.
 */
package org.welvoria.school.view

import org.welvoria.school.controller.extention.loadAppData

val NetRunnableMsgCallback:()->Unit={
    loadAppData()
}
