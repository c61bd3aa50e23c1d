/*
 * Lists four about chapters; declaration order fixes each constant's ordinal.
 */
package com.brabenor.reading

internal enum class AboutChapter {
    Journey,
    Method,
    Film,
    Contact
}
