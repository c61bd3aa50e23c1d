package com.brabenor.reading

/**
 * linkedMapOf keeps insertion order, so iterating this map always lists languages in the order
 * written here.
 */
val supportedLanguages: Map<String, String> = linkedMapOf(
    "zh" to "简体中文",
    "en" to "English",
    "ja" to "日本語",
    "ko" to "한국어",
    "th" to "ไทย",
    "vi" to "Tiếng Việt",
    "id" to "Bahasa Indonesia"
)

/**
 * Unknown codes return the code itself rather than null.
 */
fun languageName(code: String): String = supportedLanguages[code] ?: code

fun localized(
    language: String,
    zh: String,
    en: String,
    ja: String,
    ko: String,
    th: String,
    vi: String,
    id: String
): String = when (language) {
    "zh" -> zh
    "ja" -> ja
    "ko" -> ko
    "th" -> th
    "vi" -> vi
    "id" -> id
    // Unknown language codes fall back to English.
    else -> en
}

/** The same choice with the language as receiver, as most screens call it. */
@JvmName("localizedFor")
fun String.localized(zh: String, en: String, ja: String, ko: String, th: String, vi: String, id: String): String =
    localized(this, zh, en, ja, ko, th, vi, id)
