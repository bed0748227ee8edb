// Stand-in for SweetAlertDialog (the served 1.3 lacks getButton): a dialog with a custom image,
// a title, and confirm and cancel buttons calling their listeners.
package cn.pedant.SweetAlert

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * alertType is ignored in this stub, so every type looks the same and only setCustomImage shows an
 * image, whereas the library picks the dialog's icon and animation from the type.
 */
class SweetAlertDialog(context: Context, alertType: Int) : Dialog(context) {
    interface OnSweetClickListener {
        fun onClick(sweetAlertDialog: SweetAlertDialog)
    }

    private val image = ImageView(context).apply { visibility = View.GONE }
    private val title = TextView(context).apply { textSize = 20f }
    private val confirm = Button(context).apply { text = "OK" }
    private val cancel = Button(context).apply { visibility = View.GONE }
    private var confirmListener: OnSweetClickListener? = null
    private var cancelListener: OnSweetClickListener? = null

    init {
        confirm.setOnClickListener { confirmListener?.onClick(this) ?: dismiss() }
        cancel.setOnClickListener { cancelListener?.onClick(this) ?: cancel() }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            listOf(image, title, cancel, confirm).forEach { addView(it) }
        })
    }

    fun setCustomImage(resId: Int) = apply { image.setImageResource(resId); image.visibility = View.VISIBLE }
    fun setTitleText(text: String) = apply { title.text = text }
    fun setConfirmText(text: String) = apply { confirm.text = text }
    fun setCancelText(text: String) = apply { cancel.text = text }
    fun showCancelButton(show: Boolean) = apply { cancel.visibility = if (show) View.VISIBLE else View.GONE }
    fun setConfirmClickListener(listener: OnSweetClickListener) = apply { confirmListener = listener }
    fun setCancelClickListener(listener: OnSweetClickListener) = apply { cancelListener = listener }

    fun getButton(which: Int): Button = if (which == BUTTON_CANCEL) cancel else confirm

    companion object {
        const val CUSTOM_IMAGE_TYPE = 4
        const val BUTTON_CONFIRM = DialogInterface.BUTTON_POSITIVE
        const val BUTTON_CANCEL = DialogInterface.BUTTON_NEGATIVE
    }
}
