package com.brabenor.reading

/**
 * Starts busy, so no cache warning shows before sizes load; keptAt of 0 means no keep choice, e.g.
 * kept at 210 MB rewarns at 235 MB.
 */
data class OfflineState(
    val files: Set<String> = emptySet(),
    val books: Map<String, StoredBook> = emptyMap(),
    val portableBooks: Map<String, Long> = emptyMap(),
    val bytes: Long = 0,
    val busy: Boolean = true,
    val progress: Pair<Int, Int>? = null,
    val failedFiles: Int = 0,
    val failedClear: Boolean = false,
    val resultId: String? = null,
    val keptAt: Long = 0,
    val savingChoice: Boolean = false
) {
    // Warns once the cache passes 200 MB. After the user has chosen to keep it,
    // the warning only comes back once the cache has grown another 25 MB.
    val shouldWarn: Boolean
        get() = !busy && bytes > WARNING_BYTES &&
            (keptAt == 0L || bytes - keptAt >= REPEAT_BYTES)
}
