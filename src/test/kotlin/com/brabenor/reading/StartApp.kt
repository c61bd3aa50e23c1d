package com.brabenor.reading

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app: MainActivity under Robolectric, its host here, with the stand-in hosts of stubs/ up.
 * It leaves target/start/screen.png (the first screen) and target/start/texts.txt (the texts shown).
 *   mvn -B test -Dtest=StartApp -Dstart.qualifiers=w411dp-h891dp-xxhdpi        (phone, the default)
 *   mvn -B test -Dtest=StartApp -Dstart.qualifiers=w1280dp-h800dp-land-xhdpi   (tablet)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        Stubs.start()
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers").orEmpty().ifBlank { "w411dp-h891dp-xxhdpi" })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The catalog loads on a background thread and the opening video closes after 6.5 s of real time.
        val until = System.currentTimeMillis() + 8_000
        while (System.currentTimeMillis() < until) { Thread.sleep(25); ComposeFinder.idle(100) }
        val view = activity.window.decorView
        val out = File("target/start").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ComposeFinder.composeRoot(view)?.let(ComposeFinder::texts).orEmpty()
        File(out, "texts.txt").writeText(texts.joinToString("\n"))
        println("StartApp: ${texts.size} texts, screenshot in ${File(out, "screen.png").absolutePath}")
    }
}
