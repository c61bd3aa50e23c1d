/*
 * Holds a title together with a URL; equality compares both.
 */
package com.brabenor.reading

data class PublishedRoute(val title: String, val url: String)
