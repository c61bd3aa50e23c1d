package com.brabenor.reading

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Finds and drives Compose nodes through the semantics tree (the compose ui-test artifacts are not served here). */
object ComposeFinder {
    fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun composeRoot(view: View): ViewRootForTest? = when {
        view is ViewRootForTest -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    fun nodes(root: ViewRootForTest): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    fun texts(root: ViewRootForTest): List<String> = nodes(root).flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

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
