/*
 * Builds the Retrofit client for the maps API defined by MapsApiServices, set up the same way as
 * the main API client.
 */
package app.welritix.com.api

import app.welritix.com.utils.Konstanta

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object MapsRepository {

    /**
     * The base URL is the welritix.maps.url system property when it is set, and Konstanta.MapURL
     * otherwise. A new client with 60-second timeouts is built on every call.
     */
    fun create(): MapsApiServices {
        val okhttpClient = OkHttpClient().newBuilder()
        okhttpClient.networkInterceptors().add(loggingInterceptor())
        okhttpClient.connectTimeout(60, TimeUnit.SECONDS)
        okhttpClient.readTimeout(60, TimeUnit.SECONDS)

        return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("welritix.maps.url", Konstanta.MapURL))
                .client(okhttpClient.build())
                .build()
                .create(MapsApiServices::class.java)
    }

    /**
     * This is a separate copy of the logging setup, also at level NONE, so changing it affects
     * only the maps client.
     */
    fun loggingInterceptor() : HttpLoggingInterceptor {
        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.NONE
        return logger
    }
}
