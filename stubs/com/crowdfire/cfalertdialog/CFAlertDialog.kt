// Stand-in for CFAlertDialog: a dialog with an optional header layout, a title, a message and
// one button per addButton, each calling its listener with the dialog.
package com.crowdfire.cfalertdialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class CFAlertDialog(context: Context) : Dialog(context) {
    enum class CFAlertStyle { NOTIFICATION, ALERT }
    enum class CFAlertActionStyle { DEFAULT, NEGATIVE, POSITIVE }
    enum class CFAlertActionAlignment { JUSTIFIED }

    class Builder(private val context: Context?) {
        private var cancelable = true
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var headerLayout = 0
        private val buttons = mutableListOf<Pair<CharSequence, DialogInterface.OnClickListener>>()

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        /**
         * The style is ignored here, so every dialog is laid out the same way, while the library
         * draws NOTIFICATION and ALERT differently.
         */
        fun setDialogStyle(style: CFAlertStyle) = this
        fun setTitle(title: CharSequence) = apply { this.title = title }
        fun setMessage(message: CharSequence) = apply { this.message = message }
        fun setHeaderView(layout: Int) = apply { headerLayout = layout }

        /**
         * Only the text and the listener are kept in this stub; the library applies the colours,
         * action style and alignment to the button.
         */
        fun addButton(
            text: CharSequence, textColor: Int, backgroundColor: Int, style: CFAlertActionStyle,
            alignment: CFAlertActionAlignment, listener: DialogInterface.OnClickListener
        ) = apply { buttons.add(text to listener) }

        fun create(): CFAlertDialog {
            val dialog = CFAlertDialog(context!!)
            val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            if (headerLayout != 0) LayoutInflater.from(context).inflate(headerLayout, content, true)
            title?.let { content.addView(TextView(context).apply { text = it; textSize = 20f }) }
            message?.let { content.addView(TextView(context).apply { text = it }) }
            buttons.forEachIndexed { index, (text, listener) ->
                content.addView(Button(context).apply {
                    this.text = text
                    setOnClickListener { listener.onClick(dialog, index) }
                })
            }
            dialog.setContentView(content)
            dialog.setCancelable(cancelable)
            return dialog
        }

        fun show(): CFAlertDialog = create().also { it.show() }
    }
}
