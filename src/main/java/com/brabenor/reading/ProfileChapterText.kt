/*
 * Groups the text fields of one profile chapter as plain strings.
 */
package com.brabenor.reading

internal data class ProfileChapterText(
    val title: String,
    val tag: String,
    val body: String,
    val lead: String,
    val keywords: String
)
