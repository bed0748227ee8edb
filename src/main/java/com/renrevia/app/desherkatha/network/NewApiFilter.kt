package com.renrevia.app.desherkatha.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The system property newsApi.baseUrl points the app at another server, such as a stand-in on
 * this machine.
 */
private val BASE_URL =
    System.getProperty("newsApi.baseUrl") ?: "https://papers.example"

/**
 * Shared Retrofit instance: Gson decodes response bodies, and the coroutine adapter lets service
 * methods return Deferred.
 */
val retrofit = Retrofit.Builder()
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(CoroutineCallAdapterFactory())
    .baseUrl(BASE_URL)
    .build()
