// Replacement for the unserved ir.hamiResane.lib.StackFragment.FragNavTransactionOptions, written
// from the app's callers.
package ir.hamiResane.lib.StackFragment

import androidx.annotation.AnimRes

/** The animations of FragNavController's transactions. */
class FragNavTransactionOptions private constructor(
    val enter: Int, val exit: Int, val popEnter: Int, val popExit: Int
) {
    class Builder {
        private var anims = intArrayOf(0, 0, 0, 0)

        fun customAnimations(@AnimRes enter: Int, @AnimRes exit: Int, @AnimRes popEnter: Int, @AnimRes popExit: Int) =
            apply { anims = intArrayOf(enter, exit, popEnter, popExit) }

        fun build() = FragNavTransactionOptions(anims[0], anims[1], anims[2], anims[3])
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
