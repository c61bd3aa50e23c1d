/*
 * A run of text with a set of style keys and an optional link.
 */
package com.brabenor.reading

data class ReaderSpan(val text: String, val styles: Set<String>, val link: String?)
