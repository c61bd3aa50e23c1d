/*
 * Maps reading positions between list indices and block identities so a savepoint can survive
 * changes to the block list. Each block gets a structural key, a text key that may be null, and
 * its enclosing heading index, all computed once at construction. A revision computed over the
 * joined structural keys tells restore whether saved indices still line up. List indices count
 * leadingItems non-block items before the first block.
 */
package com.brabenor.reading

import kotlin.math.abs

/**
 * Savepoints are stored relative to block keys, then translated to the current
 * list coordinates through this ordered layout.
 */
internal class ReaderLayout(
    private val blocks: List<Block>,
    internal val leadingItems: Int = 1,
) {
    private val keys = blocks.map { readerBlockKey(it) }
    private val textKeys = blocks.map { readerTextKey(it) }

    // Resolve each block's enclosing heading once.
    private val enclosingHeadings: List<Int?> = buildList {
        // Holds the latest heading index seen so far, so blocks before the first heading get null.
        var current: Int? = null
        blocks.forEachIndexed { index, block ->
            if (block.type == "heading") {
                current = index
            }
            add(current)
        }
    }

    /**
     * Changes whenever any structural key or the key order changes.
     */
    val revision = readerDigest(keys.joinToString("\n").toByteArray())

    fun capture(index: Int, offset: Int): SavedReaderLocation {
        // With leadingItems 1, index 0 gives block -1, so getOrNull leaves every key null for the
        // leading item.
        val block = index - leadingItems
        val heading = enclosingHeadings.getOrNull(block)
        return SavedReaderLocation(
            index = index,
            offset = offset,
            layout = revision,
            blockKey = keys.getOrNull(block),
            headingKey = heading?.let { keys[it] },
            blockTextKey = textKeys.getOrNull(block),
            headingTextKey = heading?.let { textKeys[it] },
        )
    }

    fun restore(previous: SavedReaderLocation): Pair<Int, Int> {
        // A record with no revision or a matching one reuses its index, clamped to 0..blocks.size
        // + leadingItems, with a non-negative offset.
        if (previous.layout == null || previous.layout == revision) {
            return previous.index.coerceIn(0, blocks.size + leadingItems) to previous.offset.coerceAtLeast(0)
        }
        // Leading items are not blocks and keep their saved position.
        if (previous.index < leadingItems) return previous.index.coerceAtLeast(0) to previous.offset.coerceAtLeast(0)
        // The structural key is tried before the text key, so an exact match wins over a text-only
        // match.
        val block = closest(
            keys,
            previous.blockKey,
            previous.index,
            previous.headingKey,
            previous.headingTextKey,
        )
            ?: closest(
                textKeys,
                previous.blockTextKey,
                previous.index,
                previous.headingKey,
                previous.headingTextKey,
            )
        // The offset resets to 0 because it measured the old block.
        if (block != null) return block to 0
        // If the block is gone, the search falls back to its heading, and otherwise to index 0.
        val heading = closest(keys, previous.headingKey, previous.index)
            ?: closest(textKeys, previous.headingTextKey, previous.index)
        return (heading ?: 0) to 0
    }

    /** Upgrade pre-relational savepoints; already-current records pass through unchanged. */
    fun migrate(previous: SavedReaderLocation, legacy: List<Block>): SavedReaderLocation {
        val oldBlock = previous.index - leadingItems
        // When no block can be recovered, the saved index is kept but its
        // offset is reset, since it would point into different text.
        if (previous.layout != null || oldBlock !in legacy.indices) return previous
        if (legacy === blocks) return previous
        // This is the nearest heading at or before the old block in the legacy list.
        val oldHeading = (oldBlock downTo 0).firstOrNull { legacy[it].type == "heading" }
        val found = closest(
            textKeys,
            readerTextKey(legacy[oldBlock]),
            previous.index,
            oldHeading?.let { readerBlockKey(legacy[it]) },
            oldHeading?.let { readerTextKey(legacy[it]) },
        ) ?: (oldBlock downTo 0).firstNotNullOfOrNull { i ->
            legacy[i].takeIf { block -> block.type == "heading" }
                ?.let { closest(textKeys, readerTextKey(it), i + leadingItems) }
        }
        return found?.let { capture(it, 0) } ?: previous.copy(offset = 0)
    }

    private fun matchesHeading(index: Int, key: String?, textKey: String?): Boolean {
        val heading = enclosingHeadings[index] ?: return false
        // Text keys are compared only when non-null, because blank blocks have null text keys.
        return keys[heading] == key || (textKey != null && textKeys[heading] == textKey)
    }

    private fun closest(
        values: List<String?>,
        key: String?,
        displayIndex: Int,
        headingKey: String? = null,
        headingTextKey: String? = null,
    ): Int? {
        // A null or empty key matches nothing, so missing keys never pair up.
        if (key.isNullOrEmpty()) return null
        // Candidates under the matching heading rank first, then the nearest one. With matches at
        // blocks 2 and 7, displayIndex 4 and leadingItems 1, the distances are 1 and 4, so the
        // result is 3.
        return values.indices
            .filter { block -> values[block] == key }
            .minWithOrNull(
                compareByDescending<Int> { block ->
                    matchesHeading(block, headingKey, headingTextKey)
                }
                    .thenBy { block -> abs((block + leadingItems).toLong() - displayIndex) },
            )
            // Map the block number back to list coordinates, which start
            // with leadingItems non-block items.
            ?.plus(leadingItems)
    }
}
