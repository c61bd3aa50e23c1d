/*
 * Describes one downloadable offline pack as listed in the offline index.
 */
package com.brabenor.reading

data class PortableOffer(val id: String, val title: String, val kind: String, val path: String, val revision: String, val bytes: Int, val count: Int)
