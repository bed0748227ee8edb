/*
 * Loads the page list of one newspaper for one date and exposes it with status texts and flags as
 * LiveData for the screen to observe. paperListCall first queries the local NewsDao; only if that
 * returns nothing does it call NewsApi, store each returned page and query again. If the network
 * answers 404 for today's date, it sets todayPaper and retries with the previous day. The screen
 * resets flags through the clear and hide methods, and every coroutine belongs to viewModelJob,
 * which onCleared cancels.
 */
package com.renrevia.app.desherkatha.pages

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renrevia.app.desherkatha.database.NewsDao
import com.renrevia.app.desherkatha.database.NewsDatabase
import com.renrevia.app.desherkatha.model.NewsPaperListDB
import com.renrevia.app.desherkatha.network.NewsApi
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PageActivityViewModel(application: Application,internal val paperName: String) : ViewModel() {

    val context: Context = application.applicationContext!!

    /**
     * Making coroutine job
     */
    private var viewModelJob = Job()
    /**
     * Coroutines launched here start on the main thread, and cancelling viewModelJob stops any
     * load that is still running.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.Main)


    // MutableLiveData
    private val _btnCall = MutableLiveData<Boolean>()

    internal val _todayPaper = MutableLiveData<Boolean>()

    internal val _newListCall = MutableLiveData<Boolean>()

    internal val _textViewBig = MutableLiveData<String>()

    internal val _textViewSmall = MutableLiveData<String>()

    internal val _textViewDate = MutableLiveData<String>()
    internal val _resNewsPaper = MutableLiveData<List<NewsPaperListDB>>()

    val btnCall: LiveData<Boolean>
        get() = _btnCall

    val todayPaper: LiveData<Boolean>
        get() = _todayPaper

    val newListCall: LiveData<Boolean>
        get() = _newListCall

    val textViewBig: LiveData<String>
        get() = _textViewBig

    val textViewSmall: LiveData<String>
        get() = _textViewSmall

    val textViewDate: LiveData<String>
        get() = _textViewDate

    val resNewsPaper: LiveData<List<NewsPaperListDB>>
        get() = _resNewsPaper


    init {

        // The LiveData was just created, so its value is null and this branch always runs, setting
        // today's date in dd MMM yyyy form before the first load.
        if (_textViewDate.value == SimpleDateFormat("dd MMM yyyy").format(Date()) || _textViewDate.value == null) {
            _textViewDate.value = SimpleDateFormat("dd MMM yyyy").format(Date())

            coroutineScope.launch {
                paperListCall("${_textViewDate.value}", paperName)
            }

        }
    }

    suspend fun paperListCall(dateNew: String, paperNameNew: String) {

        println("AppDebug : ViewMpName: $dateNew and ViewMDate $paperNameNew")

        // Adding the scope's context keeps this work a child of viewModelJob; LiveData writes
        // below switch back to Main because setValue must run on the main thread.
        withContext(coroutineScope.coroutineContext + Dispatchers.IO) {


            withContext(Dispatchers.Main) {
                _textViewDate.value = dateNew
                _textViewBig.value = "Wait.."
                _textViewSmall.value = "Searching for Newspaper"
                _newListCall.value = true
            }


            val database = NewsDatabase.getInstance(context).newsDao
            // A non-empty result for this date means the pages were stored earlier, so the network
            // is skipped.
            val dataList = searchNews(database, dateNew)
            if (dataList.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    fileCall(dataList)
                }
            } else {
                // A failing request surfaces when the Deferred is awaited inside the try, which
                // sends it to the catch block.
                val res = NewsApi.retrofitService.getNewsPaperAsync(paperNameNew, dateNew)
                try {
                    val listResult = res.await()

                    // Pages are numbered from 1 in the order the response lists them, so three
                    // URLs are stored with Pageno 1, 2 and 3.
                    var pageCounter = 0

                    listResult.Pages!!.forEach { item ->
                        pageCounter += 1
                        // Rows are stored under the constructor's paperName, while the request
                        // used paperNameNew.
                        database.insert(
                            NewsPaperListDB(
                                Pageno = pageCounter,
                                url = item,
                                paperName = paperName,
                                PaperDate = dateNew
                            )
                        )
                    }

                    // The list is read back from the database, so the screen gets the stored rows
                    // rather than the raw response.
                    val dataList = searchNews(database, dateNew)
                    withContext(Dispatchers.Main) {
                        fileCall(dataList)
                    }

                    withContext(Dispatchers.Main){
                        _newListCall.value = false
                    }
                } catch (ex: Exception) {
                    println("AppDebug : Network call error ${ex.message}")
                    withContext(Dispatchers.Main) {
                        _newListCall.value = true
                    }

                    // Errors are told apart only by message text: any message without "HTTP 404"
                    // is shown as a connection problem.
                    if (!"${ex.message}".contains("HTTP 404")) {
                        withContext(Dispatchers.Main) {
                            _textViewBig.value = "No Internet"
                            _textViewSmall.value = "Please try to connect Internet..."
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            _textViewBig.value = "Sorry!!"
                            _textViewSmall.value = "No Newspaper Available"
                        }
                        val currentDate = SimpleDateFormat("dd MMM yyyy").format(Date())
                        // The retry runs only when the failed date is today; the previous day's
                        // date no longer equals today, so a second 404 shows the message without
                        // retrying again.
                        if (currentDate == dateNew) {
                            withContext(Dispatchers.Main) {
                                _todayPaper.value = true
                            }
                            val cal: Calendar = Calendar.getInstance()
                            cal.add(Calendar.DATE, -1)
                            val dateFormat: DateFormat = SimpleDateFormat("dd MMM yyyy")
                            paperListCall(dateFormat.format(cal.time), paperNameNew)
                        }
                    }



                    withContext(Dispatchers.Main) {
                        _resNewsPaper.value = null
                    }
                }


            }
        }


    }

    /**
     * btnCall tells the observing screen whether the date dialog should be shown (true) or hidden
     * (false).
     */
    fun dateDialogShow() {
        _btnCall.value = true
    }

    fun dateDialogHide() {
        _btnCall.value = false
    }


    internal fun fileCall(res: List<NewsPaperListDB>) {
        _resNewsPaper.value = res
    }


    /**
     * Runs the query on the IO dispatcher and always filters by this view model's paperName,
     * whatever name paperListCall received.
     */
    internal suspend fun searchNews(db: NewsDao, date: String): List<NewsPaperListDB> {
        return withContext(Dispatchers.IO) {
            db.getAllWords(date, paperName)


        }
    }

    /**
     * Despite its name, this clears the page list, not the todayPaper flag.
     */
    fun clearTodayPaper() {
        _resNewsPaper.value = null
    }

    fun clearNewListCall() {
        _newListCall.value = false
    }

    fun hideTodayPaper() {
        _todayPaper.value = false
    }

    /**
     * Cancelling the job stops pending network and database work so it cannot post to LiveData
     * after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }
}
