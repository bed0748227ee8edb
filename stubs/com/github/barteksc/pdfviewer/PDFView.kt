// Stand-in for AndroidPdfViewer's PDFView (a renderer, not rebuilt): load() reads the file,
// counts its pages and reports the count to onLoad, or the failure to onError, on the main
// thread; the view shows the page count on a day or night background.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File
import java.io.IOException

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var pageCount = 0
        private set
    private var nightMode = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 32f }

    inner class Configurator(private val file: File) {
        private var onLoad: OnLoadCompleteListener? = null
        private var onError: OnErrorListener? = null
        private var night = false

        /**
         * These return the configurator and ignore their arguments in this stub, whereas the
         * library applies them to paging, swiping, fit and rendering.
         */
        fun enableSwipe(enable: Boolean) = this
        fun swipeHorizontal(horizontal: Boolean) = this
        fun enableDoubletap(enable: Boolean) = this
        fun defaultPage(page: Int) = this
        fun pageFitPolicy(policy: FitPolicy) = this
        fun pageSnap(snap: Boolean) = this
        fun pageFling(fling: Boolean) = this
        fun enableAntialiasing(enable: Boolean) = this
        fun nightMode(night: Boolean) = apply { this.night = night }
        fun onLoad(listener: OnLoadCompleteListener) = apply { onLoad = listener }
        fun onError(listener: OnErrorListener) = apply { onError = listener }

        /**
         * This stub counts /Type /Page markers in the raw bytes; the library renders the pages
         * through Pdfium.
         */
        fun load() {
            val main = Handler(Looper.getMainLooper())
            try {
                val text = String(file.readBytes(), Charsets.ISO_8859_1)
                if (!text.startsWith("%PDF-")) throw IOException("File is not a PDF: $file")
                val pages = Regex("/Type\\s*/Page(?![a-zA-Z])").findAll(text).count()
                if (pages == 0) throw IOException("PDF has no pages: $file")
                main.post {
                    pageCount = pages
                    nightMode = night
                    invalidate()
                    onLoad?.loadComplete(pages)
                }
            } catch (e: IOException) {
                main.post { onError?.onError(e) }
            }
        }
    }

    fun fromFile(file: File) = Configurator(file)

    /**
     * Only the page count is drawn here, where the library draws the rendered pages.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(if (nightMode) Color.BLACK else Color.WHITE)
        paint.color = if (nightMode) Color.WHITE else Color.BLACK
        if (pageCount > 0) canvas.drawText("PDF: $pageCount page(s)", 24f, 64f, paint)
    }
}
