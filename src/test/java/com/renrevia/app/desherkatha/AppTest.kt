package com.renrevia.app.desherkatha

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.karumi.dexter.Dexter
import com.renrevia.app.desherkatha.database.NewsDatabase
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.Calendar
import java.util.Collections
import newsserver.NewsServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Base of the app's tests: the stand-in news server answers from sample papers for today and
 * yesterday, and each test starts with no stored pages and no signed-in user.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** Exceptions that ended a thread's task uncaught; on a device each one ends the app. */
    private val crashes = Collections.synchronizedList(mutableListOf<Throwable>())

    @After
    fun noCrash() = crashes.firstOrNull()?.let { throw it } ?: Unit

    @Before
    fun resetApp() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // Singletons that outlive a test in Robolectric's sandbox: the database and Dexter's
        // pending permission request.
        for (type in listOf(NewsDatabase::class.java, Dexter::class.java)) {
            type.declaredFields.first { it.name == "INSTANCE" || it.name == "instance" }.apply { isAccessible = true }.set(null, null)
        }
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("remoteConfig.file")
        // The host's part that Robolectric leaves out: create the manifest's content provider.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.renrevia.app.desherkatha.com.squareup.picasso")
    }

    /**
     * Runs the main looper, its clock 10 ms further each turn (drawing frames and bindings run
     * then), until [done] holds, letting background work finish between turns.
     */
    fun waitFor(done: () -> Boolean) {
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("condition not reached")
    }

    /** Runs [block] off the main thread, where Room allows queries. */
    fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()

    /**
     * Taps Reset in [activity] while another thread holds the database, runs [leave] once the
     * reset waits for it, then lets the reset through and waits until it has cleared the cache.
     */
    fun resetThenLeave(activity: Activity, leave: () -> Unit) {
        val cached = File(activity.cacheDir, "p1.pdf").apply { writeText("%PDF-") }
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        Thread { NewsDatabase.getInstance(activity).runInTransaction { held.countDown(); release.await() } }.start()
        held.await()
        shadowOf(activity).clickMenuItem(R.id.action_reset)
        waitFor { Thread.getAllStackTraces().values.any { trace -> trace.any { it.methodName == "deleteAll" } } }
        leave()
        idle()
        release.countDown()
        waitFor { !cached.exists() }
        // What the reset then hands back to the main thread finds the screen gone.
        repeat(20) { Thread.sleep(10); idle() }
    }

    /** One turn of the main looper, its clock 10 ms further. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

    /** [root] and every view below it. */
    fun views(root: View): Sequence<View> = sequenceOf(root) +
        ((root as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } } ?: emptySequence())

    /** The view showing [text] in [root], or in the latest dialog. */
    fun find(text: String, root: View = ShadowDialog.getLatestDialog().window!!.decorView): View? =
        views(root).firstOrNull { it is TextView && it.text.toString() == text }

    fun click(text: String, root: View = ShadowDialog.getLatestDialog().window!!.decorView) {
        find(text, root)!!.performClick()
        idle()
    }

    companion object {
        val papers: File = Files.createTempDirectory("papers").toFile()
        var server: NewsServer = NewsServer(0, papers).start()

        fun day(offset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DATE, offset) }

        /** Lays out [pages] sample pages of DesherKatha for the day [offset] days from today. */
        fun layOutPaper(offset: Int, pages: Int) {
            val folder = File(papers, "DesherKatha/" + SimpleDateFormat("yyyy-MM-dd").format(day(offset).time))
            folder.deleteRecursively()
            folder.mkdirs()
            for (n in 1..pages) File("stubs/newsserver/samples/page$n.pdf").copyTo(File(folder, "page$n.pdf"))
        }

        init {
            System.setProperty("newsApi.baseUrl", "http://127.0.0.1:${server.port}/")
            layOutPaper(0, 3)
            layOutPaper(-1, 2)
        }
    }
}
