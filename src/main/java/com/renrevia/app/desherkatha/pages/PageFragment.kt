/*
 * Shows one newspaper page as a PDF. It reads the paper name, night-mode flag, page URL and date
 * from the fragment arguments, then downloads the PDF into the cache directory on a background
 * AsyncTask. RetrievePDFStream publishes progress, which updateStatus writes into the status
 * texts. When the download finishes, onPostExecute passes the file name to fileDownload, which
 * loads the file into the PDFView and reveals it only once loading completes. Any failure goes to
 * errorDone, which shows the reload button, and that button starts a fresh task.
 */
package com.renrevia.app.desherkatha.pages

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.android.material.button.MaterialButton
import com.renrevia.app.desherkatha.R
import com.renrevia.app.desherkatha.databinding.FragmentPageBinding
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.jetbrains.anko.runOnUiThread

class PageFragment : Fragment() {
    private var paperName: String = ""
    private var nightMode:String = "false"
    private var url:String = ""
    private var dateToday: String = ""

    /**
     * Holds the most recently started download so that onDetach can cancel it. It is lateinit, so
     * it can only be used after onViewCreated has assigned it.
     */
    private lateinit var asyncTask: RetrievePDFStream

    override fun onDetach() {
        super.onDetach()
        asyncTask.cancel(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If an argument is missing, its field becomes the text "null", because toString is called
        // on a nullable value.
        paperName = arguments?.get("paperName").toString()
        nightMode = arguments?.get("nightMode").toString()
        url = arguments?.get("Text").toString()
        dateToday = arguments?.get("dateToday").toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<FragmentPageBinding>(inflater, R.layout.fragment_page, container, false)
        // Lets data-binding expressions in the layout observe LiveData with this fragment's
        // lifecycle.
        binding.setLifecycleOwner(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pdfView: PDFView = requireView().findViewById(R.id.pdfView)
        pdfView.visibility = View.INVISIBLE
        // Uses the text after the last slash as the cache file name, so ".../p3.pdf" gives
        // "p3.pdf". With no slash, lastIndexOf is -1 and the whole URL is used.
        val filename = url.substring(url.lastIndexOf("/")+1, url.length)
        val textView2: TextView = requireView().findViewById(R.id.text_view2)
        textView2.text = dateToday
        asyncTask = RetrievePDFStream(filename)
        asyncTask.execute(url)
        val btnRetry: MaterialButton = requireView().findViewById(R.id.btnReload)
        btnRetry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val pdfView: PDFView = requireView().findViewById(R.id.pdfView)
                pdfView.visibility = View.INVISIBLE
                // On reload, the name is prefixed with paperName (for example "x-p3.pdf"), so the
                // cache check looks for a different file than on the first load.
                val filename = paperName + "-" + url.substring(url.lastIndexOf("/")+1, url.length)
                val loadingTextView: TextView = requireView().findViewById(R.id.text_view)
                loadingTextView.text = "Reloading"
                val textView1: TextView = requireView().findViewById(R.id.text_view1)
                textView1.text = "Please wait a moment"
                val btn: MaterialButton = requireView().findViewById(R.id.btnReload)
                btn.visibility = View.INVISIBLE
                asyncTask = RetrievePDFStream(filename)
                // An AsyncTask can run only once, so each retry creates a new instance.
                asyncTask.execute(url)
            }
        })
    }

    /**
     * Called on the UI thread from onPostExecute. It shows the cached file horizontally, one
     * snapped page at a time, fitted to the width.
     */
    fun fileDownload(result: Boolean, filename: String) {
        val PDF_FILE: File = File(requireContext().cacheDir, filename)
        try {
            val pdfView: PDFView = requireView().findViewById(R.id.pdfView)
            pdfView.fromFile(PDF_FILE)
                .enableSwipe(true)
                .swipeHorizontal(true)
                .enableDoubletap(true)
                .defaultPage(0)
                .onLoad(object : OnLoadCompleteListener {
                    override fun loadComplete(nbPages: Int) {
                        val pdfView: PDFView = requireView().findViewById(R.id.pdfView)
                        pdfView.visibility = View.VISIBLE
                    }
                }).onError(object : OnErrorListener {
                    override fun onError(t: Throwable) {
                        // Deleting the file stops a later attempt with this name from treating the
                        // bad file as already cached.
                        PDF_FILE.delete()
                        errorDone()
                    }
                })
                .pageFitPolicy(FitPolicy.WIDTH)
                .pageSnap(true)
                .pageFling(false)
                .nightMode(nightMode.toBoolean())
                .enableAntialiasing(true)
                .load()
        } catch (e: Exception) {
            val pdfView: PDFView = requireView().findViewById(R.id.pdfView)
            pdfView.visibility = View.INVISIBLE
            PDF_FILE.delete()
            errorDone()
        }
    }

    /**
     * Receives the percent, the bytes so far and the total bytes. For example, 250000 of 1000000
     * shows "25%" and "250KB of 1000KB Downloaded". Exceptions, such as requireView failing after
     * the view is gone, are swallowed.
     */
    fun updateStatus(vararg values: Int?) {
        try {
            val tv: TextView = requireView().findViewById(R.id.text_view)
            tv.text = "${values[0]}%"
            val tv1: TextView = requireView().findViewById(R.id.text_view1)
            tv1.text = "${values[1]!!.div(1000)}KB of ${values[2]!!.div(1000)}KB Downloaded"
        } catch (e: Exception) {
        }
    }

    /**
     * Touches views, so it must run on the UI thread.
     */
    fun errorDone() {
        val tv: TextView = requireView().findViewById(R.id.text_view)
        tv.text = "OOPS!!"
        val tv1: TextView = requireView().findViewById(R.id.text_view1)
        tv1.text = "Error while Downloading the page"
        val btn: MaterialButton = requireView().findViewById(R.id.btnReload)
        btn.isEnabled = true
        btn.visibility = View.VISIBLE
    }


    /**
     * The class is inner so it can call the fragment's methods and requireContext.
     */
    @SuppressLint("StaticFieldLeak")
    inner class RetrievePDFStream(val filename: String) : AsyncTask<String, Int, Boolean>() {

        override fun onCancelled(result: Boolean?) {
            super.onCancelled(result)
            this.cancel(true)
        }

        override fun onProgressUpdate(vararg values: Int?) {
            updateStatus(*values)
            super.onProgressUpdate(*values)
        }

        /**
         * Returns true when the file was already cached or has been fully written. Returns false
         * when there is no content length or an IOException occurs.
         */
        override fun doInBackground(vararg strings: String?): Boolean {
            try {
                val PDF_FILE: File = File(requireContext().cacheDir, filename)
                if (PDF_FILE.exists()){
                    return true
                }
                val stream = FileOutputStream(PDF_FILE)
                val url = URL(strings[0])
                val urlConnect = url.openConnection() as HttpURLConnection
                // The first connection is used only to read Content-Length, which is -1 when the
                // header is missing. The body is fetched by a second request through openStream.
                val contentLength = urlConnect.contentLength
                urlConnect.disconnect()
                if (contentLength > -1) {
                    val input = BufferedInputStream(url.openStream())
                    // The buffer is as large as the whole file, so a single read may take up to
                    // that many bytes.
                    val data = ByteArray(contentLength)
                    var total: Long = 0
                    var count = 1
                    while (count != -1) {
                        count = input.read(data)
                        if (count != -1) {
                            total += count
                            // total is a Long, so total * 100 cannot overflow Int. For example,
                            // 512000 of 2048000 bytes gives 25.
                            val progress = (total * 100 / contentLength).toInt()
                            stream.write(data, 0, count)
                            publishProgress(progress, total.toInt(), contentLength)
                        } else {
                            break
                        }
                    }
                    stream.flush()
                    stream.close()
                    input.close()
                    return true
                } else {
                    stream.close()
                    return false
                }
            } catch (e: IOException) {
                // This code runs off the UI thread, so errorDone is posted to it. When the
                // fragment is detached, context is null and nothing is shown.
                context?.runOnUiThread {
                    errorDone()
                }
                return false
            }
        }

        override fun onPostExecute(result: Boolean?) {
            // AsyncTask calls this on the UI thread, and only when the task was not cancelled.
            result?.let { fileDownload(it,filename) }
        }
    }
}
