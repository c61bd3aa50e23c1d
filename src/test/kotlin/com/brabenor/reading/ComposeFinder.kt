package com.brabenor.reading

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/** Finds and drives Compose nodes through the semantics tree (the compose ui-test artifacts are not served here). */
object ComposeFinder {
    /**
     * Runs the main looper, then lays out every compose root that waits for it, as a device's draw pass would
     * (Robolectric draws nothing, so Compose never measures what changed after the first layout).
     */
    fun idle(millis: Long = 100) {
        resumeUiDispatcher()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(millis))
        repeat(3) {
            val pending = roots().filter { it.hasPendingMeasureOrLayout }
            if (pending.isEmpty()) return
            pending.forEach { it.measureAndLayoutForTest() }
            looper.idle()
        }
    }

    /**
     * Robolectric drops the main looper's messages and the Choreographer's callbacks between tests, while
     * Compose's shared AndroidUiDispatcher.Main still counts them as scheduled: after a test that ended with
     * work queued there, nothing dispatched to it (effects, async loads, snapshot notices) runs in a later
     * test of the same JVM. Runs that queued work now, which also clears the flags.
     */
    fun resumeUiDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        (callback as Choreographer.FrameCallback).doFrame(System.nanoTime())
    }

    /** The activity's compose root, once its window is attached and has composed. */
    fun root(activity: Activity): ViewRootForTest {
        val decor = activity.window.decorView
        repeat(50) { step ->
            composeRoot(decor)?.let { return it }
            // A frame lost as Robolectric resets between tests can leave the window's first traversal (which attaches
            // it) waiting for good: run it.
            if (step >= 5) decor.parent?.let { it.javaClass.getDeclaredMethod("doTraversal").apply { isAccessible = true }.invoke(it) }
            Thread.sleep(10); idle()
        }
        error("no compose root; attached=${activity.window.decorView.isAttachedToWindow}")
    }

    fun composeRoot(view: View): ViewRootForTest? = when {
        view is ViewRootForTest -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /** The compose roots of all windows, oldest first: dialogs, menus and popups are windows of their own. */
    @Suppress("UNCHECKED_CAST")
    fun roots(): List<ViewRootForTest> = (WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
        .get(WindowManagerGlobal.getInstance()) as List<View>).mapNotNull { composeRoot(it) }

    fun topRoot(): ViewRootForTest = roots().last()

    /** The root's nodes, laid out first (a state changed since the last idle() may have left layout pending). */
    fun nodes(root: ViewRootForTest): List<SemanticsNode> {
        root.measureAndLayoutForTest()
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    fun texts(root: ViewRootForTest): List<String> = nodes(root).flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)

    fun findByText(root: ViewRootForTest, text: String, substring: Boolean = false): SemanticsNode? = nodes(root).firstOrNull { node ->
        val all = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        all.any { if (substring) it.contains(text) else it == text }
    }

    fun findByTag(root: ViewRootForTest, tag: String): SemanticsNode? =
        nodes(root).firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    /** Runs the node's click action, or that of its nearest clickable ancestor, then [settle]s. */
    fun click(node: SemanticsNode, settle: () -> Unit = { idle() }) {
        var current: SemanticsNode? = node
        while (current != null) {
            val action = current.config.getOrNull(SemanticsActions.OnClick)
            if (action != null) { action.action?.invoke(); settle(); return }
            current = current.parent
        }
        error("no clickable node at ${node.config}")
    }

    /** Taps the centre of the node with real touch events. */
    fun tap(root: ViewRootForTest, node: SemanticsNode) {
        val bounds = node.boundsInWindow
        val location = IntArray(2).also { root.view.getLocationInWindow(it) }
        val x = bounds.center.x - location[0]
        val y = bounds.center.y - location[1]
        val time = SystemClock.uptimeMillis()
        root.view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }
}
