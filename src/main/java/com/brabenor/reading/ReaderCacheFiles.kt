/*
 * Top-level helpers, exposed to Java as `CatalogKt`, for section labels and reader cache files.
 */
@file:JvmName("CatalogKt")

package com.brabenor.reading

import android.content.Context
import org.json.JSONObject
import java.io.File

/**
 * Unknown sections fall back to the "all" label.
 */
fun sectionName(section: String, language: String) = when (section) {
    "blog" -> UiText.UPDATES
    "journal" -> UiText.THINK_TANK
    "skills" -> UiText.SKILLS
    "meditation" -> UiText.MEDITATION
    "papers" -> UiText.PAPERS
    "books" -> UiText.BOOKS
    else -> UiText.ALL
}.inLanguage(language)

/**
 * Null when the asset is missing or unreadable, or when the id is not 1–128 letters, digits or
 * hyphens starting with a letter or digit.
 */
fun bundledReaderReleaseId(context: Context) = runCatching {
    val releaseId = context.assets.open("reader/v1/bundled-release.json").bufferedReader().use {
        JSONObject(it.readText()).getString("releaseId")
    }
    releaseId.takeIf { Regex("[a-zA-Z0-9][a-zA-Z0-9-]{0,127}").matches(it) }
}.getOrNull()

/**
 * A null release gives "name.json"; otherwise the result is "name-release.json".
 */
fun readerCacheFile(context: Context, name: String, releaseId: String?) =
    File(context.cacheDir, "$name${releaseId?.let { "-$it" }.orEmpty()}.json")
