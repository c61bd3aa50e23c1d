package com.brabenor.reading

/**
 * url may be null. Equality compares url only.
 */
private data class ResearchFigure(val url: String?)
