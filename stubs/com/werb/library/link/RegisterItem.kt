// Replacement for the unserved com.werb.library RegisterItem, written from the app's callers.
package com.werb.library.link

import androidx.annotation.LayoutRes
import com.werb.library.MoreViewHolder
import com.werb.library.action.MoreClickListener

/** A row layout, the holder that binds it and the listener its clicks go to. */
class RegisterItem @JvmOverloads constructor(
    @LayoutRes val layout: Int,
    val holder: Class<out MoreViewHolder<*>>,
    val clickListener: MoreClickListener? = null
)
