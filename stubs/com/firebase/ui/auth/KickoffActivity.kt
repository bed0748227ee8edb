// Stand-in for FirebaseUI's sign-in screen: signs in the first Google account on the device
// (AccountManager, type com.google; its name is the e-mail, its user data "displayName" the name)
// and answers RESULT_OK with the response; with no such account it answers RESULT_CANCELED with
// no response, as Back does.
package com.firebase.ui.auth

import android.accounts.AccountManager
import android.app.Activity
import android.os.Bundle
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class KickoffActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accountManager = AccountManager.get(this)
        val account = accountManager.getAccountsByType("com.google").firstOrNull()
        if (account == null) {
            setResult(RESULT_CANCELED)
        } else {
            val name = accountManager.getUserData(account, "displayName") ?: account.name
            FirebaseAuth.getInstance().signIn(FirebaseUser(name, account.name, null))
            setResult(RESULT_OK, IdpResponse(account.name, null).toIntent())
        }
        finish()
    }

    companion object {
        const val ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN"
    }
}
