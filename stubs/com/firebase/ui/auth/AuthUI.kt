// Stand-in for FirebaseUI Auth (a sign-in service, not rebuilt): the sign-in intent opens
// KickoffActivity, which signs in the device's Google account and answers as FirebaseUI does.
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

class AuthUI private constructor() {
    class IdpConfig private constructor(val providerId: String) {
        class GoogleBuilder {
            fun build() = IdpConfig("google.com")
        }
    }

    inner class SignInIntentBuilder {
        private var providers: List<IdpConfig> = emptyList()
        private var logo = 0
        private var theme = 0

        fun setAvailableProviders(providers: List<IdpConfig>) = apply { this.providers = providers }
        fun setLogo(logo: Int) = apply { this.logo = logo }
        fun setTheme(theme: Int) = apply { this.theme = theme }

        fun build(): Intent = Intent(KickoffActivity.ACTION_SIGN_IN)
            .putExtra("providers", providers.map { it.providerId }.toTypedArray())
            .putExtra("logo", logo)
            .putExtra("theme", theme)
    }

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    /**
     * Here the Firebase user is only cleared and an already completed task is returned, whereas
     * the library also signs out of the identity providers asynchronously.
     */
    fun signOut(context: Context): Task<Void?> {
        FirebaseAuth.getInstance().signOut()
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}
