package com.renrevia.app.desherkatha.model

/**
 * Asked first when Back is pressed; returning false stops the default Back handling.
 */
interface BackPressHandler {
    fun onBackPressed(): Boolean
}
