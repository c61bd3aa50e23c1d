package com.brabenor.reading

private const val featuredReflectionId = "072062ac"

private val reflectionThemeOrder = listOf(
    "origin",
    "vocation",
    "mind",
    "life",
    "relations",
    "cognition",
    "action",
    "career",
    "expression",
    "contribution"
)

fun reflectionTitle(language: String): String = ReflectionCopy.Title.text(language)

// Falls back to the path segment after "/meditation/" in the URL, then to the category name.
internal fun Entry.reflectionThemeKey(): String {
    return categoryId.ifBlank {
        // Fragment and query are cut first, so "/meditation/mind?p=2#top" yields "mind"; a URL
        // without "/meditation/" falls through to category.
        url
            .substringBefore('#')
            .substringBefore('?')
            .substringAfter("/meditation/", "")
            .substringBefore('/')
            .ifBlank { category }
    }
}
