/*
 * Value type pairing a theme key with its display title and a count.
 */
package com.brabenor.reading

internal data class ReflectionTheme(val key: String, val title: String, val count: Int)
