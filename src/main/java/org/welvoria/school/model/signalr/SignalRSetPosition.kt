/*
 * Holds two required Ints, position and value, with no defaults.
 */
package org.welvoria.school.model.signalr

data class SignalRSetPosition (
    var position : Int,
    var value : Int
)
