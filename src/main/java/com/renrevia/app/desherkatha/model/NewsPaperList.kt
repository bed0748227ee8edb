/*
 * Holds one paper edition's metadata and page list, as returned by NewsApiService.
 */
package com.renrevia.app.desherkatha.model

data class NewsPaperList(
    val FileType: String,
    val Pages : ArrayList<String>? = null,
    val PublishedAt: String,
    val PaperDate: String,
    val TotalPages: String
)
