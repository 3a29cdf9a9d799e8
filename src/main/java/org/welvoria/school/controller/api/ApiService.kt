package org.welvoria.school.controller.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.GsonBuilder

import android.os.Handler
import android.os.Looper

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

object ApiService {

    /**
     * The backend's address: the setting "school.baseUrl" (a system property), else the given
     * address. Retrofit takes it once, when this object is first used.
     */
    val baseUrl: String
        get() {
            return System.getProperty("school.baseUrl", "https://203.0.113.10/")

        }

    @get:JvmName("file")
    val file: String
        get() {
            return baseUrl + "api/download/get/"
        }

    fun getFile(): String = file




    val gson = GsonBuilder()
            .setLenient()
            .create()

    private val objectMapper: ObjectMapper
        get() {
            val mapper = ObjectMapper()
            mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, false)
            mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, false)
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            mapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            mapper.enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT)
            return mapper
        }

    private var okHttpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES) // connect timeout
            .readTimeout(30, TimeUnit.SECONDS)    // socket timeout
            .writeTimeout(15, TimeUnit.SECONDS)  // timeout on a single IO operation.
            .build()

    // Callbacks run on the main thread, as Retrofit itself arranges on a device.
    private val retrofit: Retrofit = Retrofit.Builder().baseUrl(baseUrl)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .client(okHttpClient)
            .build()

    @get:JvmName("apiInterface")
    val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)

    fun getApiInterface(): ApiInterface = apiInterface

}
