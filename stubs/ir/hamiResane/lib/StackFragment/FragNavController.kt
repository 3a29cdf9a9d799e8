// Replacement for the unserved ir.hamiResane.lib.StackFragment.FragNavController (a stack of
// fragments in one container), written from the app's callers.
package ir.hamiResane.lib.StackFragment

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The fragments shown in [containerId], the current one on top. pushFragment and
 * pushFragmentSaveCurrent keep the current one (detached) below the new one, and popFragment shows
 * it again. The root fragment is never popped. Each fragment's tag begins with its class's simple
 * name.
 */
class FragNavController(private val fm: FragmentManager, @IdRes private val containerId: Int) {

    private val stack = ArrayList<Fragment>()
    private var rootFragments: List<Fragment> = emptyList()
    private var count = 0
    var defaultTransactionOptions: FragNavTransactionOptions? = null

    val currentFrag: Fragment?
        get() = stack.lastOrNull()

    val isRootFragment: Boolean
        get() = stack.size <= 1

    val fragmentManagerForDialog: FragmentManager
        get() = fm

    fun setRootFragments(fragments: List<Fragment>) {
        rootFragments = fragments
    }

    /** Shows root fragment [index], or after a restart the stack saved in [state]. */
    fun initialize(index: Int, state: Bundle?) {
        stack.clear()
        state?.getStringArrayList(KEY_STACK)?.mapNotNullTo(stack) { fm.findFragmentByTag(it) }
        count = state?.getInt(KEY_COUNT) ?: 0
        if (stack.isEmpty()) pushFragment(rootFragments[index])
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArrayList(KEY_STACK, ArrayList(stack.map { it.tag }))
        outState.putInt(KEY_COUNT, count)
    }

    fun pushFragment(fragment: Fragment) = pushFragmentSaveCurrent(fragment)

    @JvmOverloads
    fun pushFragmentSaveCurrent(fragment: Fragment, options: FragNavTransactionOptions? = null, tag: String? = null) {
        val tx = fm.beginTransaction()
        options(options)?.let { tx.setCustomAnimations(it.enter, it.exit, it.popEnter, it.popExit) }
        currentFrag?.let { tx.detach(it) }
        tx.add(containerId, fragment, tag(fragment, tag)).commit()
        stack.add(fragment)
    }

    fun popFragment() = popFragments(1)

    /** Pops [n] fragments, stopping at the root one. */
    fun popFragments(n: Int) {
        if (n < 1 || isRootFragment) return
        val tx = fm.beginTransaction()
        options()?.let { tx.setCustomAnimations(it.popEnter, it.popExit) }
        repeat(minOf(n, stack.size - 1)) { tx.remove(stack.removeAt(stack.lastIndex)) }
        tx.attach(stack.last()).commit()
    }

    private fun options(given: FragNavTransactionOptions? = null) = given ?: defaultTransactionOptions

    private fun tag(fragment: Fragment, given: String?) = fragment.javaClass.simpleName + "_" + (given ?: (++count).toString())

    private companion object {
        const val KEY_STACK = "fragNavController.stack"
        const val KEY_COUNT = "fragNavController.count"
    }
}
