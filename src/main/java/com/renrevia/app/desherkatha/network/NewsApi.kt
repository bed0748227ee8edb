/*
 * Builds the NewsApiService once, on first access, from the shared retrofit instance.
 */
package com.renrevia.app.desherkatha.network

object NewsApi {
    val retrofitService: NewsApiService by lazy {
        retrofit.create(NewsApiService::class.java)
    }
}
