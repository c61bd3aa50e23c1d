package com.brabenor.reading

/**
 * Stores a reader position: item index, offset and optional layout, block and heading keys.
 */
data class SavedReaderLocation(
    val index: Int,
    val offset: Int,
    val layout: String?,
    val blockKey: String?,
    val headingKey: String?,
    val blockTextKey: String? = null,
    val headingTextKey: String? = null
)
