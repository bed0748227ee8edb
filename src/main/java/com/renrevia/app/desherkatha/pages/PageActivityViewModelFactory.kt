/*
 * Builds a PageActivityViewModel for a ViewModelProvider from the application and paper name given
 * to this factory.
 */
package com.renrevia.app.desherkatha.pages

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PageActivityViewModelFactory constructor(private val application: Application,private val paperName: String): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This accepts PageActivityViewModel or any supertype of it that is requested; any other
        // class falls through to the exception.
        if (modelClass.isAssignableFrom(PageActivityViewModel::class.java)) {
            return PageActivityViewModel(application,paperName) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
