/*
 * Packs everything a link tap needs into a (String) -> Unit value that can be passed where a plain
 * link callback is expected; each call forwards the captured values plus the link to
 * articleBodyFollow.
 */
package com.brabenor.reading

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope

/** Hands a followed link on to the article body's link handler. */
class FollowLinkAction(
    private val anchors: Map<String, Int>,
    private val article: Entry,
    private val scope: CoroutineScope,
    private val onOpenAttachment: (String) -> Boolean,
    private val context: Context,
    private val opener: UriHandler,
    private val state: LazyListState,
) : (String) -> Unit {
    /**
     * Only the link changes between calls; all other arguments are fixed at construction.
     */
    override fun invoke(link: String) = articleBodyFollow(anchors, article, scope, onOpenAttachment, context, opener, state, link)
}
