package com.renrevia.app.desherkatha.model

/**
 * An activity that hands Back to the handler registered with it.
 */
interface BackPressRegistrar {
    fun registerHandler(handler: BackPressHandler)
    fun unregisterHandler(handler: BackPressHandler)
}
