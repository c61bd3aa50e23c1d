/*
 * Holds one titled group of links within a directory section.
 */
package com.brabenor.reading

data class DirectoryGroup(
    val id: String,
    val title: String,
    val links: List<DirectoryLink>,
)
