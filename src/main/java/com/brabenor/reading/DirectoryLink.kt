/*
 * Holds one directory entry: id, title, summary and http(s) URL.
 */
package com.brabenor.reading

data class DirectoryLink(
    val id: String,
    val title: String,
    val summary: String,
    val url: String,
)
