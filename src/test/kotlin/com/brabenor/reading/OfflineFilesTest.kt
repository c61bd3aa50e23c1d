/*
 * Drives two attachment flows in a Robolectric activity with native graphics. In the first, an
 * inline SVG figure is enlarged, pinch-zoomed and saved as a PNG; in the second, a published
 * drawing is copied and the copy is handed to an editor. Both flows end at the system document
 * picker, which answerPicker answers with a file in the cache directory. It returns that file so
 * the test can read what the app wrote. Touches are built as raw MotionEvents sent to the Compose
 * root view, and the waits use waitUntil because the writes complete asynchronously.
 */
package com.brabenor.reading

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfflineFilesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new test instance for each test, so each test gets a fresh activity from
     * this field.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Before fun start() = Stubs.start()

    private fun root() = ComposeFinder.root(activity)

    /** Answers the document picker the app opened with a file of the cache directory. */
    private fun answerPicker(name: String): File {
        // The picker is launched asynchronously, so the test waits until a started-for-result
        // intent is recorded before taking it.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        // EXTRA_TITLE carries the suggested file name, which each caller passes in to check.
        assertEquals(name, request.intent.getStringExtra(Intent.EXTRA_TITLE))
        val target = File(app.cacheDir, "picked-$name")
        // Delivers RESULT_OK with a file URI as the picked document; the tests then read the bytes
        // the app wrote there.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        return target
    }

    /**
     * Simulates a two-finger spread centred on the node: the fingers start 40 px either side of
     * the centre and move out in ten 16 ms steps of 12 px. They end 160 px either side, so their
     * gap grows from 80 to 320 px, a fourfold spread.
     */
    private fun pinch(root: ViewRootForTest, node: SemanticsNode) {
        val location = IntArray(2).also { root.view.getLocationInWindow(it) }
        // Node bounds are in window coordinates, while events dispatched to the view are in its
        // own coordinates, so the view's offset in the window is subtracted.
        val x = node.boundsInWindow.center.x - location[0]
        val y = node.boundsInWindow.center.y - location[1]
        val start = SystemClock.uptimeMillis()
        // Pointer ids are 0 and 1; single-pointer events use only the first entry.
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun send(action: Int, time: Long, spread: Float, count: Int = 2) {
            // Pointer 0 sits spread pixels left of the centre and pointer 1 spread pixels right,
            // on the same row.
            val coords = Array(count) { MotionEvent.PointerCoords().apply { this.x = x + if (it == 0) -spread else spread; this.y = y; pressure = 1f; size = 1f } }
            // Every event shares start as its down time and uses start plus time as its event
            // time; copyOf(count) trims the properties to the pointer count.
            root.view.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, count, properties.copyOf(count).requireNoNulls(), coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        }
        // The pointer index shifted into the action marks pointer 1 as the one going down or up.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(MotionEvent.ACTION_DOWN, 0, 40f, 1)
        send(MotionEvent.ACTION_POINTER_DOWN or second, 10, 40f)
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, 10L + step * 16, 40f + step * 12)
        send(MotionEvent.ACTION_POINTER_UP or second, 200, 160f)
        send(MotionEvent.ACTION_UP, 210, 160f, 1)
        ComposeFinder.idle()
    }

    @Test fun enlargesPinchZoomsAndSavesAFigureAsPng() {
        val svg = File("stubs/books.example/offline/figure.svg").readText()
        val cache = OfflineCache(app)
        // The block's text is the SVG markup itself and its description is the image's label,
        // which the lookups below find it by.
        activity.setContent { CachedAttachment(Block("inline-svg", svg, description = "Chain diagram"), cache, OfflineState(), "en") }
        waitUntil { ComposeFinder.findByText(root(), "Enlarge diagram") != null }
        ComposeFinder.click(ComposeFinder.findByText(root(), "Enlarge diagram")!!)
        // Reads the latest dialog's Compose root anew on each call, so every lookup sees the
        // dialog's current view.
        val dialog = { ComposeFinder.composeRoot(ShadowDialog.getLatestDialog().window!!.decorView)!! }
        waitUntil { ComposeFinder.findByText(dialog(), "Save image") != null }

        // The zoomed image is clipped to its box, so its drawn width is measured unclipped.
        fun width() = ComposeFinder.findByText(dialog(), "Chain diagram")!!.layoutInfo.coordinates.let { it.findRootCoordinates().localBoundingBoxOf(it, clipBounds = false).width }
        val before = width()
        pinch(dialog(), ComposeFinder.findByText(dialog(), "Chain diagram")!!)
        // The pinch must have grown the drawn width by more than half.
        assertTrue(width() > before * 1.5f)

        ComposeFinder.click(ComposeFinder.findByText(dialog(), "Save image")!!)
        // The save suggests the description plus ".png" as the file name.
        val png = answerPicker("Chain diagram.png")
        waitUntil { png.length() > 0 }
        // The picked file must start with the PNG signature, showing the figure was rasterised and
        // not written as SVG.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.readBytes().copyOf(4))
    }

    @Test fun editsACopyOfAPublishedDrawingAndOpensItInAnEditor() {
        val url = "https://reader.example/files/plan.drawio"
        val bytes = File("stubs/reader.example/files/plan.drawio").readBytes()
        // The record holds the drawing's URL, locale, MIME type, size and readerDigest of its
        // bytes; the digest also names the stored copy, as the path check below shows.
        val file = PublishedFile(url, "en", "application/vnd.jgraph.mxfile", bytes.size, readerDigest(bytes))
        activity.setContent { ReaderPublishedAttachments(listOf(PublishedAttachment(url, "plan.drawio", "1", file, true, true)), "en") }
        ComposeFinder.idle()
        ComposeFinder.click(ComposeFinder.findByText(root(), "Edit a copy")!!)
        // The suggested copy name inserts "-copy" before the extension.
        val copy = answerPicker("plan-copy.drawio")
        waitUntil { ComposeFinder.findByText(root(), "Open copy in editor") != null }
        assertArrayEquals(bytes, copy.readBytes())
        // Besides the user's copy, the app keeps the bytes in the offline directory under their
        // digest.
        assertArrayEquals(bytes, File(app.filesDir, "offline/published-files/${file.sha256}").readBytes())
        // Other intents can be recorded first, so the recorded ones are drained until the
        // ACTION_EDIT one; first throws if the sequence runs out without one.
        val edit = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_EDIT }
        // The editor receives the user's picked copy, not the cached file.
        assertEquals(Uri.fromFile(copy), edit.data)
        assertNotNull(ComposeFinder.findByText(root(), "Verified copy available offline."))
    }
}
