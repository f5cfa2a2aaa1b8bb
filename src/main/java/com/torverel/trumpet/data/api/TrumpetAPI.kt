package com.torverel.trumpet.data.api

import android.content.Context
import com.torverel.trumpet.data.UrlsProvider
import com.torverel.trumpet.model.GlobalConfig
import com.torverel.trumpet.model.Inbox
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/**
 * The Trumpet server: config_v2.json and inbox_v3.json, each at a full URL from UrlsProvider.
 */
interface TrumpetAPI {

    @GET
    fun globalConfigs(@Url url: String): Call<Map<String, Map<String, GlobalConfig>>>

    @GET
    fun messages(@Url url: String): Call<Inbox>

    companion object {
        @Volatile
        private var instance: TrumpetAPI? = null

        fun getInstance(context: Context): TrumpetAPI {
            return instance ?: synchronized(this) {
                instance ?: create(context).also { instance = it }
            }
        }

        private fun create(context: Context): TrumpetAPI {
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            // Every call passes a full URL, so the base URL only has to be a valid one.
            return Retrofit.Builder()
                .baseUrl(UrlsProvider.serverUrl(context) + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TrumpetAPI::class.java)
        }
    }
}
