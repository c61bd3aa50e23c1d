/*
 * Declares a file-private pairing of an item index with a title.
 */
package com.brabenor.reading

private data class Chapter(val itemIndex: Int, val title: String)
