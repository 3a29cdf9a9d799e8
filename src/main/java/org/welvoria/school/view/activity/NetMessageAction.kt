/*
 * Runnable that calls getData on the given SplashActivity, posted while the network is
 * unavailable.
 */
package org.welvoria.school.view.activity

class NetMessageAction(private val activity: SplashActivity) : Runnable {
    override fun run() {
        activity.apply {
            getData()
        }
    }
}
