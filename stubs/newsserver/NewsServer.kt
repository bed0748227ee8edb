// Stand-in for the news API (the maker's server): a small HTTP server on 127.0.0.1 serving papers
// from a folder with one sub-folder per paper and date (<root>/<PaperName>/<yyyy-MM-dd>/*.pdf).
// GET /?PaperName=…&DateIn=… answers the NewsPaperList JSON, with the page files' URLs on this
// server in page order; a paper or date it lacks is HTTP 404. DateIn may be dd-MMM-yyyy or
// dd MMM yyyy. The page files are served under /files/ with their Content-Length.
// Run: NewsServerKt <port> <folder>
package newsserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class NewsServer(port: Int, private val root: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/files/") { exchange -> serveFile(exchange) }
        server.createContext("/") { exchange -> servePaper(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun servePaper(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val paper = query["PaperName"] ?: ""
        val date = folderDate(query["DateIn"] ?: "")
        val folder = File(root, "$paper/$date")
        val pages = folder.listFiles { file -> file.name.endsWith(".pdf") }?.sortedBy { it.name }
        if (paper.isEmpty() || date == null || pages.isNullOrEmpty()) {
            return send(exchange, 404, "No paper for that date".toByteArray(), "text/plain")
        }
        val body = mapOf(
            "FileType" to "pdf",
            "Pages" to pages.map { "http://127.0.0.1:$port/files/$paper/$date/${it.name}" },
            "PublishedAt" to SimpleDateFormat("dd/MM/yyyy").format(Date(folder.lastModified())),
            "PaperDate" to query["DateIn"],
            "TotalPages" to pages.size.toString()
        )
        send(exchange, 200, Gson().toJson(body).toByteArray(), "application/json")
    }

    private fun serveFile(exchange: HttpExchange) {
        val file = File(root, URLDecoder.decode(exchange.requestURI.rawPath.removePrefix("/files/"), "UTF-8"))
        if (!file.canonicalPath.startsWith(root.canonicalPath) || !file.isFile) {
            return send(exchange, 404, ByteArray(0), "text/plain")
        }
        send(exchange, 200, file.readBytes(), "application/pdf")
    }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        /** Both date forms that the app sends name the same day's folder. */
        fun folderDate(dateIn: String): String? = listOf("dd-MMM-yyyy", "dd MMM yyyy").firstNotNullOfOrNull {
            try {
                SimpleDateFormat("yyyy-MM-dd").format(SimpleDateFormat(it).apply { isLenient = false }.parse(dateIn)!!)
            } catch (e: ParseException) {
                null
            }
        }
    }
}

fun main(args: Array<String>) {
    val server = NewsServer(args[0].toInt(), File(args[1])).start()
    println("News API stand-in on http://127.0.0.1:${server.port}/ serving ${args[1]}")
}
