/*
 * Wraps one nullable URL string, and data-class equality compares only that value.
 */
package com.brabenor.reading

internal data class ResearchFigure(val url: String?)
