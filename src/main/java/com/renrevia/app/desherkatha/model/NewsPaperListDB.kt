package com.renrevia.app.desherkatha.model

/**
 * One entry per page: the page number and its url for one paper and date.
 */
data class NewsPaperListDB(
    val Pageno: Int,
    val url: String,
    val paperName: String,
    val PaperDate: String
)
