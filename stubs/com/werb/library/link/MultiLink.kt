// Replacement for the unserved com.werb.library MultiLink, written from the app's callers.
package com.werb.library.link

/** Chooses the row (layout and holder) for one item. */
abstract class MultiLink<T> {
    abstract fun link(data: T): RegisterItem
}
