package com.renrevia.app.desherkatha.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renrevia.app.desherkatha.model.NewsPaperListDB

@Dao
interface NewsDao {
    /**
     * Storing the same page of the same paper and date again replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(page: NewsPaperListDB)

    @Query("DELETE FROM news_paper_list")
    fun deleteAll()

    /**
     * One paper's pages for one date, in page order.
     */
    @Query("SELECT * FROM news_paper_list WHERE PaperDate = :date AND paperName = :paperName ORDER BY Pageno")
    fun getAllWords(date: String, paperName: String): List<NewsPaperListDB>
}
