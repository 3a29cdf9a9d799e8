/*
 * Base fragment that takes its host as a navigation callback on attach and shows snackbars with an
 * OK action. Hosts implement FragmentNavigation so fragments can push, pop or stack screens.
 */
package org.welvoria.school.controller.core

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import org.welvoria.school.R

open class BaseFragment : Fragment() {

    /**
     * Set only in onAttach when the host implements FragmentNavigation; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mFragmentNavigation: FragmentNavigation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentNavigation) {
            mFragmentNavigation = context
        }
    }

    fun showSnackBar(
        context: Context,
        view: View,
        message: String,
        duration: Int = Snackbar.LENGTH_LONG
    ) {

        // The empty listener means tapping OK only dismisses the bar, as Snackbar does after any
        // action click.
        Snackbar.make(view, message, duration)
            /** This action will be on click ok listener on snackbar */
            .setAction(context.getString(R.string.ok_btn), View.OnClickListener { }).show()

    }

    interface FragmentNavigation {
        fun pushFragment(fragment: Fragment)
        fun popFragment()
        fun pushFragmentSaveCurrent(fragment: Fragment)
    }

    interface CommonFunctions {
        fun customOnBackPress(): Boolean
    }
}
