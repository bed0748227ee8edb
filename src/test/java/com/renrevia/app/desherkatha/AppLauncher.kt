package com.renrevia.app.desherkatha

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start in Robolectric, its host here (not a test: the README's start command runs it).
 * It opens the launcher activity as the launcher would, runs the main looper until the screen
 * settles, follows each of the app's activities that a screen starts, and writes a PNG of each screen to
 * target/screens with the screen's visible texts on the console. The stand-in news server of
 * AppTest serves sample papers for today and yesterday.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : AppTest() {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        while (intent != null && screen < 5) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            repeat(300) { idle(); Thread.sleep(10) }
            screen++
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$screen-${type.simpleName}.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen $screen: ${type.simpleName} -> $file")
            val texts = views(root).filter { it is TextView && it.isShown && it.text.isNotBlank() }
            println("  texts: " + texts.joinToString(" | ") { (it as TextView).text })
            intent = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className?.startsWith(app.packageName) == true }
        }
    }
}
