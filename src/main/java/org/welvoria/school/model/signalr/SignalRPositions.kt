/*
 * Gives each position an Int code from 0 to 7.
 */
package org.welvoria.school.model.signalr

enum class SignalRPositions(val value: Int){
    HOME(0),
    DISCUSS(1),
    COMMENT(2),
    VIDEO(3),
    EXAM(4),
    GALLERY(5),
    PROFILE(6),
    WEB_VIEW(7)
    ;

    companion object {
        /**
         * Returns the constant with that code; any code outside 0..7 throws
         * NoSuchElementException.
         */
        fun valueOf(value: Int): SignalRPositions = SignalRPositions.values().first { it.value == value }
    }
}
