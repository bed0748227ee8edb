/*
 * Room row for one page URL; the three-column key makes each page unique per paper and date.
 */
package com.renrevia.app.desherkatha.model

import androidx.room.Entity

@Entity(tableName = "news_paper_list", primaryKeys = ["Pageno", "paperName", "PaperDate"])
data class NewsPaperListDB(
    val Pageno: Int,
    val url: String,
    val paperName: String,
    val PaperDate: String
)
