/*
 * Builds the Retrofit client for the main API defined by RepoApiServices, which turns JSON into
 * objects with Gson.
 */
package app.welritix.com.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DataRepository {

    /**
     * Each call makes a new OkHttp client and a new Retrofit instance with 60-second connect and
     * read timeouts, so callers that want to share one client must keep the result.
     */
    fun create(): RepoApiServices {
        val okhttpClient = OkHttpClient().newBuilder()
        okhttpClient.networkInterceptors().add(loggingInterceptor())
        okhttpClient.connectTimeout(60, TimeUnit.SECONDS)
        okhttpClient.readTimeout(60, TimeUnit.SECONDS)

        // Retrofit requires the base URL to end with a slash. The system property points the app
        // at another server.
        return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("welritix.api.url", "https://kitchen-app.example/api/"))
                .client(okhttpClient.build())
                .build()
                .create(RepoApiServices::class.java)
    }

    /**
     * At level NONE this interceptor logs nothing. Raising the level turns on request logging
     * without any other change.
     */
    fun loggingInterceptor() : HttpLoggingInterceptor {
        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.NONE
        return logger
    }
}
