/*
 * Filters a directory of sections, groups and links by an optional category and a free-text query.
 * The section, group and link nesting is kept, but any group or section left with no links is
 * dropped. Both the query and the searched text are lowercased and have their accents removed
 * before substring matching, so "cafe" finds "Café".
 */
package com.brabenor.reading

import java.text.Normalizer
import java.util.Locale

internal fun filterDirectorySections(
    sections: List<DirectorySection>,
    category: String?,
    query: String
): List<DirectorySection> {
    // A null category keeps every section. A category that matches no section id gives an empty
    // result.
    val scoped = sections.filter { category == null || it.id == category }
    val terms = readerSearchTerms(query).split(' ')
        .map(::directorySearchText)
        .filter(String::isNotEmpty)
    // A blank query, or one made only of marks that normalize to nothing, returns the
    // category-scoped sections unchanged.
    if (terms.isEmpty()) return scoped

    return scoped.mapNotNull { section ->
        val sectionText = directorySearchText(section.title)
        val groups = section.groups.mapNotNull { group ->
            val base = "$sectionText ${directorySearchText(group.title)}"
            val links = group.links.filter { link ->
                val searchable = directorySearchText("${link.title} ${link.summary} ${link.url}")
                // Because the section and group titles are part of each link's haystack, the query
                // "tools git" keeps a link "GitHub" in a section titled "Tools".
                val haystack = "$base $searchable"
                terms.all(haystack::contains)
            }
            if (links.isEmpty()) null else group.copy(links = links)
        }
        if (groups.isEmpty()) null else section.copy(groups = groups)
    }
}

// Combining marks, except the kana voiced and semi-voiced sound marks.
private val accentMarks = "[\\p{M}&&[^\\u3099\\u309A]]+".toRegex()

/**
 * Example: "Café" decomposes to "cafe" plus U+0301. The mark is removed, giving "cafe". "が"
 * decomposes to "か" plus U+3099. That mark is kept, so NFC rebuilds "が".
 */
private fun directorySearchText(value: String): String =
    Normalizer.normalize(value.lowercase(Locale.ROOT), Normalizer.Form.NFD)
        .replace(accentMarks, "")
        .let { Normalizer.normalize(it, Normalizer.Form.NFC) }
