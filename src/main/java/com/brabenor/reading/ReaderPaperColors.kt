/*
 * Holds the surface, ink and secondary values for one paper mode.
 */
package com.brabenor.reading

data class ReaderPaperColors(
    val surface: Long,
    val ink: Long,
    val secondary: Long
)
