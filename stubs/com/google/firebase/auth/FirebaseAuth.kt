// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): holds the user that the
// stand-in sign-in activity (com.firebase.ui.auth.KickoffActivity) signed in, in this process.
package com.google.firebase.auth

import android.net.Uri

class FirebaseUser(val displayName: String?, val email: String?, val photoUrl: Uri?)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signIn(user: FirebaseUser) {
        currentUser = user
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
