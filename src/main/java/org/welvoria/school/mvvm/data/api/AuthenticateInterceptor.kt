package org.welvoria.school.mvvm.data.api

import ir.hamiResane.lib.Utils
import okhttp3.Interceptor
import okhttp3.Response
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getMobile

/**
 * Adds the user's token to every request of RetrofitInstance, whose calls carry no token of their
 * own.
 */
class AuthenticateInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.appKey)
            .forEach { (name, value) -> request.header(name, value) }
        return chain.proceed(request.build())
    }
}
