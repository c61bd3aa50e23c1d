/*
 * Holds matched entries and completeness flags; incompleteIndex defaults to false.
 */
package com.brabenor.reading

internal data class ReaderSearchSnapshot(
    val matches: List<Entry>,
    val complete: Boolean,
    val incompleteIndex: Boolean = false,
)
