/*
 * Receipt payment kinds, each carrying an integer value.
 */
package org.welvoria.school.mvvm.data.models.local.receipt

enum class PaymentType(val value: Int) {
    ONLINE(1)
}
