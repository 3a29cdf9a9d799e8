/*
 * Lazily builds one Retrofit client, kept in the companion object, and exposes the AppOnAPI proxy
 * made from it. The first read of api builds retrofit, which in turn sets up the Jackson mapper,
 * the lenient Gson instance and an OkHttp client with timeouts and an authentication interceptor.
 * Kotlin's default lazy is synchronized, so concurrent first reads still build each object once.
 */
package org.welvoria.school.mvvm.data.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.welvoria.school.controller.api.ApiService

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

class RetrofitInstance {
    companion object {
        private val retrofit by lazy {
            val mapper = ObjectMapper()
            mapper.run {
                // Unknown JSON properties are ignored, a single value is accepted where an array
                // is expected, and an empty array can bind to a null object.
                configure(DeserializationFeature.UNWRAP_ROOT_VALUE, false)
                configure(SerializationFeature.WRAP_ROOT_VALUE, false)
                configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
                enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT)
            }
            // Lenient parsing accepts some malformed JSON, such as unquoted names.
            val gson = GsonBuilder().setLenient().create()

            // A connection may take up to one minute, a read may stall for 30 seconds and a write
            // for 15 seconds. AuthenticateInterceptor runs on every request this client sends.
            val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(AuthenticateInterceptor())
                .build()
            // Retrofit asks converter factories in the order they were added, so Gson is consulted
            // before Jackson.
            Retrofit.Builder()
                .baseUrl(ApiService.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .client(client)
                .build()
        }
        val api: AppOnAPI by lazy {
            retrofit.create(AppOnAPI::class.java)
        }
    }
}
