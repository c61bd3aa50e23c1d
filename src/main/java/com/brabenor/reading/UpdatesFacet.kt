/*
 * Holds a facet's key, label and count, compared by value.
 */
package com.brabenor.reading

internal data class UpdatesFacet(val key: String, val label: String, val count: Int)
