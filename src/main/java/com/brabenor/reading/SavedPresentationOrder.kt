/*
 * Sorts saved entries for each order and supplies its localized label and tag. Original and
 * AddedNewest keep the incoming order and AddedOldest reverses it; the others sort by date prefix
 * or collated title.
 */
package com.brabenor.reading

import android.icu.text.Collator
import android.icu.text.RuleBasedCollator
import java.util.Locale

enum class SavedPresentationOrder(private val key: String) {
    Original("original"),
    AddedNewest("addedNewest"),
    AddedOldest("addedOldest"),
    PublishedNewest("publishedNewest"),
    PublishedOldest("publishedOldest"),
    Title("title");

    /**
     * True for orders that keep or reverse the incoming sequence rather than sorting it.
     */
    val groupsReadingDays: Boolean
        get() = this == Original || this == AddedNewest || this == AddedOldest

    fun text(language: String, recent: Boolean): String =
        when (this) {
            Original -> SavedCopy.Default
            // With recent set, added orders are labelled as reading orders.
            AddedNewest -> if (recent) SavedCopy.ReadNewest else SavedCopy.AddedNewest
            AddedOldest -> if (recent) SavedCopy.ReadOldest else SavedCopy.AddedOldest
            PublishedNewest -> SavedCopy.PublishedNewest
            PublishedOldest -> SavedCopy.PublishedOldest
            Title -> SavedCopy.Title
        }.inLanguage(language)

    fun tag(prefix: String) = "$prefix-order-$key"

    fun apply(entries: List<Entry>, language: String): List<Entry> =
        when (this) {
            Original, AddedNewest -> entries
            AddedOldest -> entries.asReversed()
            // Entries without a date go last.
            PublishedNewest, PublishedOldest -> entries.sortedWith { first, second ->
                val firstDate = first.date.take(10)
                val secondDate = second.date.take(10)
                when {
                    firstDate == secondDate -> 0
                    firstDate.isBlank() -> 1
                    secondDate.isBlank() -> -1
                    // Dates compare as plain strings over their first ten characters; blank ones
                    // sort last in both directions.
                    this == PublishedNewest -> secondDate.compareTo(firstDate)
                    else -> firstDate.compareTo(secondDate)
                }
            }

            Title -> {
                val collator = Collator.getInstance(Locale.forLanguageTag(language)).apply {
                    strength = Collator.SECONDARY
                }
                (collator as? RuleBasedCollator)?.numericCollation = true
                entries.sortedWith { first, second -> collator.compare(first.title, second.title) }
            }
        }
}
