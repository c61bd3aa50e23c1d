/*
 * Holds a titled section whose `linkCount` totals the links in its groups.
 */
package com.brabenor.reading

data class DirectorySection(
    val id: String,
    val title: String,
    val groups: List<DirectoryGroup>,
) {
    val linkCount: Int
        get() = groups.sumOf { it.links.size }
}
