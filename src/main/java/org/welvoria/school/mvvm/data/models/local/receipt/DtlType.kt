/*
 * Receipt detail kinds, each identified by an integer value.
 */
package org.welvoria.school.mvvm.data.models.local.receipt

enum class DtlType(val value: Int) {
    TILE(1)
}
