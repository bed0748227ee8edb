/*
 * Holds a page screen's UI state as LiveData: private mutable values, each exposed through a
 * read-only getter. Of these, only the date is ever assigned, in init.
 */
package com.renrevia.app.desherkatha.pages

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class PageFragmentViewModel(application: Application,filename: String,url: String,dateToday: String) : ViewModel() {
    private var viewModelJob = Job()

    val context: Context

    /**
     * Coroutines started in this scope run on the IO dispatcher and end when onCleared cancels
     * viewModelJob.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

    private val _btnCall = MutableLiveData<Boolean>()
    val btnCall: LiveData<Boolean>
        get() = _btnCall

    private val _file = MutableLiveData<String>()
    val file: LiveData<String>
        get() = _file

    private val _textViewBig = MutableLiveData<String>()
    val textViewBig: LiveData<String>
        get() = _textViewBig

    private val _textViewSmall = MutableLiveData<String>()
    val textViewSmall: LiveData<String>
        get() = _textViewSmall

    private val _textViewDate = MutableLiveData<String>()
    val textViewDate: LiveData<String>
        get() = _textViewDate

    init {
        context = application.applicationContext!!
        System.out.println("AppDev PageActivityViewModel init")
        // Formats the current date as day, abbreviated month and four-digit year in the default
        // locale. setValue requires the main thread.
        val dat = SimpleDateFormat("dd MMM yyyy").format(Date())
        _textViewDate.setValue(dat)
    }

}
