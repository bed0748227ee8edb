// Stand-in for FirebaseUI's sign-in response, carried in the result intent.
package com.firebase.ui.auth

import android.content.Intent

object ErrorCodes {
    const val UNKNOWN_ERROR = 0
    const val NO_NETWORK = 1
}

class FirebaseUiException(val errorCode: Int) : Exception("FirebaseUI error $errorCode")

class IdpResponse(val email: String?, val error: FirebaseUiException?) {
    fun toIntent(): Intent = Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_ERROR, error?.errorCode ?: -1)

    companion object {
        private const val EXTRA_EMAIL = "idp_email"
        private const val EXTRA_ERROR = "idp_error"

        // Gives null unless the intent carries the error extra that toIntent writes; FirebaseUI
        // instead reads a parcelable IdpResponse extra.
        @JvmStatic
        fun fromResultIntent(intent: Intent?): IdpResponse? {
            if (intent == null || !intent.hasExtra(EXTRA_ERROR)) return null
            val code = intent.getIntExtra(EXTRA_ERROR, -1)
            return IdpResponse(intent.getStringExtra(EXTRA_EMAIL), if (code < 0) null else FirebaseUiException(code))
        }
    }
}
