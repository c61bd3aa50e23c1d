/*
 * Holds the last request with its snapshot, and an index paired with a string key.
 */
package com.brabenor.reading

internal class ReaderSearchSession {
    var result: Pair<ReaderSearchRequest, ReaderSearchSnapshot>? = null
    var index: Pair<String, Map<String, SearchBody>>? = null
}
