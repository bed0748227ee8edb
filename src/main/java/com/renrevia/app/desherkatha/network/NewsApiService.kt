package com.renrevia.app.desherkatha.network

import com.renrevia.app.desherkatha.model.NewsPaperList
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Results must be awaited from a coroutine; a failed request throws when the Deferred is awaited.
 */
interface NewsApiService {
    /**
     * Returns a Deferred [NewsPaperList] for the given paper name and date, fetched with a GET
     * request to the root endpoint.
     */
    @GET("/")
    fun getNewsPaperAsync(@Query("PaperName") PaperName: String,@Query("DateIn") dateIn: String): Deferred<NewsPaperList>
}
