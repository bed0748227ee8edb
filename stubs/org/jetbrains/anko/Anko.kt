// Stand-in for the parts of anko that the app calls: a progress dialog and running on the UI
// thread from a Context.
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper

fun Context.indeterminateProgressDialog(message: CharSequence? = null, title: CharSequence? = null): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        setMessage(message)
        setTitle(title)
        show()
    }

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
