// Stand-in for AndroidPdfViewer's load listeners.
package com.github.barteksc.pdfviewer.listener

interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}

interface OnErrorListener {
    fun onError(t: Throwable)
}
