/*
 * Follows at most one hop: if MainActivity starts another activity, that one is built from the
 * same intent and becomes the screen printed and drawn. After the main looper is idled, the view
 * tree is walked depth-first, printing every visible non-empty text, and the decor view is
 * rendered into an ARGB bitmap of its laid-out size.
 */
package com.tordator.overtime

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, as a tap on its icon: launches MainActivity, then the activity
 * it asks for, prints the texts of the top screen and writes its picture to target/start.png.
 * Run by `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        var top: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(top).nextStartedActivity
        // Null when MainActivity starts nothing, so its own screen is shown.
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            top = Robolectric.buildActivity(type, next).setup().get()
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val root = top.window.decorView
        printTexts(root)
        // Needs a laid-out decor view; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Fails if the target folder does not exist.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
    }

    private fun printTexts(view: View) {
        // A hidden group is skipped whole, children included.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
