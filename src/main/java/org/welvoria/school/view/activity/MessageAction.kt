/*
 * Runnable that calls getData on the given SplashActivity, posted as a one-second retry.
 */
package org.welvoria.school.view.activity

class MessageAction(private val activity: SplashActivity) : Runnable {
    override fun run() {
        activity.apply {
            getData()
        }
    }
}
