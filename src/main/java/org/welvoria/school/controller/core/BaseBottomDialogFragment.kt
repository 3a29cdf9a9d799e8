/*
 * A bottom sheet base that takes its host activity as FragmentNavigation when attached, so
 * subclasses can push or pop screens through it.
 */
package org.welvoria.school.controller.core

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet that opens screens through its host's fragment stack, as BaseFragment does. */
open class BaseBottomDialogFragment : BottomSheetDialogFragment() {

    /**
     * This stays uninitialised when the host does not implement FragmentNavigation, and reading it
     * then throws.
     */
    lateinit var mFragmentNavigation: FragmentNavigation

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentNavigation) {
            mFragmentNavigation = context
        }
    }

    interface FragmentNavigation {
        fun dialogPushFragment(fragment: Fragment)
        fun dialogPushFragmentSaveCurrent(fragment: Fragment)
        fun dialogPopFragment()
    }
}
