/*
 * Stand-in for the device: starts the app as its launcher icon would, under Robolectric, with
 * StubServer answering for the servers. Run by `mvn -q test-compile exec:exec@start`; prints the
 * screen reached after the splash, and with -Dscreenshot=FILE saves it as a PNG.
 */
package com.example.audioplayer.stubs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the launcher activity under Robolectric, advances the main looper 2.1 s past the splash,
 * builds the activity the splash requested, and prints its visible views with an id or text,
 * optionally saving a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppLauncher {
    @Test
    fun start() {
        val work = Files.createTempDirectory("audioplayer").toFile()
        val server = StubServer(File(work, "audio").apply { mkdirs() }, File(work, "updates").apply { mkdirs() }).start()
        println("Stand-in servers on ${server.baseUrl}")
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        // Robolectric only records startActivity, unlike a device, so the next screen is built
        // here by hand.
        val next: Intent = shadowOf(splash).nextStartedActivity
        val activity = Robolectric.buildActivity(activityClass(next), next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen: ${activity.javaClass.simpleName}")
        val root = activity.window.decorView
        printTree(root, "")
        val screenshot = System.getProperty("screenshot", "")
        if (screenshot.isNotEmpty()) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(screenshot).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $screenshot")
        }
        server.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(intent: Intent) = Class.forName(intent.component!!.className) as Class<Activity>

    private fun printTree(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        if (id != null || text != null) {
            println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), if (id != null || text != null) "$indent  " else indent)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
