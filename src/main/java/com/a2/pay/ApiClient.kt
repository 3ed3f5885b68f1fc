/*
 * Picks the server every request goes to. A system property can replace the built-in default,
 * url() moves URLs written against the default onto it, and create() roots Retrofit services
 * there, so both request paths follow one setting.
 */
package com.a2.pay

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one server-address setting. The code names https://payments.example/; the system property
 * "a2pay.server" (a base URL ending in "/") points every call, CallResAPIPOSTMethod's and
 * Retrofit's, at another server.
 */
object ApiClient {
    const val DEFAULT_SERVER = "https://payments.example/"

    /**
     * getProperty with a default value never returns null, so the !! cannot throw here.
     */
    fun server(): String = System.getProperty("a2pay.server", DEFAULT_SERVER)!!

    /** Moves a URL written against the default server onto the configured one. */
    fun url(url: String): String =
        if (url.startsWith(DEFAULT_SERVER)) server() + url.substring(DEFAULT_SERVER.length) else url

    /** The app's Retrofit client: Gson replies, base URL from the setting. */
    fun <T> create(service: Class<T>): T =
        Retrofit.Builder().baseUrl(server())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(service)
}
